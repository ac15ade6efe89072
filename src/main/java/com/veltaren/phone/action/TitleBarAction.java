/*
 * Lets a screen own one TitleBar and receive its clicks. The interface is the bar's
 * OnTitleBarListener with empty click defaults, and the right-side setters act only when
 * getTitleBar returns a bar. obtainTitleBar can search a view tree to find one.
 */
package com.veltaren.phone.action;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

/**
 *    desc   : 标题栏意图
 */
public interface TitleBarAction extends OnTitleBarListener {

    /**
     * May be null, and every default here checks for that before use.
     */
    @Nullable
    TitleBar getTitleBar();

    /**
     * 左项被点击
     *
     * @param view 被点击的左项 View
     */
    @Override
    default void onLeftClick(View view) {
    }

    /**
     * 标题被点击
     *
     * @param view 被点击的标题 View
     */
    @Override
    default void onTitleClick(View view) {
    }

    /**
     * 右项被点击
     *
     * @param view 被点击的右项 View
     */
    @Override
    default void onRightClick(View view) {
    }

    /**
     * 设置右标题
     */
    default void setRightTitle(@StringRes int id) {
        // When there is no title bar, the call does nothing.
        if (getTitleBar() != null) {
            getTitleBar().setRightTitle(id);
        }
    }

    /**
     * 设置右图标，null 时不显示
     */
    default void setRightIcon(@Nullable Drawable drawable) {
        if (getTitleBar() != null) {
            getTitleBar().setRightIcon(drawable);
        }
    }

    /**
     * 递归获取 ViewGroup 中的 TitleBar 对象
     */
    @Nullable
    default TitleBar obtainTitleBar(ViewGroup group) {
        if (group == null) {
            return null;
        }
        // The search is depth-first in child order, so each child's subtree is searched before its
        // next sibling. For example, with children [A, B], where a TitleBar sits deep inside A and
        // B is itself one, A's bar is returned.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof TitleBar) {
                return (TitleBar) view;
            }

            if (view instanceof ViewGroup) {
                TitleBar titleBar = obtainTitleBar((ViewGroup) view);
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }
}
