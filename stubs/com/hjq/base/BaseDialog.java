// Stand-in for AndroidProject's base module (com.hjq.base.BaseDialog): an AppCompatDialog with
// show/dismiss listener lists, and its Builder that inflates the content view and creates the dialog.
package com.hjq.base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;

import com.hjq.base.action.ActivityAction;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.base.action.HandlerAction;
import com.hjq.base.action.ResourcesAction;

import java.util.ArrayList;
import java.util.List;

public class BaseDialog extends AppCompatDialog implements ActivityAction, HandlerAction,
        DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    private final List<OnShowListener> showListeners = new ArrayList<>();
    private final List<OnDismissListener> dismissListeners = new ArrayList<>();

    private View contentView;

    public BaseDialog(Context context) {
        this(context, 0);
    }

    /**
     * @param themeResId 0 for the dialog theme of the context's theme
     */
    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // the framework window too: a dialog draws no action bar of its own
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setOnShowListener(this);
        super.setOnDismissListener(this);
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        contentView = view;
    }

    /**
     * The view set by setContentView(View), null before.
     */
    public View getContentView() {
        return contentView;
    }

    public void addOnShowListener(OnShowListener listener) {
        showListeners.add(listener);
    }

    public void removeOnShowListener(OnShowListener listener) {
        showListeners.remove(listener);
    }

    public void addOnDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
    }

    public void removeOnDismissListener(OnDismissListener listener) {
        dismissListeners.remove(listener);
    }

    /**
     * Shows the dialog and dismisses it after the given seconds, telling the listener the seconds
     * left once a second (seconds, …, 1). Stops if the dialog is dismissed before.
     */
    public void countDown(int seconds, CountDownListener listener) {
        if (!isShowing()) {
            show();
        }
        countDownTick(seconds, listener);
    }

    private void countDownTick(int seconds, CountDownListener listener) {
        if (!isShowing()) {
            return;
        }
        if (seconds <= 0) {
            dismiss();
            return;
        }
        listener.onCountDown(seconds);
        postDelayed(() -> countDownTick(seconds - 1, listener), 1000);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // A copy, as listeners may remove themselves while being called
        for (OnShowListener listener : new ArrayList<>(showListeners)) {
            listener.onShow(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        removeCallbacks();
        for (OnDismissListener listener : new ArrayList<>(dismissListeners)) {
            listener.onDismiss(this);
        }
    }

    public interface OnShowListener {

        void onShow(BaseDialog dialog);
    }

    public interface OnDismissListener {

        void onDismiss(BaseDialog dialog);
    }

    public interface CountDownListener {

        /**
         * @param time seconds left
         */
        void onCountDown(int time);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements ActivityAction, ResourcesAction, ClickAction {

        private final Context context;

        private BaseDialog dialog;

        private View contentView;

        private int animStyle = AnimAction.ANIM_DEFAULT;
        private int gravity = Gravity.NO_GRAVITY;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean cancelable = true;

        /** Listeners added before create(), handed to the dialog when it is created */
        private final List<OnShowListener> showListeners = new ArrayList<>();
        private final List<OnDismissListener> dismissListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            return context;
        }

        public B setContentView(@LayoutRes int id) {
            // Inflated into a FrameLayout so that the root keeps its layout params
            return setContentView(LayoutInflater.from(context).inflate(id, new FrameLayout(context), false));
        }

        /**
         * A root with match_parent width or height makes the dialog window match_parent too, and
         * its layout_gravity becomes the dialog gravity unless one was set.
         */
        public B setContentView(View view) {
            contentView = view;
            if (isCreated()) {
                dialog.setContentView(view);
                return (B) this;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                if (width == ViewGroup.LayoutParams.WRAP_CONTENT && params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if (height == ViewGroup.LayoutParams.WRAP_CONTENT && params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if (gravity == Gravity.NO_GRAVITY && params instanceof FrameLayout.LayoutParams) {
                    int layoutGravity = ((FrameLayout.LayoutParams) params).gravity;
                    if (layoutGravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
                        gravity = layoutGravity;
                    }
                }
            }
            return (B) this;
        }

        public View getContentView() {
            return contentView;
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            if (isCreated()) {
                dialog.getWindow().setGravity(gravity);
            }
            return (B) this;
        }

        /**
         * @param id a window animation style, see {@link AnimAction}
         */
        public B setAnimStyle(@StyleRes int id) {
            animStyle = id;
            if (isCreated()) {
                dialog.getWindow().setWindowAnimations(id);
            }
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (isCreated()) {
                dialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        public B addOnShowListener(@NonNull OnShowListener listener) {
            if (isCreated()) {
                dialog.addOnShowListener(listener);
            } else {
                showListeners.add(listener);
            }
            return (B) this;
        }

        public B addOnDismissListener(@NonNull OnDismissListener listener) {
            if (isCreated()) {
                dialog.addOnDismissListener(listener);
            } else {
                dismissListeners.add(listener);
            }
            return (B) this;
        }

        /**
         * Creates the dialog once; later calls return the same dialog.
         */
        public BaseDialog create() {
            if (isCreated()) {
                return dialog;
            }
            if (contentView == null) {
                throw new IllegalArgumentException("are you ok?");
            }
            // The theme id is fixed at 0 in this stub, so the context's dialog theme applies; the
            // library's Builder passes a theme id the caller can set.
            dialog = createDialog(context, 0);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            for (OnShowListener listener : showListeners) {
                dialog.addOnShowListener(listener);
            }
            for (OnDismissListener listener : dismissListeners) {
                dialog.addOnDismissListener(listener);
            }
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                params.height = height;
                if (gravity != Gravity.NO_GRAVITY) {
                    params.gravity = gravity;
                }
                // With ANIM_DEFAULT the theme's animation stays in this stub, while the library's
                // Builder picks a slide that matches the gravity, such as the bottom slide for
                // bottom gravity.
                if (animStyle != AnimAction.ANIM_DEFAULT) {
                    params.windowAnimations = animStyle;
                }
                window.setAttributes(params);
            }
            return dialog;
        }

        protected BaseDialog createDialog(Context context, @StyleRes int themeId) {
            return new BaseDialog(context, themeId);
        }

        public BaseDialog show() {
            if (!isCreated()) {
                create();
            }
            dialog.show();
            return dialog;
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public boolean isCreated() {
            return dialog != null;
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public BaseDialog getDialog() {
            return dialog;
        }

        @Override
        public <V extends View> V findViewById(@IdRes int id) {
            if (contentView == null) {
                throw new IllegalStateException("are you ok?");
            }
            return contentView.findViewById(id);
        }

        /**
         * Runs on the main thread while the dialog is showing; posted before that, it waits for
         * the dialog to show.
         */
        public void post(Runnable runnable) {
            if (isShowing()) {
                dialog.post(runnable);
                return;
            }
            addOnShowListener(new OnShowListener() {
                @Override
                public void onShow(BaseDialog dialog) {
                    dialog.removeOnShowListener(this);
                    dialog.post(runnable);
                }
            });
        }
    }
}
