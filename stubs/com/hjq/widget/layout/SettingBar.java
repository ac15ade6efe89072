// Stand-in for the AndroidProject widget module (com.hjq.widget): a settings row with a text on the
// left and a text plus an optional drawable on the right. android:text in a layout gives the left text.
package com.hjq.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingBar extends FrameLayout {

    private final TextView leftView;
    private final TextView rightView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SettingBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        int horizontal = dp(15);
        int vertical = dp(12);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setGravity(Gravity.CENTER_VERTICAL);
        mainLayout.setPadding(horizontal, vertical, horizontal, vertical);

        leftView = new TextView(context);
        leftView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        leftView.setSingleLine(true);

        rightView = new TextView(context);
        rightView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        rightView.setSingleLine(true);
        rightView.setCompoundDrawablePadding(dp(5));

        mainLayout.addView(leftView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        rightParams.setMarginStart(horizontal);
        mainLayout.addView(rightView, rightParams);
        addView(mainLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));

        // The widget module's SettingBar reads its bar_ attributes here (texts, colors, drawables,
        // divider line), but this stub reads only android:text and draws no divider.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text}, defStyleAttr, defStyleRes);
        CharSequence text = array.getText(0);
        array.recycle();
        if (text != null) {
            setLeftText(text);
        }
    }

    public SettingBar setLeftText(int id) {
        return setLeftText(getResources().getString(id));
    }

    public SettingBar setLeftText(CharSequence text) {
        leftView.setText(text);
        return this;
    }

    public SettingBar setRightText(int id) {
        return setRightText(getResources().getString(id));
    }

    public SettingBar setRightText(CharSequence text) {
        rightView.setText(text);
        return this;
    }

    public CharSequence getRightText() {
        return rightView.getText();
    }

    public TextView getRightView() {
        return rightView;
    }

    public SettingBar setRightTextColor(int color) {
        rightView.setTextColor(color);
        return this;
    }

    /**
     * unit is a TypedValue.COMPLEX_UNIT_* constant (0 = px)
     */
    public SettingBar setRightTextSize(int unit, float size) {
        rightView.setTextSize(unit, size);
        return this;
    }

    /**
     * null removes the drawable
     */
    public SettingBar setRightDrawable(Drawable drawable) {
        rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
