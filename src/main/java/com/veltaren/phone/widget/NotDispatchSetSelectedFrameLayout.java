/*
 * FrameLayout whose own selected state still changes through setSelected, but the empty
 * dispatchSetSelected override keeps that change from being passed down to its children.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class NotDispatchSetSelectedFrameLayout extends FrameLayout {
    public NotDispatchSetSelectedFrameLayout(Context context) {
        super(context);
    }

    public NotDispatchSetSelectedFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NotDispatchSetSelectedFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchSetSelected(boolean selected) {

    }
}
