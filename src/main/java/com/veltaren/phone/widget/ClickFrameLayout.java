/*
 * Gives a FrameLayout a press effect. On touch down it scales to 95% about its centre over 120 ms,
 * and on up or cancel it scales back, with fillAfter holding each end scale. Only enabled,
 * clickable layouts animate, and every event still reaches FrameLayout's own handling, so click
 * behaviour stays the same. Both animations are cancelled on detach.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class ClickFrameLayout extends FrameLayout {

    private ScaleAnimation pressAnimation;
    private ScaleAnimation releaseAnimation;

    public ClickFrameLayout(Context context) {
        super(context);
        initAnimations();
    }

    public ClickFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public ClickFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    /**
     * Called from every constructor; the null checks turn a repeated call into a no-op. Pivots of
     * 0.5 relative to self put the scale centre in the middle of the view.
     */
    private void initAnimations() {
        if (pressAnimation != null) return;
        pressAnimation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        pressAnimation.setDuration(120);
        pressAnimation.setFillAfter(true);
        pressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        pressAnimation.setRepeatCount(0);

        if (releaseAnimation != null) return;
        releaseAnimation = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        releaseAnimation.setDuration(120);
        releaseAnimation.setFillAfter(true);
        pressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        releaseAnimation.setRepeatCount(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // View animations change only how the layout is drawn, not its bounds or hit area.
        if (isEnabled() && isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each branch cancels the opposite animation before starting its own. The new
                    // one begins at its own fixed from-scale, not where the other had reached.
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
        // Returning super's result leaves click and long-click handling to FrameLayout.
        return super.onTouchEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pressAnimation != null) pressAnimation.cancel();
        if (releaseAnimation != null) releaseAnimation.cancel();
    }
}
