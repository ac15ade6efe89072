// Stand-in for ToastUtils (com.hjq.toast.ToastUtils, before its rename to Toaster): shows one toast at
// a time on the main thread, in the style given to init, after the interceptor let it through.
package com.hjq.toast;

import android.app.Application;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.hjq.toast.config.IToastInterceptor;
import com.hjq.toast.config.IToastStyle;

public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static Application application;
    private static IToastStyle<?> style;
    private static IToastInterceptor interceptor;
    private static boolean debugMode;

    /** The toast on screen, cancelled when the next one shows */
    private static Toast toast;

    private ToastUtils() {}

    public static void init(Application application, IToastStyle<?> style) {
        ToastUtils.application = application;
        ToastUtils.style = style;
    }

    /**
     * In debug mode an unknown string id throws; otherwise the id itself is shown.
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setInterceptor(IToastInterceptor interceptor) {
        ToastUtils.interceptor = interceptor;
    }

    public static void show(@StringRes int id) {
        checkInit();
        CharSequence text;
        try {
            text = application.getResources().getText(id);
        } catch (Resources.NotFoundException e) {
            if (debugMode) {
                throw e;
            }
            text = String.valueOf(id);
        }
        show(text);
    }

    /**
     * Empty text shows nothing.
     */
    public static void show(CharSequence text) {
        checkInit();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (interceptor != null && interceptor.intercept(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            HANDLER.post(() -> showNow(text));
        }
    }

    private static void showNow(CharSequence text) {
        if (toast != null) {
            toast.cancel();
        }
        int duration = text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        toast = Toast.makeText(application, text, duration);
        if (style != null) {
            View view = style.createView(application);
            TextView messageView = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setText(text);
            }
            toast.setView(view);
            toast.setGravity(style.getGravity(), style.getXOffset(), style.getYOffset());
            toast.setMargin(style.getHorizontalMargin(), style.getVerticalMargin());
        }
        toast.show();
    }

    private static void checkInit() {
        if (application == null) {
            throw new IllegalStateException("ToastUtils has not been initialized");
        }
    }
}
