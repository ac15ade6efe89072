/*
 * Gives any screen loading, content, empty, error and retry states through one StatusLayout that
 * the implementer supplies. Every default method forwards to StatusActionHelper with this as the
 * first argument. Icon and text arguments are resource ids, and 0 leaves that part out.
 */
package com.veltaren.phone.action;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.veltaren.phone.widget.StatusLayout;

/**
 *    desc   : 状态布局意图（加载中、空数据、错误重试）
 *    The bodies live in StatusActionHelper, so an implementer may also call them directly.
 *    An int icon may be a drawable or a theme attribute that points at one.
 */
public interface StatusAction {

    /**
     * 获取状态布局
     */
    StatusLayout getStatusLayout();

    /**
     * 显示加载中
     */
    default void showLoading() {
        // Every default reaches getStatusLayout through the helper, so it needs to return a
        // non-null layout before any of these is called.
        StatusActionHelper.showLoading(this);
    }

    /**
     * 显示内容，隐藏状态布局
     */
    default void showContent() {
        StatusActionHelper.showContent(this);
    }

    /**
     * 吐司提示
     */
    default void showToast(@StringRes int resId) {
        StatusActionHelper.showToast(this, resId);
    }

    /**
     * 显示图标、文字和按钮
     */
    default void showStatusView(int icon, @StringRes int text, @StringRes int buttonText, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        // The ids resolve against the layout's context; for example, icon 0 gives a null drawable
        // and buttonText 0 gives a null label.
        StatusActionHelper.showStatusView(this, icon, text, buttonText, buttonClickListener);
    }

    /**
     * 显示空数据
     */
    default void showEmptyView(int icon, @StringRes int text, @StringRes int buttonText, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        // Shows exactly what showStatusView would show for the same arguments.
        StatusActionHelper.showEmptyView(this, icon, text, buttonText, buttonClickListener);
    }

    /**
     * 显示自定义的图标、文字和按钮
     */
    default void showCustomEmptyView(@Nullable Drawable icon, @Nullable CharSequence text, @Nullable CharSequence buttonText, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showCustomEmptyView(this, icon, text, buttonText, buttonClickListener);
    }

    /**
     * 显示请求失败和重试按钮
     */
    default void showRetryView(int icon, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        // Fills in the network-error message and the retry label, so only the icon and the
        // listener vary.
        StatusActionHelper.showRetryView(this, icon, buttonClickListener);
    }

    /**
     * 显示错误文字和重试按钮
     */
    default void showErrorView(int icon, @StringRes int text, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        // Keeps the retry label but takes the message from the caller.
        StatusActionHelper.showErrorView(this, icon, text, buttonClickListener);
    }
}
