// Stand-in for TitleBar (com.hjq.bar): the app-wide look given to TitleBar.setDefaultStyle.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public interface ITitleBarStyle {

    /**
     * Background of the bar; null keeps the view's own.
     */
    default Drawable getTitleBarBackground(Context context) {
        return null;
    }

    /**
     * The back icon shown on the left.
     */
    default Drawable getLeftIcon(Context context) {
        return ContextCompat.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material);
    }

    default int getTitleColor(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = array.getColor(0, Color.BLACK);
        array.recycle();
        return color;
    }

    default int getLeftTitleColor(Context context) {
        return getTitleColor(context);
    }

    default int getRightTitleColor(Context context) {
        return getTitleColor(context);
    }
}
