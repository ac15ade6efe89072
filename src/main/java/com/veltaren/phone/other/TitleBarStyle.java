/*
 * Gives the title bar library the title text colour, resolved from the theme of the context passed
 * in.
 */
package com.veltaren.phone.other;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.hjq.bar.ITitleBarStyle;
import com.veltaren.phone.R;

/**
 * The app's title bar look: its texts take the theme's main text colour (textColor1).
 */
public final class TitleBarStyle implements ITitleBarStyle {

    @Override
    public int getTitleColor(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.textColor1});
        // Black is the fallback when the theme does not define the attribute.
        int color = array.getColor(0, Color.BLACK);
        // The TypedArray must be recycled once it has been read.
        array.recycle();
        return color;
    }
}
