/*
 * Draws a horizontal slider that maps a 0–1 position ratio onto an integer between minValue and
 * maxValue. It shows a rounded track with tick marks, a filled progress part, an outlined thumb,
 * the current value above the thumb and both bounds below. The constructor reads attributes, and
 * initPaints sizes the upper band, the lower band and the horizontal inset textHalfWidth;
 * onMeasure turns these into the height, trackRect and trackWidth. onTouchEvent sets progressRatio
 * from drags or taps, derives currentValue and notifies the listener, while setValue converts the
 * other way. onDraw recomputes thumbX on each pass and touch hit-testing uses that drawn position,
 * so measure and draw must come before touches.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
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

public class MySeekBar extends View {

    private Path progressPath;
    /**
     * Each writer keeps it between 0 and 1, and in the touch paths values of 0.995 or more snap to
     * exactly 1.
     */
    private float progressRatio;//拖动点占总长度比例
    private float trackCornerRadius;//轨道圆角半径
    private int trackColor;//轨道背景颜色
    private int progressColor;//进度条颜色
    private Drawable thumbDrawable;//拖动点的drawable,优先使用该属性，如没有此属性，则使用progressTextColor和progressTextSize
    private float progressTextSize;//进度信息字体大小
    private int progressTextColor;//进度信息字体颜色
    private int minValue;//最小调节温度
    private int maxValue;//最大调节温度
    private String unitSuffix;//调节温度单位
    private float scaleTextSize;//标记字体大小
    private int scaleTextColor;//标记字体颜色
    private float progressTextOffset;//进度文本相较于控件顶部的偏移
    private float thumbTextOffset;//控制拖动点、拖动点文本和上方进度文本间的距离
    private float scaleOffset;//进度条和下方标记的距离
    private float lineStrokeWidth;//拖动点边框宽度
    private int progressTextHeight;//进度文本高度
    private int scaleTextHeight;//标记文本高度
    private int thumbAreaHeight;//控件上半部分，包括拖动点和其文本、进度文本
    private int labelAreaHeight;//控件下半部分，标记文本

    private float thumbSize;//拖动点宽
    private float thumbHeight;//拖动点高
    private Paint thumbPaint;
    private RectF thumbRect;
    /**
     * onTouchEvent hit-tests a press against the value from the last onDraw.
     */
    private float thumbX;//当前拖动点x坐标（中心）

    private Paint textPaint;


    /**
     * Half the widest value label, or half the thumb drawable's width; used as the track's left
     * and right inset so text centred on the thumb at either end stays inside the view.
     */
    private float textHalfWidth;
    /**
     * maxValue minus minValue as a float: the divisor in setValue and the multiplier in
     * updateCurrentValue.
     */
    private float valueRange;


    private boolean dragging;
    /**
     * True when ACTION_DOWN landed outside the thumb's padded hit box; the moves of that gesture
     * are then ignored.
     */
    private boolean touchOutside;
    private long touchDownTime;
    /**
     * ACTION_MOVE measures horizontal travel from touchDownX, and ACTION_UP measures straight-line
     * travel from both coordinates to detect a tap.
     */
    private float touchDownX;

    private float touchDownY;

    /**
     * Extra pixels added to the left and right of the thumb, and below it, when hit-testing a
     * press.
     */
    private int thumbTouchPadding;

    private Paint trackPaint;
    private RectF trackRect;
    private float dragStartOffset;//按下时拖动点相对轨道起点的距离
    /**
     * Set only in onMeasure; the touch code divides by it.
     */
    private float trackWidth;
    private int tickWidth;
    private int tickCount;
    private RectF tickRect;
    /**
     * Set on each press and cleared on the first accepted move, so onStartTrackingTouch fires once
     * per drag.
     */
    private boolean touchPending;
    private int touchSlop;

    /**
     * Last value from a touch, setValue or onDraw; returned by getTemp and drawn above the thumb.
     */
    private int currentValue;

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private String progressText=null;//当前进度文本，从ratio获得


    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //读取自定义属性值
        TypedArray ty = null;
        // Without attrs no TypedArray is read, and the attribute-backed fields keep Java's default
        // zero or null.
        if (attrs != null) {
            ty = getContext().obtainStyledAttributes(attrs, R.styleable.MySeekBar);
        }
        // Entries are read by position within R.styleable.MySeekBar. dp defaults go through
        // dpToPx, and the two text colors fall back to theme colors from AppApplication.
        if (ty != null) {
            thumbSize = ty.getDimension(12, dpToPx(26));
            thumbHeight = ty.getDimension(11, dpToPx(26));
            trackCornerRadius = ty.getDimension(14, dpToPx(12));
            trackColor = ty.getColor(13, 0);
            progressColor = ty.getColor(5, 0);
            progressTextSize = ty.getDimension(10, dpToPx(12));
            progressTextColor = ty.getColor(8, AppApplication.getInstance().getThemeColor(R.attr.textColor4));
            thumbDrawable = ty.getDrawable(6);
            minValue = ty.getInt(4, -20);
            maxValue = ty.getInt(3, 45);
            unitSuffix = ty.getString(15);
            // 设置默认值
            scaleTextSize = ty.getDimension(2, dpToPx(10));
            scaleTextColor = ty.getColor(0, AppApplication.getInstance().getThemeColor(R.attr.textColor2));
            progressTextOffset = ty.getDimension(9, dpToPx(11));
            thumbTextOffset = ty.getDimension(7, dpToPx(8));
            scaleOffset = ty.getDimension(1, dpToPx(4));
        }
        lineStrokeWidth = dpToPx(4);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        trackRect = new RectF();
        tickRect = new RectF();

        lineStrokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_2);
        thumbTouchPadding = getResources().getDimensionPixelSize(R.dimen.dp_10);

        tickCount = 9; // 9等分意味着8个标记
        tickWidth = getResources().getDimensionPixelSize(R.dimen.dp_1); // 标记宽度

        // valueRange must exist before setValue or a touch converts between a ratio and a value.
        getTotalProgress();
        // Runs after the attributes are read because it measures strings built from
        // progressTextSize, minValue, maxValue and unitSuffix.
        initPaints();
    }


    //初始化画笔及各区域尺寸
    private void initPaints() {


        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);


        thumbPaint = new Paint();
        thumbPaint.setStrokeWidth(lineStrokeWidth);
        thumbPaint.setAntiAlias(true);
        // A drawable with zero intrinsic width or height counts as absent. The upper band is then
        // the progress text height plus thumbTextOffset, and the inset is half the wider bound
        // label; with -20 and 45, whichever of "-20"+suffix and "45"+suffix measures wider sets
        // it.
        if (thumbDrawable == null || thumbDrawable.getIntrinsicWidth() == 0 || thumbDrawable.getIntrinsicHeight() == 0) {
            textPaint.setTextSize(progressTextSize);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            progressTextHeight = (int) (fm.bottom - fm.top);
            thumbAreaHeight = (int) (progressTextHeight + thumbTextOffset);
            int maxWidth = (int) (Math.max(textPaint.measureText(minValue + unitSuffix), textPaint.measureText(maxValue + unitSuffix)));
            textHalfWidth = (float) maxWidth / 2;
        } else {

            // With a drawable, its intrinsic height sets the upper band and its intrinsic width
            // sets the inset.
            thumbAreaHeight = (int) (thumbDrawable.getIntrinsicHeight() + thumbTextOffset);
            textHalfWidth = (float) thumbDrawable.getIntrinsicWidth() / 2;
        }

        // onDraw sets the text size again before each use, so the size left on the paint here does
        // not carry over.
        textPaint.setTextSize(scaleTextSize);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        scaleTextHeight = (int) (fm.bottom - fm.top);
        labelAreaHeight = (int) (scaleTextHeight + scaleOffset);

        thumbRect = new RectF();

        progressPath = new Path();
    }

    /**
     * Only the bounds and valueRange change; progressRatio, currentValue and textHalfWidth keep
     * their values, and no redraw is requested.
     */
    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        getTotalProgress();
    }

    //总进度
    private void getTotalProgress() {
        valueRange = (maxValue - minValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it consumes none of the gesture.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                touchPending = true;
                touchDownX = event.getX();
                touchDownY = event.getY();
                // Horizontally the hit box is thumbX ± (thumbSize/2 + padding); e.g. thumbX 100,
                // thumbSize 52 and padding 20 accept x from 54 to 146. Vertically it runs from
                // thumbAreaHeight down to the thumb bottom plus twice the padding, because the
                // padding is both subtracted from y and added to the bound.
                if (touchDownX < (thumbX - thumbSize / 2 - thumbTouchPadding) || touchDownX > (thumbX + thumbSize / 2 + thumbTouchPadding)|| event.getY() < thumbAreaHeight||event.getY()-thumbTouchPadding>thumbAreaHeight + thumbHeight+thumbTouchPadding) {
                    // 点击位置不在小方框内
                    touchOutside = true;
                } else {
                    // 表示点击位置处于小方框
                    touchOutside = false;
                }
                // Dragging is relative: the thumb's pixel offset along the track is saved, and
                // each move adds its horizontal travel to it.
                dragStartOffset = progressRatio * trackWidth;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float touchMoveX = event.getX();
                float disMove = touchMoveX - touchDownX;
                // Returning true keeps the gesture coming, so ACTION_UP can still treat it as a
                // tap.
                if (touchOutside) {
                    return true;
                }
                if (touchPending) {
                    touchPending = false;//false代表触摸事件已开始
                    if (changeListener != null) {
                        changeListener.onStartTrackingTouch();
                    }
                }

                // Stops ancestor views from taking the gesture once a drag has begun; the request
                // is released on ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);

                Log.i("devuser","Math.abs(distance) > mScaledTouchSlop:"+Math.abs(disMove)+">="+touchSlop);

                dragging = true;
                //处理进度超出边界
                progressRatio = (dragStartOffset + disMove) / trackWidth;
                progressRatio = (progressRatio < 0) ? 0 : progressRatio;

                // This snap also caps the top: any ratio from 0.995 upward, such as 1.3 after
                // dragging past the end, becomes exactly 1.
                progressRatio = progressRatio >= 0.995 ? 1 : progressRatio;
                Log.i("devuser","progress"+progressRatio);
                updateCurrentValue();



                invalidate();
                if (changeListener != null) {
                    //这里移动回调
                    changeListener.onProgressChanged(currentValue);
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                // Straight-line distance from press to release; anything up to 2 dp counts as a
                // tap, wherever it landed.
                float disToPressDown =(float) Math.sqrt(Math.pow(Math.abs(upX - touchDownX),2) + Math.pow(Math.abs(upY-touchDownY),2));
                if (disToPressDown <= dpToPx(2)) { // 允许一定的误差
                    // 直接跳转到指定位置
                    progressRatio = (event.getX() - textHalfWidth) / trackWidth;
                    progressRatio = (progressRatio < 0) ? 0 : progressRatio;

                    progressRatio = progressRatio >= 0.995 ? 1 : progressRatio;
                    Log.i("devuser","progress"+progressRatio);
                    updateCurrentValue();
                    invalidate();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                // The click sound and onStopTrackingTouch come on each release when a listener is
                // set, including presses outside the thumb that did not move.
                if (changeListener != null) {
                    // 结束回调
                    this.playSoundEffect(SoundEffectConstants.CLICK);
                    changeListener.onStopTrackingTouch(currentValue);
                }
                break;
        }
        return true;
    }

    /**
     * Rounds the ratio times the range, adds minValue, then clamps to the bounds; e.g. ratio 0.5,
     * range 65 and min -20 give round(32.5) = 33, so the value is 13.
     */
    private void updateCurrentValue() {
        currentValue=Math.round(progressRatio * valueRange)+minValue;
        currentValue=(currentValue<minValue)?minValue:currentValue;
        currentValue=(currentValue>maxValue)?maxValue:currentValue;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        trackPaint.setColor(trackColor);
        canvas.drawRoundRect(trackRect, trackCornerRadius, trackCornerRadius, trackPaint);

        trackPaint.setColor(Color.WHITE); // 标记颜色

        // The track is split into tickCount equal segments, with a tick at each inner boundary and
        // the tick's right edge on that boundary; a width of 900 gives ticks ending at 100, 200 …
        // 800 from the track's left.
        float segmentWidth = trackRect.width() / tickCount;
        for (int i = 1; i < tickCount; i++) {
            // 绘制标记
            tickRect.left = trackRect.left + i * segmentWidth - tickWidth;
            tickRect.right = tickRect.left + tickWidth;
            canvas.drawRect(tickRect, trackPaint);
        }

        // Track inset plus the ratio's share of the track width gives the thumb centre in view
        // pixels.
        thumbX = textHalfWidth + trackWidth * progressRatio;

        trackPaint.setColor(progressColor);
        float halfTrackRadius = trackCornerRadius / 2.0f;

        progressPath.reset();
        // Radii as x/y pairs for the top-left, top-right, bottom-right and bottom-left corners:
        // the left corners round like the track, and the right ones are square so the fill ends
        // flat at the thumb centre.
        float[] corners0 = new float[]{trackCornerRadius, trackCornerRadius, 0, 0, 0, 0, trackCornerRadius, trackCornerRadius};
        progressPath.addRoundRect(trackRect.left, trackRect.top, thumbX, trackRect.bottom, corners0, Path.Direction.CW);
        canvas.drawPath(progressPath, trackPaint);

        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);

        // Inset by half the stroke width so the outline drawn next stays within thumbSize
        // horizontally.
        thumbRect.left = thumbX - thumbSize / 2 + lineStrokeWidth / 2;
        thumbRect.top = thumbAreaHeight + lineStrokeWidth / 2;
        thumbRect.right = thumbX + thumbSize / 2 - lineStrokeWidth / 2;
        thumbRect.bottom = thumbRect.top + thumbHeight - lineStrokeWidth / 2;

        canvas.drawRoundRect(thumbRect, thumbSize, thumbSize, thumbPaint);

        // The same rect is drawn twice, first as a white fill and then as a theme-colored stroke
        // that forms the outline.
        thumbPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        thumbPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(thumbRect, thumbSize, thumbSize, thumbPaint);

        if (thumbDrawable != null) {
            int thumbDrawableLeft = (int) (thumbX - thumbDrawable.getIntrinsicWidth() / 2);
            int thumbDrawableRight = (int) (thumbX + thumbDrawable.getIntrinsicWidth() / 2);
            // The drawable sits at the top of the view at its intrinsic size, centred on thumbX.
            thumbDrawable.setBounds(thumbDrawableLeft, 0, thumbDrawableRight, thumbDrawable.getIntrinsicHeight());
        }

        currentValue = currentValue != 0 ? currentValue : minValue;
        if (thumbDrawable != null) {
            this.thumbDrawable.draw(canvas);
        }

        progressText = currentValue + unitSuffix;
        textPaint.setTextSize(progressTextSize);
        textPaint.setColor(progressTextColor);
        int textX = (int) (thumbX - textPaint.measureText(progressText) / 2);
        // The baseline sits one ascent below progressTextOffset, so the top of the text falls at
        // about that offset from the view top.
        float textY = -textPaint.getFontMetrics().ascent + progressTextOffset;
        canvas.drawText(progressText, textX, textY, textPaint);

        // 绘制标记文本
        textPaint.setTextSize(scaleTextSize);
        textPaint.setColor(scaleTextColor);

        // 左侧文本（最小值）
        String leftMinText = minValue + unitSuffix;
        // The min label starts at the track's left edge, with its baseline one descent above the
        // bottom so descenders stay inside the view.
        canvas.drawText(leftMinText, textHalfWidth, getHeight() - textPaint.getFontMetrics().descent, textPaint);

        // 右侧文本（最大值）
        String rightMaxText = maxValue + unitSuffix;
        // Right-aligned so the max label ends at the track's right edge.
        canvas.drawText(rightMaxText, getWidth() - textPaint.measureText(rightMaxText) - textHalfWidth, getHeight() - textPaint.getFontMetrics().descent, textPaint);

    }


    /**
     * Width comes from the parent's spec through super. Height is always the upper band plus the
     * thumb height plus the label band, whatever the height spec asks.
     */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = (int) (thumbAreaHeight + thumbHeight + labelAreaHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);

        trackRect.left = textHalfWidth;
        trackRect.right = measuredWidth - trackRect.left;
        // The track is trackCornerRadius thick and centred on the thumb's height; e.g. thumbHeight
        // 52 and radius 24 put its top 14 px below the upper band.
        trackRect.top = thumbAreaHeight + (thumbHeight - trackCornerRadius) / 2;
        trackRect.bottom = trackRect.top + trackCornerRadius;

        tickRect.top = trackRect.top; // 纵向位置
        tickRect.bottom = trackRect.bottom; // 纵向位置

        // Ratios and thumb positions follow the last measured width.
        trackWidth = trackRect.width();
    }

    /**
     * Stores the value as given, even when it is out of range, and clamps only the ratio; e.g. 10
     * with min -20 and range 65 gives 30 / 65 ≈ 0.46. No listener is called.
     */
    public void setValue(int value) {
        this.currentValue = value;
        progressRatio = (Float.valueOf(value) - minValue) / valueRange;
        progressRatio = (progressRatio < 0) ? 0 : progressRatio;
        progressRatio = (progressRatio > 1) ? 1 : progressRatio;

        invalidate();
    }
    public int getTemp(){
        return currentValue;
    }

    /**
     * onStartTrackingTouch fires on the first move of a drag that began on the thumb,
     * onProgressChanged on each such move, and onStopTrackingTouch on every release.
     */
    public interface SeekBarChangeListener {
        void onStartTrackingTouch();

        void onProgressChanged(int temp);

        void onStopTrackingTouch(int temp);
    }

    private SeekBarChangeListener changeListener;

    public void setOnSeekBarChangeListener(SeekBarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Multiplies by the pixel size of the dp_1 dimension resource and truncates toward zero.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getResources().getDimension(R.dimen.dp_1));
    }
}
