/*
 * Draws and handles a horizontal value slider: a gradient track, a rounded thumb, the current
 * value centered above the thumb, and the min and max values at the bottom corners. The position
 * is kept as progressRatio in [0, 1] and the integer value as currentValue in [minValue,
 * maxValue]; updateValue derives the value from the ratio, and setValue goes the other way.
 * onMeasure fixes the track geometry and trackLength from the width, and onDraw places the thumb
 * at halfLabelWidth + trackLength * progressRatio, storing that center for the next touch-down hit
 * test. Touch math divides by trackLength, so it relies on the view having been measured. Dragging
 * the thumb moves it relative to where the drag started, while a tap jumps it to the tap position;
 * the listener gets start, change and stop callbacks.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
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

public class StatusSeekBar extends View {

    /**
     * Set on each touch-down: true when the touch missed the thumb's padded hit box, in which case
     * moves are ignored and only a tap can change the value.
     */
    private boolean trackOnly;//是否只能点击滑块

    private Paint trackPaint;
    private Paint textPaint;

    private Paint thumbPaint;

    /**
     * Filled in onMeasure; its width is trackLength.
     */
    private RectF trackRect;

    private RectF thumbRect;

    /**
     * Used both as the track's corner radius and as its thickness.
     */
    private float cornerRadius;

    private float textSize;

    private float valueTextSize;
    /**
     * Distance from the top of the view to the top of the value text.
     */
    private float valueTextY;
    private float lineWidth;
    private int touchSlop;

    private long touchDownTime;
    private float touchDownX;

    private float touchDownY;

    /**
     * True from touch-down until the first thumb move, so onStartDrag fires once per gesture.
     */
    private boolean touchStarted;//判断是否可以触发滑块滑动

    private boolean dragging;//判断是否正在滑动滑块

    /**
     * Thumb position in pixels along the track at touch-down; moves are added to it.
     */
    private float startOffset;//滑块位置偏移

    private int[] gradientColors;
    private int startColor;
    private int endColor;

    private OnProgressChangeListener changeListener;

    /**
     * Built in onMeasure from gradientColors, so setGradientColors takes effect on the next
     * measure pass.
     */
    private LinearGradient gradient;
    private float trackLength;

    /**
     * Size of the value range, maxValue - minValue; must be recomputed whenever the range changes.
     */
    private float totalProgress;

    /**
     * Thumb position as a fraction of trackLength, clamped to [0, 1] wherever it is set.
     */
    private float progressRatio;

    private int textHeight;
    private int labelTextHeight;

    /**
     * Height of the label band above the thumb: the label height plus labelPadding.
     */
    private int thumbTop;
    /**
     * Height of the band below the thumb that holds the min and max labels.
     */
    private int bottomHeight;

    /**
     * Half the widest value label; the track is inset by this much on each side so the centered
     * label fits when the thumb is at either end.
     */
    private float halfLabelWidth;
    private float thumbWidth;
    private float thumbHeight;
    /**
     * Written in onDraw and read by the next touch-down, so hit testing uses the last drawn thumb
     * position.
     */
    private float thumbCenterX;

    private int valueTextColor;
    private int sideTextColor;
    private int minValue;
    private int maxValue;

    private int currentValue;

    private float labelPadding;
    private String unit;
    private String valueText = null;//重绘时的值
    /**
     * Optional drawable drawn behind the value label; when it has an intrinsic size, it sets the
     * label band's height and width.
     */
    private Drawable progressHolder;

    private float bottomPadding;

    /**
     * Extra margin in pixels added around the thumb for the touch hit test.
     */
    private int thumbPadding;

    public StatusSeekBar(Context context) {
        this(context, null);
    }

    public StatusSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = null;
        // Without attributes every styled field keeps its Java default of zero or null, including
        // a 0..0 range.
        if (attrs != null) {
            ta = getContext().obtainStyledAttributes(attrs, R.styleable.TemperatureSeekBar);
        }
        if (ta != null) {
            // Each value is read by its position in the styleable array, with the dp default used
            // when that attribute is absent.
            thumbWidth = ta.getDimension(11, dpToPx(26));
            thumbHeight = ta.getDimension(10, dpToPx(26));
            cornerRadius = ta.getDimension(13, dpToPx(12));
            startColor = ta.getColor(14, dpToPx(12));
            endColor = ta.getColor(12, dpToPx(12));
            valueTextSize = ta.getDimension(9, dpToPx(12));
            valueTextColor = ta.getColor(7, AppApplication.getInstance().getThemeColor(R.attr.textColor4));
            progressHolder = ta.getDrawable(5);
            minValue = ta.getInt(4, -20);
            maxValue = ta.getInt(3, 45);
            unit = ta.getString(15);
            textSize = ta.getDimension(2, dpToPx(10));
            sideTextColor = ta.getColor(0, AppApplication.getInstance().getThemeColor(R.attr.textColor2));
            valueTextY = ta.getDimension(8, dpToPx(11));
            labelPadding = ta.getDimension(6, dpToPx(8));
            bottomPadding = ta.getDimension(1, dpToPx(4));
        }
        lineWidth = dpToPx(4);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trackRect = new RectF();
        lineWidth = getResources().getDimensionPixelSize(R.dimen.dp_2);
        thumbPadding = getResources().getDimensionPixelSize(R.dimen.dp_10);
        // Built after the colors are read so the gradient defaults to the styled start and end
        // colors.
        gradientColors = new int[]{startColor, endColor};
        // Must follow the range reads, since totalProgress is derived from minValue and maxValue.
        getTotalProgress();
        initPaints();
    }

    //初始化画笔
    private void initPaints() {
        //滑动条画笔
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);

        //文字画笔
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        //滑块画笔
        thumbPaint = new Paint();
        thumbPaint.setStrokeWidth(lineWidth);
        thumbPaint.setAntiAlias(true);

        // A label background with a real size defines the label band; otherwise it comes from the
        // value text metrics, and the width is the wider of the min and max strings, for example
        // comparing "-20" and "45" with the unit appended.
        if (progressHolder != null && progressHolder.getIntrinsicWidth() != 0 && progressHolder.getIntrinsicHeight() != 0) {
            thumbTop = (int) (progressHolder.getIntrinsicHeight() + labelPadding);
            int progressTextHolderWidth = progressHolder.getIntrinsicWidth();
            halfLabelWidth = progressTextHolderWidth / 2f;
        } else {
            textPaint.setTextSize(valueTextSize);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            textHeight = (int) (fm.bottom - fm.top);
            thumbTop = (int) (textHeight + labelPadding);
            int progressTextHolderWidth = (int) Math.max(textPaint.measureText(minValue + unit), textPaint.measureText(maxValue + unit));
            halfLabelWidth = progressTextHolderWidth / 2f;
        }

        // Switches to the side-label size so bottomHeight matches the min and max text drawn at
        // the bottom.
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        labelTextHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        bottomHeight = (int) (labelTextHeight + bottomPadding);

        //滑块
        thumbRect = new RectF();
    }

    public void setRange(int minValue, int maxValue) {
        // Only the range and totalProgress change; the thumb keeps its old ratio until setValue is
        // called.
        this.minValue = minValue;
        this.maxValue = maxValue;
        getTotalProgress();
    }

    private void getTotalProgress() {
        totalProgress = maxValue - minValue;
    }

    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    /**
     * 处理滑动条触动事件
     *
     * @param event 滑动事件
     * @return 消耗返回true，未消耗返回false
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false while disabled leaves the gesture to the parent.
            return false;
        }

        float eventX;

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchDownTime = System.currentTimeMillis();
                touchStarted = true;
                touchDownX = event.getX();
                touchDownY = event.getY();
                // The hit box is the thumb width plus thumbPadding on each side, from thumbTop
                // down to thumbTop + thumbHeight + 2 * thumbPadding; for example, with thumbTop
                // 40, thumbHeight 26 and padding 10, a touch at y between 40 and 86 can drag.
                if (touchDownX >= thumbCenterX - thumbWidth / 2 - thumbPadding && touchDownX <= thumbCenterX + thumbWidth / 2 + thumbPadding && event.getY() >= thumbTop) {
                    if (event.getY() - thumbPadding > thumbTop + thumbHeight + thumbPadding) {
                        trackOnly = true;
                    } else {
                        trackOnly = false;
                    }
                } else {
                    trackOnly = true;
                }
                // Captures the thumb's pixel offset so the drag follows the finger's displacement,
                // not its absolute position.
                startOffset = progressRatio * trackLength;
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {//手指在屏幕上移动该动作会被多次触发，返回图上所有移动的点
                eventX = event.getX();
                float moveEx = eventX - touchDownX;
                if (!trackOnly) {
                    if (touchStarted) {
                        touchStarted = false;
                        if (changeListener != null) {
                            changeListener.onStartDrag();
                        }
                    }
                    // Stops a scrolling parent from taking over the gesture while the thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    Log.i("devlog", "Math.abs(distance) > mScaledTouchSlop:" + Math.abs(moveEx) + ">=" + touchSlop);
                    dragging = true;
                    // For example, with trackLength 200 and ratio 0.25 the start offset is 50, and
                    // a 30 px move gives 80 / 200 = 0.4; results of 0.995 or more, including
                    // values past 1, snap to 1.
                    progressRatio = (startOffset + moveEx) / trackLength;
                    progressRatio = progressRatio < 0 ? 0 : progressRatio;//结尾滑到边缘粗略位置取极值
                    progressRatio = progressRatio >= 0.995 ? 1 : progressRatio;
                    Log.i("devlog", "progress" + progressRatio);
                    // Updating the value before invalidate and the callback means both onDraw and
                    // the listener see the new value.
                    updateValue();
                    invalidate();
                    if (changeListener != null) {
                        changeListener.onProgressChanged(currentValue);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP://手指在屏幕上离开
                //手指在屏幕上的X坐标
                float upEventX = event.getX();
                //手指在屏幕上的Y坐标
                float upEventY = event.getY();

                // A release within 2 dp of the touch-down counts as a tap, whether or not the
                // thumb was hit.
                boolean isClick = (float) Math
                        .sqrt(Math.pow(Math.abs(upEventX - touchDownX), 2)
                                + Math.pow(Math.abs(upEventY - touchDownY), 2)) <= dpToPx(2);
                if (isClick) {//点击
                    // The tap position is measured from the track start; for example, with
                    // halfLabelWidth 20 and trackLength 200, a tap at x 120 gives ratio 0.5, which
                    // on a -20..45 range rounds 32.5 up to 33 and yields 13.
                    progressRatio = (event.getX() - halfLabelWidth) / trackLength;
                    progressRatio = progressRatio < 0 ? 0 : progressRatio;//粗略边缘位置取极值
                    progressRatio = progressRatio >= 0.995 ? 1 : progressRatio;
                    Log.i("devlog", "progress" + progressRatio);
                    updateValue();
                    invalidate();
                }
                // Gives interception back to the parent once the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(false);
                // onStopDrag and the click sound fire on every release when a listener is set,
                // including taps and touches that never moved the thumb.
                if (changeListener != null) {
                    this.playSoundEffect(SoundEffectConstants.CLICK);
                    changeListener.onStopDrag(currentValue);
                }
                break;
        }
        // Consuming the touch-down is what keeps move and up events coming to this view.
        return true;
    }

    private void updateValue() {
        // Rounds the scaled ratio, then clamps to the range.
        int temp = Math.round(progressRatio * totalProgress) + minValue;
        currentValue = temp < minValue ? minValue : temp;
        currentValue = currentValue > maxValue ? maxValue : currentValue;
    }

    /**
     * 绘制图形
     *
     * @param canvas 画布
     */
    @Override
    public synchronized void onDraw(Canvas canvas) {
        //绘制显示范围线段
        trackPaint.setShader(gradient);
        // The shader is attached only for the track and removed right after, so the other drawing
        // on this paint stays flat.
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);
        trackPaint.setShader(null);

        thumbCenterX = halfLabelWidth + trackLength * progressRatio;
        //滑块背景
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);
        // The rectangle is inset by half the stroke width so the border drawn on it stays inside
        // the thumb's nominal size.
        thumbRect.left = thumbCenterX - thumbWidth / 2f + lineWidth / 2f;
        thumbRect.top = thumbTop + lineWidth / 2f;
        thumbRect.right = thumbCenterX + thumbWidth / 2f - lineWidth / 2f;
        thumbRect.bottom = thumbRect.top + thumbHeight - lineWidth / 2f;
        canvas.drawRoundRect(thumbRect, thumbWidth, thumbWidth, thumbPaint);
        //滑块边框
        thumbPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        thumbPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(thumbRect, thumbWidth, thumbWidth, thumbPaint);

        //文字底图
        if (progressHolder != null) {
            // The label background is centered on the thumb and drawn from the top of the view.
            int progressTextBgLeft = (int) (thumbCenterX - progressHolder.getIntrinsicWidth() / 2);
            int progressTextBgRight = (int) (thumbCenterX + progressHolder.getIntrinsicWidth() / 2);
            progressHolder.setBounds(progressTextBgLeft, 0, progressTextBgRight, progressHolder.getIntrinsicHeight());
        }
        // A value of 0 is shown as minValue when the thumb is at the start or 0 lies outside the
        // range; a 0 inside the range is kept.
        currentValue = currentValue == 0 && (progressRatio == 0 || minValue > 0 || maxValue < 0) ? minValue : currentValue;
        if (progressHolder != null) {
            progressHolder.draw(canvas);
        }

        //显示值
        valueText = currentValue + unit;
        textPaint.setTextSize(valueTextSize);
        textPaint.setColor(valueTextColor);
        float offset = (thumbCenterX - textPaint.measureText(valueText) / 2f);
        // Using -ascent + valueTextY as the baseline puts the top of the text valueTextY below the
        // view's top; the text is horizontally centered on the thumb.
        canvas.drawText(valueText, (int) offset, -textPaint.getFontMetrics().ascent + valueTextY, textPaint);

        //绘制位温度
        textPaint.setTextSize(textSize);
        textPaint.setColor(sideTextColor);
        // The min label starts at the track inset, and the max label is right-aligned to end the
        // same inset from the right edge; both baselines are raised by the descent so descenders
        // stay inside the view.
        canvas.drawText(minValue + unit, halfLabelWidth, getHeight() - textPaint.getFontMetrics().descent, textPaint);
        canvas.drawText(maxValue + unit, getWidth() - textPaint.measureText(maxValue + unit) - halfLabelWidth, getHeight() - textPaint.getFontMetrics().descent, textPaint);
    }

    /**
     * 测量控件大小
     *
     * @param widthMeasureSpec  宽
     * @param heightMeasureSpec 高
     */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is taken from the spec; the height is fixed by the label band, the thumb
        // and the bottom band.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //获取空间宽度
        int dw = getMeasuredWidth();
        //获取控件高度
        int dh = (int) (thumbTop + thumbHeight + bottomHeight);

        setMeasuredDimension(dw, dh);
        //显示范围边框进度的长度
        trackRect.left = halfLabelWidth;
        trackRect.right = dw - trackRect.left;
        // The track is centered vertically on the thumb with a thickness of cornerRadius; for
        // example, thumbTop 40, thumbHeight 26 and cornerRadius 12 give a track from 47 to 59.
        trackRect.top = thumbTop + (thumbHeight - cornerRadius) / 2;
        trackRect.bottom = trackRect.top + cornerRadius;
        //渐变色
        gradient = new LinearGradient(0, 0, dw, 0, gradientColors, null, Shader.TileMode.CLAMP);
        //显示范围进度总长度
        trackLength = trackRect.width();
    }


    public void setValue(int temp) {
        currentValue = temp;
        // The value is stored as given, while the ratio is clamped; for example, 10 on a -20..45
        // range gives 30 / 65 ≈ 0.46. No listener is notified.
        progressRatio = (Float.valueOf(temp) - minValue) / totalProgress;
        progressRatio = progressRatio < 0 ? 0 : progressRatio;//结尾滑到边缘粗略位置取极值
        progressRatio = progressRatio > 1 ? 1 : progressRatio;
        invalidate();
    }

    public int getTemp() {
        return currentValue;
    }

    /**
     * 温度拖动监听
     */
    public interface OnProgressChangeListener {
        /**
         * 温度改变监听
         *
         * @param temp 进度值
         */
        void onProgressChanged(int temp);
        /**
         * 开始拖动监听
         */
        void onStartDrag();
        /**
         * 停止拖动监听
         */
        void onStopDrag(int temp);
    }

    /**
     * 温度拖动监听
     *
     * @param listener 监听目标
     */
    public void setOnSeekBarChangeListener(OnProgressChangeListener listener) {
        changeListener = listener;
    }

    /**
     * dp→px
     *
     * @param dpValue dp值
     * @return px值
     */
    public int dpToPx(float dpValue) {
        // Scales by the pixel size of the dp_1 dimension and truncates; for example, if dp_1
        // resolves to 2.75 px, 26 dp becomes 71 px.
        return (int) (dpValue * getResources().getDimension(R.dimen.dp_1));
    }

}
