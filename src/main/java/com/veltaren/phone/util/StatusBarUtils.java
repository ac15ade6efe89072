package com.veltaren.phone.util;

import android.app.Activity;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Status bar helpers for screens that draw under the status bar.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {}

    /**
     * Pads the title view by the status bar height so it sits below the status bar.
     */
    public static void setTitleBar(Activity activity, View titleView) {
        ImmersionBar.setTitleBar(activity, titleView);
    }
}
