// Stand-in for TitleBar (com.hjq.bar.TitleBar): a bar with a left item, a centred title and a right
// item, each a TextView, whose clicks go to an OnTitleBarListener.
package com.hjq.bar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

public class TitleBar extends FrameLayout implements View.OnClickListener {

    private static ITitleBarStyle defaultStyle;

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;

    private OnTitleBarListener listener;

    public static void setDefaultStyle(ITitleBarStyle style) {
        defaultStyle = style;
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ITitleBarStyle style = defaultStyle != null ? defaultStyle : new ITitleBarStyle() {};

        leftView = addItem(Gravity.START | Gravity.CENTER_VERTICAL, 15, style.getLeftTitleColor(context));
        titleView = addItem(Gravity.CENTER, 17, style.getTitleColor(context));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        rightView = addItem(Gravity.END | Gravity.CENTER_VERTICAL, 15, style.getRightTitleColor(context));
        setMinimumHeight(dp(48));

        Drawable background = style.getTitleBarBackground(context);
        if (background != null && getBackground() == null) {
            setBackground(background);
        }
        setLeftIcon(style.getLeftIcon(context));

        // Optional layout attributes, read by name: title, leftTitle, rightTitle, leftIcon, rightIcon
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // A name matches whatever its namespace, and these five are the only ones read;
                // attributes the library's TitleBar also takes, such as barStyle or lineVisible,
                // are ignored here.
                String name = attrs.getAttributeName(i);
                int resId = attrs.getAttributeResourceValue(i, 0);
                if ("leftIcon".equals(name) || "rightIcon".equals(name)) {
                    Drawable icon = resId != 0 ? ContextCompat.getDrawable(context, resId) : null;
                    if ("leftIcon".equals(name)) {
                        setLeftIcon(icon);
                    } else {
                        setRightIcon(icon);
                    }
                    continue;
                }
                CharSequence text = resId != 0 ? context.getText(resId) : attrs.getAttributeValue(i);
                if ("title".equals(name)) {
                    setTitle(text);
                } else if ("leftTitle".equals(name)) {
                    leftView.setText(text);
                } else if ("rightTitle".equals(name)) {
                    setRightTitle(text);
                }
            }
        }

        // Without a title of its own the bar shows the activity's label, unless that is the app name
        if (TextUtils.isEmpty(titleView.getText())) {
            Activity activity = findActivity(context);
            if (activity != null) {
                CharSequence label = activity.getTitle();
                CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
                if (!TextUtils.isEmpty(label) && !TextUtils.equals(label, appName)) {
                    setTitle(label);
                }
            }
        }
    }

    private TextView addItem(int gravity, int textSizeSp, @ColorInt int textColor) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        view.setCompoundDrawablePadding(dp(4));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setTextColor(textColor);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view == leftView) {
            listener.onLeftClick(view);
        } else if (view == titleView) {
            listener.onTitleClick(view);
        } else if (view == rightView) {
            listener.onRightClick(view);
        }
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
        return this;
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    /**
     * A null icon removes it, which hides the back arrow.
     */
    public TitleBar setLeftIcon(@Nullable Drawable drawable) {
        leftView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return this;
    }

    public TitleBar setRightIcon(@Nullable Drawable drawable) {
        rightView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }

    public TitleBar setRightTitle(@StringRes int id) {
        return setRightTitle(getResources().getText(id));
    }

    public TitleBar setRightTitle(@Nullable CharSequence text) {
        rightView.setText(text);
        return this;
    }

    public TitleBar setRightTitleColor(@ColorInt int color) {
        rightView.setTextColor(color);
        return this;
    }

    public TextView getRightView() {
        return rightView;
    }
}
