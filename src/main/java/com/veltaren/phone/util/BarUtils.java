/*
 * Stateless helpers that read the context's display metrics: a dp-to-pixel conversion and the
 * screen's pixel width and height.
 */
package com.veltaren.phone.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Size helpers for bars and popups: dp conversion and the screen size.
 */
public final class BarUtils {

    private BarUtils() {}

    public static int dp2px(Context context, int dp) {
        // The float result is truncated, not rounded: at density 2.75, 5dp gives 13.75 and returns
        // 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
