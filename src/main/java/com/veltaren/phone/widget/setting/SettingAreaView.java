/*
 * Vertical ShapeLinearLayout styled by shadow_layout_style, sized to full width and content
 * height, with 12dp side margins, an 8dp top margin and 4dp padding on every side.
 */
package com.veltaren.phone.widget.setting;

import android.content.Context;
import android.util.AttributeSet;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.veltaren.phone.R;

import com.hjq.base.DisplayUtils;

public class SettingAreaView extends ShapeLinearLayout {
    public SettingAreaView(Context context) {
        this(context, null);
    }

    public SettingAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Every constructor reaches this one, so the fixed style resource, margins and padding
        // apply however the view is created.
        super(context, attrs, defStyleAttr, R.style.shadow_layout_style);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_12);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_12);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_8);
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        int area_padding = DisplayUtils.dp2px(context, 4);
        setPadding(area_padding, area_padding, area_padding, area_padding);
    }
}
