/*
 * Multiplies dp by the system density and rounds: 10dp at density 2.75 is 27.5, which gives 28.
 */
package com.veltaren.phone.util;

import android.content.res.Resources;

/**
 * dp conversion without a context, from the system display metrics.
 */
public final class DensityUtils {

    private DensityUtils() {}

    /**
     * Rounded to the nearest pixel.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
