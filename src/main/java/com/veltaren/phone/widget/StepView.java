/*
 * Draws a horizontal row of stepNum rounded bars and lets the user pick one by tapping or
 * dragging, filling every bar from the first up to the selected one in the theme color. onMeasure
 * splits the measured width into equal bar widths, and onDraw and selectStepAt both use those
 * widths to lay out the same rectangles, so the shared stepRect is rewritten on each pass rather
 * than kept. Touch handling updates mark through selectStepAt and, on release, reports it to the
 * registered OnStepChangeListener. While offline or disabled, touches are consumed without
 * changing mark, and offline also replaces the bars with one full-width background.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

public class StepView extends View {

    /**
     * Index of the selected step, which may hold a fraction when given through setStep; onDraw
     * fills bars 0 through ceil(mark).
     */
    private float mark = 0;
    private int stepNum = 3;
    private int stepWidth;
    private int stepRadiusUnused;
    private int viewHeight;
    private int stepSpacing;
    private boolean enabledByDefault = true;
    /**
     * Scratch rectangle reused by onDraw and selectStepAt so no rectangle is allocated per bar;
     * its contents only mean something during one call.
     */
    private RectF stepRect;
    private OnStepChangeListener stepChangeListener;
    private Paint paint;
    private int cornerRadius; // 背景的圆角
    /**
     * Pointer position at ACTION_DOWN; downX is the origin for the horizontal slop test.
     */
    private float downX, downY;
    private boolean pressed;
    /**
     * Horizontal movement in pixels, from the dp_3 dimension, needed before a move can start a
     * drag.
     */
    public int touchSlop;
    /**
     * Once true, later moves keep selecting even under the slop, until release or cancel clears
     * it.
     */
    private boolean dragging;
    private long downTime;
    private boolean online = true;
    public int strokeWidth;


    public StepView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        initView(mContext, attrs);
    }

    public StepView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        initView(mContext, attrs);
    }

    private void initView(Context mContext, AttributeSet attrs) {
        setEnabled(enabledByDefault);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.dp_4);
        stepSpacing = getResources().getDimensionPixelSize(R.dimen.dp_4);

        paint = new Paint();
        paint.setAntiAlias(true);
        stepRect = new RectF();
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_2);
        touchSlop = getResources().getDimensionPixelSize(R.dimen.dp_3);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Bars share the width left after stepNum - 1 gaps: for a 300 px view, 3 steps and 8 px
        // spacing this is (300 - 16) / 3 = 94, so bars start at 0, 102 and 204. Integer division
        // drops any remainder at the right edge.
        stepWidth = (getMeasuredWidth() - stepSpacing * (stepNum - 1)) / stepNum;
        viewHeight = getMeasuredHeight();
    }

    /**
     * A new measure pass is requested, so stepWidth is worked out again for the new count.
     */
    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
        requestLayout();
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When offline, one background-colored bar covers the full width and no selection is
        // shown.
        if (!online) {
            stepRect.left = 0;
            stepRect.top = 0;
            stepRect.right = getWidth();
            stepRect.bottom = viewHeight;

            paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor8));
            canvas.drawRoundRect(stepRect, cornerRadius, cornerRadius, paint);
            return;
        }

        // The first pass paints every bar in the background color, and the second pass overdraws
        // the selected range.
        for (int i = 0; i < stepNum; i++) {
            stepRect.left = i * (stepWidth + stepSpacing);
            stepRect.top = 0;
            stepRect.right = stepRect.left + stepWidth;
            stepRect.bottom = viewHeight;

            paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor8));
            canvas.drawRoundRect(stepRect, cornerRadius, cornerRadius, paint);
        }

        // Because mark is a float, this loop fills bars 0 through ceil(mark): a mark of 1 fills
        // two bars, and 1.3 fills three.
        for (int i = 0; i < mark + 1; i++) {
            stepRect.left = i * (stepWidth + stepSpacing);
            stepRect.top = 0;
            stepRect.right = stepRect.left + stepWidth;
            stepRect.bottom = viewHeight;

            paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));

            // Alpha is set after setColor because setColor replaces it with the color's own alpha;
            // disabled bars are drawn at 51/255, about 20% opacity.
            if (isEnabled()) paint.setAlpha(255);
            else paint.setAlpha(51);
            canvas.drawRoundRect(stepRect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even while ignoring the event keeps the gesture from passing to views
        // behind.
        if (!isEnabled()) {
            return true;
        }
        if (!online) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = System.currentTimeMillis();
                pressed = true;
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                float deltaX = moveX - downX;
                // A drag starts only after the finger has moved touchSlop horizontally and more
                // than 150 ms have passed since the down event; a move within the first 150 ms
                // clears dragging instead of selecting.
                if (Math.abs(deltaX) >= touchSlop || dragging) {
                    if ((System.currentTimeMillis() - downTime) > 150) {
                        // Keeps a scrolling parent from taking over the gesture while the finger
                        // drags across the bars.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        if (pressed) {
                            pressed = false;
                            // The view is dimmed to 0.8 once per gesture, on the move that starts
                            // the drag; UP and CANCEL restore full opacity.
                            setAlpha(0.8f);
                        }
                        dragging = true;
                        selectStepAt(moveX, moveY);
                    } else {
                        dragging = false;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                // Release always selects under the finger, so a plain tap picks a step, and the
                // listener hears mark even when it did not change.
                selectStepAt(x, y);

                if (stepChangeListener != null) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    stepChangeListener.onStepChanged(mark);
                }
                setAlpha(1f);
                pressed = false;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            // Cancel resets the drag state but keeps any mark a drag already chose, and it does
            // not notify the listener.
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1f);
                pressed = false;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * Makes mark the bar whose horizontal span contains x, ignoring y. The last bar's span is
     * widened by stepSpacing to catch touches at the right edge, while a touch in the gap between
     * two other bars matches nothing and leaves mark unchanged.
     */
    private void selectStepAt(float x, float y) {
        for (int i = 0; i < stepNum; ++i) {
            stepRect.left = i * (stepWidth + stepSpacing);
            stepRect.right = stepRect.left + stepWidth;
            if (i == stepNum - 1) {
                stepRect.right += stepSpacing;
            }
            if (x >= stepRect.left && x <= stepRect.right) {
                mark = i;
                invalidate();
                return;
            }
        }
    }

    public void setOnline(boolean online) {
        this.online = online;
        invalidate();
    }

    public void setStep(Float step) {
        // Rounds to one decimal place: 1.26 becomes Math.round(12.6) = 13, then 13 / 10 = 1.3.
        mark = Math.round(step * 10) * 1.0f / 10;
        invalidate();
    }

    public void setStepChangeLister(OnStepChangeListener stepChangeLister) {
        this.stepChangeListener = stepChangeLister;
    }

    public float getMark() {
        return mark;
    }

    /**
     * Renders the drawable at one bar's size, stepWidth by viewHeight, so both must already be set
     * by a measure pass.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        Bitmap bitmap = Bitmap.createBitmap(stepWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, stepWidth, viewHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    public interface OnStepChangeListener {
        void onStepChanged(float step);
    }
}
