/*
 * Adds a press effect to an image view. On touch down it scales to 95% about its centre over 120
 * ms, and on up or cancel it scales back to full size, with fillAfter holding each end scale. Only
 * enabled, clickable views animate, and every event is still passed to the base class, so clicks
 * work as before. Both animations are cancelled on detach.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.ScaleAnimation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ClickImageView extends AppCompatImageView {

    private ScaleAnimation pressAnimation;
    private ScaleAnimation releaseAnimation;

    public ClickImageView(Context context) {
        super(context);
        initAnimations();
    }

    public ClickImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public ClickImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    /**
     * Called from each constructor; the null checks turn any repeat into a no-op. Both animations
     * are built once and reused for every touch.
     */
    private void initAnimations() {
        if (pressAnimation != null)
            return;
        pressAnimation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        pressAnimation.setDuration(120);
        pressAnimation.setFillAfter(true);
        pressAnimation.setRepeatCount(0);

        if (releaseAnimation != null)
            return;
        releaseAnimation = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        releaseAnimation.setDuration(120);
        releaseAnimation.setFillAfter(true);
        releaseAnimation.setRepeatCount(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && isClickable()) {
            // ACTION_DOWN starts the shrink and ACTION_UP or ACTION_CANCEL starts the return; each
            // cancels the other first, and the new one starts from its own fixed from-scale.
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
        // View animations do not move the hit area, so the base class still handles the tap on the
        // full-size bounds.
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
