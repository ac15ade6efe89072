/*
 * A stepped horizontal slider that draws a rounded bar, tick marks at interior steps and a round
 * thumb, and lets the user pick one of totalStep positions by dragging or tapping. onMeasure
 * derives the bar rectangle and stepWidth, which onTouchEvent and onDraw both depend on, so touch
 * and drawing only make sense after a measure pass. During a drag, currentX drives the thumb. On
 * release, updateStepFromPosition snaps currentX to the nearest step and the listener is told the
 * step. Touch input only moves the thumb while openState is true, and openState also picks the
 * thumb color and drawable.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

public class WindSpeedSeekBar extends View {
    private Paint textPaint;//画背景的画笔
    private Paint thumbPaint;//画小圆点的画笔
    /**
     * Number of selectable positions; steps run from 0 to totalStep - 1, and it must exceed 1 for
     * stepWidth to be finite.
     */
    private float totalStep;//总档位
    private float padding;//整体左右间距
    private int barColor;//滑动条整体颜色
    private float lineHeight;//游标线的高度
    private float thumbHeight;//小圆点的高度（直径）
    private float barHeight;//滑动条的高度
    /**
     * Thumb center at the moment of ACTION_DOWN, computed from step; adding the finger's travel to
     * it gives the dragged center.
     */
    private float thumbOffset;//滑动条手指按下时距离中心的偏移量
    private Drawable openThumb;//小圆点内部Drawable
    private Drawable closeThumb;//小圆点内部Drawable
    /**
     * Selected position, 0-based; only setStep and updateStepFromPosition on release change it.
     */
    private int step;
    private float trackLength;//滑动条的总长度
    private float stepWidth;//两个游标之间的宽度
    /**
     * Thumb center x used while dragging, and the input to step snapping on release.
     */
    private float currentX;
    /**
     * Thumb center last drawn; ACTION_DOWN hit-tests against it.
     */
    private float thumbX;
    private int touchSlop;
    private RectF barRect;
    private RectF tickRect;
    private float downX;
    private int shadowDx;
    private int shadowDy;
    /**
     * Set on ACTION_DOWN when the finger lands within the thumb's horizontal span; ACTION_MOVE
     * only drags when it is set.
     */
    private boolean isThumbPressed;
    private boolean openState = false;//开关状态 true:开 false:关
    private OnStepChangeListener listener;
    private boolean isDragging = false;//是否处于拖动状态
    private int tickWidth;


    public WindSpeedSeekBar(Context context) {
        this(context, null);
    }

    public WindSpeedSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindSpeedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a;
        // Without XML attributes nothing below is read, so sizes stay 0, both drawables null and
        // barColor 0 until the setters are called.
        if (attrs == null) {
            a = null;
        } else {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.WindSpeedSeekBar);
        }
        if (a != null) {
            totalStep = a.getInt(R.styleable.WindSpeedSeekBar_app_progress_windSurface_totalStep, 3);
            barHeight = a.getDimension(R.styleable.WindSpeedSeekBar_app_progress_windSurface_barHeight, dpToPx(26));
            thumbHeight = a.getDimension(R.styleable.WindSpeedSeekBar_app_progress_windSurface_thumbHeight, dpToPx(40));
            lineHeight = a.getDimension(R.styleable.WindSpeedSeekBar_app_progress_windSurface_lineHeight, dpToPx(7));
            padding = a.getDimension(R.styleable.WindSpeedSeekBar_app_progress_windSurface_padding, dpToPx(4));
            openThumb = a.getDrawable(R.styleable.WindSpeedSeekBar_app_progress_windSurface_thumbBackground);
            closeThumb=a.getDrawable(R.styleable.WindSpeedSeekBar_app_progress_windSurface_closeThumbBackground);
            // Falls back to the theme's secondaryColor9 when the attribute is absent.
            barColor = a.getColor(R.styleable.WindSpeedSeekBar_app_progress_windSurface_barColor,AppApplication.getInstance().getThemeColor(R.attr.secondaryColor9));
        }
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
        barRect = new RectF();
        tickRect = new RectF();
        shadowDx = getResources().getDimensionPixelSize(R.dimen.dp_1);
        shadowDy = getResources().getDimensionPixelSize(R.dimen.dp_1);
        tickWidth = getResources().getDimensionPixelSize(R.dimen.dp_1);
        // Must run after padding is read, because the thumb shadow's blur radius is padding.
        initPaints();
    }

    private void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        // Shadow blur radius is padding, offset right and down by the dp_1 dimension.
        thumbPaint.setShadowLayer(padding,shadowDx,shadowDy, 0x33474646);
    }

    /**
     * 设置小圆点图标
     */
    public void setThumbDrawables(int windSpeedBarOpenThumb, int windSpeedBarCloseThumb) {
        openThumb = AppApplication.getInstance().getThemeDrawable(windSpeedBarOpenThumb);
        closeThumb = AppApplication.getInstance().getThemeDrawable(windSpeedBarCloseThumb);
        invalidate();
    }

    /**
     * 设置风速总级数
     */
    public void setWindSpeedTotalStep(float windSpeedTotalStep) {
        // stepWidth is derived in onMeasure, so a new count changes tick spacing and snapping only
        // after the next measure pass; invalidate alone just redraws.
        this.totalStep = windSpeedTotalStep;
        invalidate();
    }

    /**
     * 设置游标线高度
     */
    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    /**
     * 设置滑动条高度
     */
    public void setWindSpeedBarHeight(float windSpeedBarHeight) {
        this.barHeight = windSpeedBarHeight;
        invalidate();
    }

    /**
     * 设置小圆点高度
     */
    public void setWindSpeedBarThumbHeight(float windSpeedBarThumbHeight) {
        this.thumbHeight = windSpeedBarThumbHeight;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()){
            return false;
        }
        float distance = 0;
        float thumbRadius = thumbHeight / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                downX = event.getX();
                // The hit test is horizontal only: the press counts as a thumb press when downX
                // lies strictly within one radius of thumbX, whatever the y.
                if (downX > (thumbX - thumbRadius) && downX < (thumbX + thumbRadius)) {
                    isThumbPressed = true;
                    // These three cases reproduce onDraw's resting thumb position, with end steps
                    // inset by the radius so the circle stays inside the bar. E.g. width 208,
                    // padding 4, radius 20, 3 steps: stepWidth is 100, so step 0 gives 24, step 1
                    // gives 104 and step 2 gives 4 + 200 - 20 = 184.
                    if (step == 0) {
                        thumbOffset = padding + thumbRadius;
                    } else if (step == (totalStep - 1)) {
                        thumbOffset = padding + step * stepWidth - thumbRadius;
                    } else {
                        thumbOffset = padding + step * stepWidth;
                    }
                } else {
                    isThumbPressed = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // While closed, moves and releases are consumed but ignored; ACTION_DOWN still
                // returns true, so the view keeps receiving the gesture.
                if (!openState) {
                    return true;
                }
                if (isThumbPressed) {
                    // New center = start center plus finger travel, so the thumb keeps its offset
                    // under the finger instead of jumping to it.
                    distance = event.getX() - downX + thumbOffset;
                    // Stops the parent from intercepting the rest of the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    Log.i("devtrace", "Math.abs(distance) > mScaledTouchSlop:" + Math.abs(distance) + ">=" + touchSlop);

                    // Setting isDragging makes onDraw follow currentX instead of the step
                    // position.
                    if (currentX != distance) {
                        isDragging = true;
                        currentX = distance;
                        // Clamped to the same range the thumb occupies at the end steps, e.g. 24
                        // to 184 in the example above.
                        if (currentX > getWidth() - thumbRadius - padding) {
                            currentX = getWidth() - thumbRadius - padding;
                        }
                        if (currentX < padding + thumbRadius) {
                            currentX = padding + thumbRadius;
                        }
                        Log.i("devtrace", "currentDistance:" + currentX);
                        invalidate();
                        // step is not updated during a drag, so the listener receives the step
                        // held before the drag began.
                        if (listener != null) {
                            listener.onStepChanged(step);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!openState) {
                    return true;
                }
                float upX = event.getX();
                // A release without any drag (a tap anywhere on the bar, or a press off the thumb)
                // snaps to the step nearest the release point.
                if (!isDragging){
                    currentX = upX;
                }
                isDragging = false;

                getParent().requestDisallowInterceptTouchEvent(true);
                Log.i("devtrace", "Math.abs(distance) > mScaledTouchSlop:" + Math.abs(distance) + ">=" + touchSlop);

                updateStepFromPosition();
                Log.i("devtrace", "mStep:" + step);
                invalidate();
                // Lets the parent intercept touches again once the gesture is over.
                getParent().requestDisallowInterceptTouchEvent(false);
                // The click sound plays only when a listener is attached; the listener is called
                // on every release, even when the step did not change.
                if (listener != null) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    listener.onStepChanged(step);
                }
                break;
        }
        return true;
    }

    /**
     * Rounds currentX to the nearest step index, with halves rounding up, then clamps to
     * 0..totalStep - 1. E.g. padding 4, stepWidth 100, currentX 160: temp is 1.56 and the fraction
     * 0.56 is at least half, so step 2; currentX 140 gives 1.36 and step 1.
     */
    private void updateStepFromPosition() {
        float temp = (currentX - padding) / stepWidth;
        int tempInt = (int) temp;
        float tempFloat = temp - tempInt;
        if (tempFloat == 0) {
            step = tempInt;
        } else if (tempFloat * stepWidth >= stepWidth / 2) {
            step = tempInt + 1;
        } else {
            step = tempInt;
        }
        // Clamping keeps taps in the padding or beyond the last step within the valid range.
        if (step < 0){
            step = 0;
        }
        if (step > totalStep - 1){
            step = (int) (totalStep - 1);
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        Log.i("devtrace", "WindSpeedSeekBar onDraw");
        textPaint.setColor(barColor);
        // While dragging, the thumb follows the finger; otherwise it sits at the position of step,
        // computed the same way as thumbOffset in onTouchEvent.
        if (isDragging){
            thumbX = currentX;
        }else {
            if (step == 0) {
                thumbX = padding + thumbHeight / 2;
            } else if (step == (totalStep - 1)) {
                thumbX = getWidth() - padding - thumbHeight / 2;
            } else {
                thumbX = padding + (stepWidth * step);
            }
        }
        canvas.drawRoundRect(barRect, barHeight, barHeight, textPaint);

        // Ticks are drawn only for interior steps 1 to totalStep - 2, each tickWidth wide and
        // centered on its step x; the end positions get none.
        for (int i = 1; i < totalStep - 1; i++) {
            float cx = padding + i * stepWidth;
            tickRect.left = cx - tickWidth / 2f;
            tickRect.right = tickRect.left + tickWidth;
            textPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6));
            canvas.drawRect(tickRect, textPaint);
        }

        //画小圆点
        if (openState){
            thumbPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
            // The thumb circle is centered vertically on the bar.
            canvas.drawCircle(thumbX, barRect.top + (barHeight / 2), thumbHeight / 2,thumbPaint);
            if (openThumb != null) {
                // The drawable is drawn at its intrinsic size, centered on the thumb; bounds are
                // reset every frame because thumbX moves.
                openThumb.setBounds((int) (thumbX - (openThumb.getIntrinsicWidth() / 2f)),
                        (int) (barRect.top + (barHeight / 2) - (openThumb.getIntrinsicHeight() / 2f)),
                        (int) (thumbX + (openThumb.getIntrinsicWidth() / 2f)),
                        (int) (barRect.top + (barHeight / 2) + (openThumb.getIntrinsicHeight() / 2f)));
                openThumb.draw(canvas);
            }
        }else {
            thumbPaint.setColor(Color.WHITE);
            canvas.drawCircle(thumbX, barRect.top + (barHeight / 2), thumbHeight / 2,thumbPaint);
            if (closeThumb != null) {
                closeThumb.setBounds((int) (thumbX - (closeThumb.getIntrinsicWidth() / 2f)),
                        (int) (barRect.top + (barHeight / 2) - (closeThumb.getIntrinsicHeight() / 2f)),
                        (int) (thumbX + (closeThumb.getIntrinsicWidth() / 2f)),
                        (int) (barRect.top + (barHeight / 2) + (closeThumb.getIntrinsicHeight() / 2f)));
                closeThumb.draw(canvas);
            }
        }
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Width comes from the parent's measure spec. Height fits the taller of bar and thumb plus
        // padding above and below, e.g. thumb 40, bar 26, padding 4 gives 48.
        int height = (int) (Math.max(barHeight, thumbHeight) + padding * 2);
        setMeasuredDimension(width, height);

        barRect.left = padding;
        barRect.right = width - padding;
        // When the thumb is taller, the bar moves down by half the difference so both share a
        // center; in that example top is 4 + 7 = 11 and bottom 37, centered at 24.
        barRect.top = padding + (barHeight > thumbHeight ? 0 : (thumbHeight - barHeight) / 2);
        barRect.bottom = barRect.top + barHeight;
        trackLength = barRect.right - barRect.left;
        // With width 208 and padding 4 the track is 200, so 3 steps give a stepWidth of 100.
        stepWidth = trackLength / (totalStep - 1);

        // Only the tick's vertical extent is fixed here; onDraw sets left and right for each tick.
        tickRect.left = 0;
        tickRect.right = 0;
        // Each tick is lineHeight tall and centered on the same line as bar and thumb, e.g. top 24
        // - 3.5 = 20.5 for a lineHeight of 7.
        tickRect.top = (padding + Math.max(barHeight, thumbHeight) / 2) - lineHeight / 2;
        tickRect.bottom = tickRect.top + lineHeight;
    }

    public interface OnStepChangeListener {
        /**
         * @param step 切换到第几档了
         */
        void onStepChanged(int step);
    }

    /**
     * 设置step
     */
    public void setStep(int step) {
        // Not range-checked, and the listener is not called; onDraw places any value other than 0
        // or totalStep - 1 at padding + step * stepWidth.
        this.step = step;
        invalidate();
    }

    public int getStep() {
        return step;
    }

    /**
     * 设置当前的开关状态 true:开 false:关
     */
    public void setOpenState(boolean openState) {
        if (this.openState == openState) {
            return;
        }
        this.openState = openState;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnStepChangeListener listener) {
        this.listener = listener;
    }

    public int dpToPx(float dp) {
        // Scales dp by the pixel size of the dp_1 dimension and truncates to int.
        return (int) (dp * getResources().getDimension(R.dimen.dp_1));
    }
}
