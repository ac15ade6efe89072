/*
 * Shows a full-size status overlay, with an icon and hint text, a looping Lottie animation or a
 * button, on top of a FrameLayout's content. Its views are inflated only on the first show(), and
 * a null container means "not inflated": hide and isShowing treat that as hidden. showIcon,
 * showIconText and setAnimResource use the inflated child views directly, so show() must be called
 * before them. A background set through setBackground or setBackgroundResource is stored and
 * applied to the overlay only when it is inflated, not to this layout.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.veltaren.phone.R;

public final class StatusLayout extends FrameLayout {

    /** 按钮点击监听器 */
    public interface ButtonClickListener {
        /**
         * Called from the internal button click handler with this layout, so the receiver can hide
         * it or show another state.
         */
        void onButtonClick(StatusLayout statusLayout);
    }

    /** 父容器 */
    private ViewGroup container;
    /** 图标 */
    private ImageView iconView;
    /** 动画 */
    private LottieAnimationView animationView;
    /** 动画布局容器 */
    private View animationLayout;
    /** 文字 */
    private TextView textView;
    /** 按钮 */
    private TextView buttonView;

    /** 按钮点击监听器 */
    private ButtonClickListener buttonListener;

    /**
     * 0 means unset; when set it takes precedence over the stored drawable at inflation.
     */
    private @DrawableRes int backgroundResId;

    private Drawable background;

    public StatusLayout(@NonNull Context context) {
        this(context, null);
    }

    public StatusLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        // The first call inflates the overlay and adds it as a child; later calls reuse it.
        if (container == null) {
            initViews();
        }

        // An overlay that is already visible returns early, so the button visibility is only
        // refreshed when going from hidden to shown.
        if (isShowing()) {
            return;
        }
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when a
        // listener is added later.
        buttonView.setVisibility(buttonListener == null ? INVISIBLE : VISIBLE);
        container.setVisibility(VISIBLE);
    }

    public void hide() {
        // Before the first show() there is nothing to hide, so the call is a no-op.
        if (container == null) {
            return;
        }

        if (!isShowing()) {
            return;
        }

        container.setVisibility(GONE);
    }

    public boolean isShowing() {
        return container != null && container.getVisibility() == VISIBLE;
    }

    public void showIcon(@DrawableRes int icon, @StringRes int hint) {
        // Resolves both resource ids here; an unknown id fails in the resource lookup before any
        // view changes.
        showIconText(ContextCompat.getDrawable(getContext(), icon), getResources().getString(hint));
    }


    public void showIconText(Drawable resId, CharSequence hint) {
        // A running animation is cancelled and rewound to progress 0 so it is not left on a
        // mid-loop frame when the icon replaces it.
        if(animationView.isAnimating()){
            animationView.cancelAnimation();//取消动画
            animationView.setProgress(0f);//初始状态
        }
        animationLayout.setVisibility(GONE);
        animationView.setVisibility(GONE);
        iconView.setImageDrawable(resId);
        iconView.setVisibility(VISIBLE);

        // Null or empty hint text hides the text view instead of showing an empty line.
        if (TextUtils.isEmpty(hint)) {
            textView.setVisibility(GONE);
        } else {
            textView.setText(hint);
            textView.setVisibility(VISIBLE);
        }
    }

    public void setAnimResource(@RawRes int resId) {
        animationView.setAnimation(resId);
        // An infinite repeat count loops the animation until showIconText cancels it.
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        // The check avoids restarting an animation that is already looping.
        if(!animationView.isAnimating()){
            animationView.playAnimation();//播放动画
        }
        // Hides the icon, text and button so the animation is the only content shown.
        iconView.setVisibility(GONE);
        textView.setVisibility(GONE);
        buttonView.setVisibility(GONE);
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resId) {
        // Does not call super, so this layout's own background is unchanged; the id is used only
        // when the overlay is first inflated, and later calls do not reach an overlay that already
        // exists.
        this.backgroundResId = resId;
    }

    @Override
    public void setBackground(Drawable background) {
        // Like setBackgroundResource, this only stores the drawable for inflation and leaves this
        // view's background as it is.
        this.background = background;
    }

    private void initViews() {
        // Inflated with attachToRoot false so the layout params come from this parent but the view
        // is added explicitly at the end of setup.
        container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.widget_status_layout, this, false);
        iconView = container.findViewById(R.id.iv_status_icon);
        animationView = container.findViewById(R.id.lottie_animation_view);
        animationLayout = container.findViewById(R.id.animation_view_layout);
        textView = container.findViewById(R.id.tv_status_text);
        buttonView = container.findViewById(R.id.btn);
        // Background priority is resource id, then stored drawable, then the theme's
        // windowBackground if the layout itself gives none; each branch makes the overlay
        // clickable so taps on it do not reach the content beneath.
        if (backgroundResId != 0) {
            container.setBackgroundResource(backgroundResId);
            container.setClickable(true);
        } else if (background != null) {
            container.setBackground(background);
            container.setClickable(true);
        } else if (container.getBackground() == null) {
            // Reads one theme attribute, so its value is at index 0; the array is recycled after
            // the drawable is taken.
            TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{
                    android.R.attr.windowBackground
            });
            container.setBackground(typedArray.getDrawable(0));
            container.setClickable(true);
            typedArray.recycle();
        }

        buttonView.setOnClickListener(clickListener);
        addView(container);
    }

    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks with no listener are ignored.
            if (buttonListener == null) {
                return;
            }
            buttonListener.onButtonClick(StatusLayout.this);
        }
    };

    public void setButton(CharSequence btnText, ButtonClickListener listener) {
        this.buttonListener = listener;
        // When hidden, neither the text nor the visibility is updated, so text passed before
        // show() is not applied; the listener is still stored and decides the visibility on the
        // next show().
        if (isShowing()) {
            buttonView.setText(btnText);
            buttonView.setVisibility(buttonListener == null ? INVISIBLE : VISIBLE);
        }
    }
}
