/*
 * Implements every StatusAction state on the layout that the given action returns. The id-based
 * calls resolve icon and texts through getIcon and getText against the layout's context. They all
 * then converge on showCustomEmptyView, which shows the layout, sets the icon and text, and then
 * sets the button. showLoading and showContent act on the layout directly.
 */
package com.veltaren.phone.action;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.hjq.toast.ToastUtils;
import com.veltaren.phone.R;
import com.veltaren.phone.widget.StatusLayout;

/**
 *    desc   : StatusAction 的实现，第一个参数是要操作的 StatusAction
 */
public final class StatusActionHelper {

    /**
     * Cannot be instantiated, because the class holds only static methods.
     */
    private StatusActionHelper() {
    }

    public static void showLoading(StatusAction action) {
        StatusLayout layout = action.getStatusLayout();
        layout.show();
        // The layout is shown first, and then it gets the loading animation from the raw
        // resources.
        layout.setAnimResource(R.raw.loading);
    }

    public static void showContent(StatusAction action) {
        // Hides the whole status layout.
        action.getStatusLayout().hide();
    }

    public static void showToast(StatusAction action, @StringRes int resId) {
        ToastUtils.show(resId);
    }

    public static void showStatusView(StatusAction action, int icon, @StringRes int text, @StringRes int buttonText, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        Context context = action.getStatusLayout().getContext();
        // For example, showRetryView(action, 0, listener) reaches here with icon 0, so getIcon
        // returns null, and the text and button become the network-error and retry strings.
        showCustomEmptyView(action, getIcon(context, icon), getText(context, text), getText(context, buttonText), buttonClickListener);
    }

    public static void showEmptyView(StatusAction action, int icon, @StringRes int text, @StringRes int buttonText, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        // Takes the same route as showStatusView; only the name differs.
        showStatusView(action, icon, text, buttonText, buttonClickListener);
    }

    /**
     * The button shows only when a listener is given.
     */
    public static void showCustomEmptyView(StatusAction action, @Nullable Drawable icon, @Nullable CharSequence text, @Nullable CharSequence buttonText, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        StatusLayout layout = action.getStatusLayout();
        layout.show();
        layout.showIconText(icon, text);
        layout.setButton(buttonText, buttonClickListener);
    }

    public static void showRetryView(StatusAction action, int icon, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        showStatusView(action, icon, R.string.common_network_error, R.string.retry, buttonClickListener);
    }

    public static void showErrorView(StatusAction action, int icon, @StringRes int text, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        showStatusView(action, icon, text, R.string.retry, buttonClickListener);
    }

    /**
     * A theme attribute is resolved against the layout's theme; any other id is a drawable.
     * 0 means no icon.
     */
    @Nullable
    private static Drawable getIcon(Context context, int id) {
        if (id == 0) {
            return null;
        }
        // getResourceTypeName tells a theme attribute ("attr") apart from a drawable id, and an
        // attribute is looked up in the context's theme.
        if ("attr".equals(context.getResources().getResourceTypeName(id))) {
            TypedArray array = context.obtainStyledAttributes(new int[]{id});
            Drawable drawable = array.getDrawable(0);
            // The array is recycled once the drawable is read, as TypedArray requires.
            array.recycle();
            return drawable;
        }
        // ContextCompat applies the context's theme and also works on older API levels.
        return ContextCompat.getDrawable(context, id);
    }

    @Nullable
    private static CharSequence getText(Context context, @StringRes int id) {
        // An id of 0 gives null instead of a lookup, since getString(0) would throw
        // Resources.NotFoundException.
        return id == 0 ? null : context.getString(id);
    }
}
