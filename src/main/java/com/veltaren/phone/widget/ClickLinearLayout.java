/*
 * Adds a press effect to a LinearLayout. On touch down it scales to pressScale about its centre
 * over 120 ms, and on up or cancel it scales back to full size, with fillAfter holding each end
 * scale. Only enabled, clickable layouts animate, and every event still goes to LinearLayout's
 * handling. Both animations are cancelled on detach.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ClickLinearLayout extends LinearLayout {

    private ScaleAnimation pressAnimation;
    private ScaleAnimation releaseAnimation;
    /**
     * Read only when the animations are built, so the press and release animations share the same
     * end scale.
     */
    private float pressScale = 0.95f;

    /**
     * The constructors chain, so one construction can call initAnimations up to three times; the
     * null guard builds the animations once.
     */
    public ClickLinearLayout(Context context) {
        this(context, null);
        initAnimations();
    }

    public ClickLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initAnimations();
    }

    public ClickLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    private void initAnimations() {
        if (pressAnimation != null)
            return;
        pressAnimation = new ScaleAnimation(1.0f, pressScale, 1.0f, pressScale, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        pressAnimation.setDuration(120);
        pressAnimation.setFillAfter(true);
        pressAnimation.setRepeatCount(0);

        if (releaseAnimation != null)
            return;
        releaseAnimation = new ScaleAnimation(pressScale, 1.0f, pressScale, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        releaseAnimation.setDuration(120);
        releaseAnimation.setFillAfter(true);
        releaseAnimation.setRepeatCount(0);
    }

    /**
     * Each branch cancels the opposite animation before starting its own. Returning super's result
     * keeps click handling unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    releaseAnimation.cancel();
                    startAnimation(pressAnimation);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pressAnimation.cancel();
                    startAnimation(releaseAnimation);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pressAnimation != null)
            pressAnimation.cancel();
        if (releaseAnimation != null)
            releaseAnimation.cancel();
    }
}
