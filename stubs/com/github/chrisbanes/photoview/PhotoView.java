// Stand-in for PhotoView (com.github.chrisbanes.photoview): an ImageView the user can zoom with two
// fingers or a double tap (up to 3x) and move around while zoomed.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;
    private float lastRawX;
    private float lastRawY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The library's PhotoView steps a double tap from 1x to 1.75x to 3x and back to
                // 1x; this one toggles between 1x and 2x.
                zoomTo(getScaleX() > 1f ? 1f : 2f);
                return true;
            }
        });
    }

    /**
     * A new image starts unzoomed.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoomTo(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Raw coordinates, because the view's own coordinates move with its scale and translation.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress() && getScaleX() > 1f) {
            moveTo(getTranslationX() + event.getRawX() - lastRawX, getTranslationY() + event.getRawY() - lastRawY);
        }
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        // While zoomed, a pager around the view must not take the drag.
        getParent().requestDisallowInterceptTouchEvent(getScaleX() > 1f);
        return true;
    }

    private void zoomTo(float scale) {
        scale = Math.max(1f, Math.min(scale, MAX_SCALE));
        // This stub scales and moves the whole view, where the library's PhotoView changes the
        // image matrix and leaves the view's own scale at 1.
        setScaleX(scale);
        setScaleY(scale);
        moveTo(getTranslationX(), getTranslationY());
    }

    /**
     * Moves the zoomed view, no further than keeps it covering its own bounds.
     */
    private void moveTo(float x, float y) {
        float limitX = (getScaleX() - 1f) * getWidth() / 2f;
        float limitY = (getScaleY() - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-limitX, Math.min(x, limitX)));
        setTranslationY(Math.max(-limitY, Math.min(y, limitY)));
    }
}
