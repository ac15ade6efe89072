/*
 * Draws a square countdown badge made of a ring, a filled inner disc, a progress arc and centred
 * text, and drives it through the three states held in mode. updateMode sets the colours, text
 * size and baseline for a state. startCountdown runs a linear ValueAnimator from countdownTime
 * down to zero; each update redraws the arc and text, and the end switches to FAILED and calls
 * onTimeout. finishCountdown pauses that animator and moves to SUCCESS or FAILED, while a click in
 * FAILED calls onRetry. onMeasure forces a square, and onSizeChanged builds the rectangles and
 * reapplies the mode so the baseline follows the new centre.
 */
package com.veltaren.phone.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import com.veltaren.phone.util.DensityUtils;

public class CircleCountDownTimeView  extends View {

    private Paint ringPaint;
    private Paint progressPaint;
    private Paint backgroundPaint;
    private RectF outerRect;
    private RectF innerRect;
    private RectF arcRect;
    private TextPaint textPaint;
    private int viewWidth;
    private int viewHeight;
    private int strokeWidth;
    /**
     * Arc length in degrees, from 0 to 360, drawn clockwise from the 3 o'clock position.
     */
    private float sweepAngle;
    private int padding;
    private int textSize;
    private int textCenterX;
    private int countdownTime;
    private String displayText;
    /**
     * Derived from centerY in updateMode, so it is only correct after onSizeChanged has set
     * centerY.
     */
    private int textBaseline;
    private int centerY;

    /**
     * Starts as FAILED, so a fresh view shows the rebind text and reacts to clicks.
     */
    private CountdownState mode;
    private CountdownListener listener;
    private ValueAnimator countdownAnimator;

    public CircleCountDownTimeView(Context context) {
        super(context);
        initPaints();
    }

    public CircleCountDownTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Sets the FAILED defaults before layout and creates the paints. Colours that depend on the
     * state are left to updateMode, which onSizeChanged calls once the size is known.
     */
    private void initPaints() {
        mode = CountdownState.FAILED;
        displayText = getResources().getString(R.string.rebind);
        strokeWidth = DensityUtils.dpToPx(15);
        padding = DensityUtils.dpToPx(8);

        // Outer ring
        ringPaint = new Paint();
        ringPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor9));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);

        // Progress ARC
        progressPaint = new Paint();
        progressPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DensityUtils.dpToPx(4));
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);

        // Inside Fill
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);

        // Center Text
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        setFocusable(true);
        setClickable(true);
        setOnClickListener(this::onViewClicked);
    }

    /**
     * Only the FAILED state reacts: the inner fill switches to secondaryColor5 and the listener,
     * if one is set, gets onRetry. Clicks while RUNNING or SUCCESS do nothing.
     */
    private void onViewClicked(View v) {
        if (mode == CountdownState.FAILED) {
            backgroundPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor5));
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    /**
     * Each branch sets the fill colour, the text colour, the text size and a baseline half the
     * text size below centerY. RUNNING shows "00:10" until the first animator update. FAILED and
     * SUCCESS show the given text, and only SUCCESS touches sweepAngle, filling the whole ring.
     */
    public void updateMode(CountdownState state, @Nullable String text) {
        mode = state;
        switch (state) {
            case RUNNING:
                backgroundPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.deviceSolidBgColor));
                textPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6));
                textSize = DensityUtils.dpToPx(36);
                textPaint.setTextSize(textSize);
                // Example: with centerY at 150 px and 36 dp resolving to 108 px, the baseline is
                // 204.
                textBaseline = (int) (centerY + textSize / 2);
                displayText = "00:10";
                break;
            case FAILED:
                backgroundPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
                textPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.textColor4));
                textSize = DensityUtils.dpToPx(24);
                textPaint.setTextSize(textSize);
                textBaseline = (int) (centerY + textSize / 2);
                displayText = text;
                break;
            case SUCCESS:
                backgroundPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.deviceSolidBgColor));
                textPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6));
                textSize = DensityUtils.dpToPx(24);
                textPaint.setTextSize(textSize);
                textBaseline = (int) (centerY + textSize / 2);
                sweepAngle = 360f;
                displayText = text;
                break;
        }
        invalidate();
    }

    public CountdownState getMode() {
        return mode;
    }

    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing unless updateMode(RUNNING, ...) was called first. The animator and its end
     * listener are built once until the view is detached. Later calls restart that same animator, so timeoutFailedText and
     * countdownTime from the first call stay in effect.
     */
    public void startCountdown(String timeoutFailedText) {
        if (mode != CountdownState.RUNNING) {
            return;
        }
        if (countdownAnimator == null) {
            // Animates the remaining seconds as a float, e.g. 10 down to 0 over 10000 ms.
            // countdownTime needs to be positive before this first call, because it fixes both the
            // range and the duration.
            countdownAnimator = ValueAnimator.ofFloat(countdownTime, 0);
            countdownAnimator.setDuration(countdownTime * 1000L);
            countdownAnimator.setInterpolator(new LinearInterpolator());
            countdownAnimator.addUpdateListener(valueAnimator -> {
                onCountdownUpdate(valueAnimator);
            });
            countdownAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // After the end the view shows timeoutFailedText and accepts retry clicks.
                    updateMode(CountdownState.FAILED, timeoutFailedText);
                    if (listener != null) {
                        listener.onTimeout();
                    }
                }
            });
            countdownAnimator.start();
        } else {
            countdownAnimator.start();
        }
    }

    /**
     * With countdownTime 10 and 7.5 s left, sweepAngle is 36 × 7.5 = 270 degrees and the truncated
     * 7 shows as "00:07". Values of 10 or more skip the zero pad, so 10 shows as "00:10".
     */
    private void onCountdownUpdate(ValueAnimator valueAnimator) {
        float timeRemaining = (float)valueAnimator.getAnimatedValue();
        sweepAngle = (360f / countdownTime) * timeRemaining;
        displayText = String.format(timeRemaining >= 10 ? "00:%d": "00:0%d", (int)timeRemaining);
        invalidate();
    }

    /**
     * Does nothing when no animator exists, i.e. before the first startCountdown or after detach.
     * Pausing rather than cancelling means onAnimationEnd does not run, so no onTimeout follows. A
     * null text keeps what is shown, such as "00:04", and on FAILED the arc stays where it
     * stopped.
     */
    public void finishCountdown(boolean success, @Nullable String text) {
        if (countdownAnimator == null) {
            return;
        }
        if (countdownAnimator.isRunning()) {
            countdownAnimator.pause();
        }
        updateMode(success ? CountdownState.SUCCESS : CountdownState.FAILED, text != null ? text : displayText);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are removed before cancel because cancelling also ends the animation, which
        // would otherwise switch to FAILED and send onTimeout. Clearing the field lets the next
        // startCountdown build a new animator with new arguments.
        if (countdownAnimator != null) {
            countdownAnimator.removeAllListeners();
            countdownAnimator.removeAllUpdateListeners();
            countdownAnimator.cancel();
            countdownAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Drawn back to front as ring, fill, arc, text. Corner radii as large as the view make
        // both rounded rectangles render as circles on this square view.
        canvas.drawRoundRect(outerRect, viewWidth, viewHeight, ringPaint);
        canvas.drawRoundRect(innerRect, viewWidth, viewHeight, backgroundPaint);
        canvas.drawArc(arcRect, 0, sweepAngle, false, progressPaint);
        canvas.drawText(displayText, textCenterX, textBaseline, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        int min = Math.min(viewWidth, viewHeight);
        viewWidth = min;
        viewHeight = min;
        setMeasuredDimension(min, min);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        textCenterX = (viewWidth) / 2;
        centerY = viewHeight / 2;
        outerRect = new RectF(padding, padding, viewWidth - padding, viewHeight - padding);
        innerRect = new RectF(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth);
        arcRect = new RectF(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth);
        updateMode(mode, displayText);
    }

    /**
     * Enumeration representing different states of the countdown widget.
     */
    public enum CountdownState {
        /**
         * The countdown is currently in progress.
         */
        RUNNING,
        /**
         * The countdown has failed or expired without successful completion.
         */
        FAILED,
        /**
         * The countdown has completed successfully.
         */
        SUCCESS
    }

    public interface CountdownListener {
        /**
         * Called when the countdown timer expires.
         */
        void onTimeout();

        /**
         * Invoked when the view is clicked while in the failed state.
         */
        void onRetry();
    }
}
