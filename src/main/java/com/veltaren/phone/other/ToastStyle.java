/*
 * Builds the toast view as a single centred TextView. Its padding and corner radius are converted
 * from dp using the screen density, and it uses a translucent black rounded background.
 */
package com.veltaren.phone.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.hjq.toast.config.IToastStyle;

/**
 * The app's toast: white text on a dark rounded background, in the middle of the screen.
 */
public final class ToastStyle implements IToastStyle<TextView> {

    @Override
    public TextView createView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setId(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // dp values are converted to pixels and truncated. At a density of 3, this gives 72 px
        // side padding and 36 px top and bottom padding.
        int horizontal = (int) (24 * density);
        int vertical = (int) (12 * density);
        textView.setPadding(horizontal, vertical, horizontal, vertical);
        GradientDrawable background = new GradientDrawable();
        // The alpha byte 0xCC keeps the black about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        textView.setBackground(background);
        return textView;
    }
}
