/*
 * Draws a vertical roller-shutter slider whose filled body slides up and down with progress, and
 * edits that progress by drag or tap. onMeasure derives the track, shutter and thumb geometry that
 * onDraw and the touch code then read. onDraw shifts the shutter up by a scroll offset that grows
 * as progress falls, and prints 100 minus progress as a percentage, or a not-set label. A
 * touch-down starts a drag only if it lands on the visible shutter. Dragging shifts progress from
 * the value saved at touch-down, while a short tap jumps to the tapped height with snapping near
 * both ends.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

/**
 * @desc : 卷帘窗滑杆
 */
public class RollerShutterSeek extends View {
    public final int minValue;
    //进度
    public int max = 100;
    /**
     * Kept within 0..max by clampProgress; the label shows the complement, so 30 is drawn as
     * "70%".
     */
    public int progress = 0;
    //控件边界
    public Rect bounds;
    private int paddingTop;
    private int paddingBottom;
    //滑块和进度条之间高度
    private int sliderGap;
    //内部小滑块
    private RectF thumbRect;
    /**
     * Thumb is a thin rounded bar thumbWidth wide and thumbRadius tall, lifted thumbInset above
     * the shutter bottom.
     */
    private int thumbWidth;
    private int thumbRadius;
    private int thumbInset;
    //外部轮廓
    private Path path;
    // 绘制 Path 的矩形
    private RectF trackRect;
    //左右padding
    private int sideMargin;
    /**
     * Each of the five shutter stripes is stripeHeight tall, with stripeGap between consecutive
     * stripes.
     */
    private int stripeHeight;
    private int stripeGap;
    /**
     * Pixel travel of the shutter, set in onMeasure; one full trackLength of finger movement
     * equals max progress.
     */
    public int trackLength;

    /**
     * Radius of the rounded top corners of the cap drawn over the shutter's top.
     */
    private float topCornerRadius;
    //下圆角半径
    private float cornerRadius;
    //轨迹滚动偏移量
    private float scrollOffset;
    //绘制
    private Paint textPaint;
    //文本大小
    private float textSize;
    //文本颜色
    private int textColor;
    //背景颜色
    private int bgColor;
    //顶部填充颜色
    private int shapeColor;

    // 画笔
    private Paint paint;

    /**
     * True when the touch-down point lies on the currently visible shutter area.
     */
    private boolean pressInside;
    /**
     * Set by the posted check after touch-down; only while true do move events change progress.
     */
    private boolean touchActive;
    /**
     * When true, onDraw shows the not-set string instead of a percentage; any drag, tap or
     * setProgress clears it.
     */
    private boolean notSet;

    /**
     * Maximum finger travel in pixels for a down/up pair to count as a tap.
     */
    public int clickSlop;

    /**
     * Snapshot of position and progress at touch-down, used as the base for drags and the tap
     * distance.
     */
    public TouchState touchState;

    public ProgressListener changeListener;

    public RollerShutterSeek(Context context) {
        this(context, null);
    }

    public RollerShutterSeek(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollerShutterSeek(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains here, so attributes and touchState are always initialised
     * before measuring.
     */
    public RollerShutterSeek(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        minValue = 0;
        touchState = new TouchState();
        initAttributes(context, attrs);
    }

    /**
     * Converts all sizes from dp through dpToPx and reads colours from the app theme at
     * construction time.
     */
    public void initAttributes(Context context, AttributeSet attrs) {
        textColor = AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6);
        bgColor = AppApplication.getInstance().getThemeColor(R.attr.deviceSolidBgColor);
        shapeColor = AppApplication.getInstance().getThemeColor(R.attr.shapeSolidColor);
        textSize = dpToPx(16);
        bounds = new Rect();
        paddingTop = dpToPx(30);
        paddingBottom = dpToPx(36);
        sideMargin = dpToPx(12);
        stripeHeight = dpToPx(29);
        stripeGap = dpToPx(8);
        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        path = new Path();
        trackRect = new RectF();
        sliderGap = dpToPx(29);

        topCornerRadius = dpToPx(12);
        cornerRadius = dpToPx(12);
        thumbWidth = dpToPx(36);
        thumbRadius = dpToPx(5);
        thumbInset = dpToPx(6);

        thumbRect = new RectF();
        clickSlop = dpToPx(3);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = width;
        bounds.bottom = height;

        // Height left after top padding, bottom label area and slider gap, e.g. 300 - 36 - 30 - 29
        // = 205 px.
        trackLength = (int) (height - paddingBottom - paddingTop - sliderGap);

        trackRect.left = sideMargin;
        trackRect.top = 0;
        trackRect.right = width - sideMargin;
        trackRect.bottom = height - paddingBottom;

        // Centres the thumb horizontally and places its bottom edge thumbInset above
        // trackRect.bottom.
        thumbRect.left = (width - thumbWidth) / 2f;
        thumbRect.top = trackRect.bottom - thumbInset - thumbRadius;
        thumbRect.right = thumbRect.left + thumbWidth;
        thumbRect.bottom = thumbRect.top + thumbRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        //绘制阴影
        paint.setShadowLayer(dpToPx(12), 0, dpToPx(10), 0x2225334B);
        paint.setColor(bgColor);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);
        paint.clearShadowLayer();
        canvas.save();
        // At progress == max the offset is 0 (shutter fully down); at 0 it equals trackLength,
        // e.g. progress 40 of 100 with trackLength 200 gives 120 px.
        scrollOffset = (1f - getRatio()) * trackLength;
        canvas.translate(0, -scrollOffset);
        float bottom = 0;
        // The shutter's bottom corners round only while it sits within cornerRadius of the track's
        // rounded bottom, e.g. radius 12 and offset 5 give 7; further up they stay square.
        if (scrollOffset <= cornerRadius) {
            bottom = cornerRadius - scrollOffset;
        }
        int count = 5;
        for (int i = 0; i < count; i++) {
            paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
            int top = paddingTop + (stripeHeight + stripeGap) * i;
            canvas.drawRect(sideMargin, top, getWidth() - sideMargin, top + stripeHeight, paint);
            paint.setColor(Color.TRANSPARENT);
            canvas.drawRect(sideMargin, paddingTop + top, getWidth() - sideMargin, paddingTop + top + stripeGap, paint);
        }
        paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        path.reset();
        // Bottom band of the shutter, stripeHeight tall, with quadratic corners of size bottom
        // matching the track's corners.
        path.moveTo(sideMargin, trackRect.bottom - bottom);
        path.quadTo(sideMargin, trackRect.bottom, sideMargin + bottom, trackRect.bottom);
        path.lineTo(trackRect.right - bottom, trackRect.bottom);
        path.quadTo(trackRect.right, trackRect.bottom, trackRect.right, trackRect.bottom - bottom);
        path.lineTo(trackRect.right, trackRect.bottom - stripeHeight);
        path.lineTo(sideMargin, trackRect.bottom - stripeHeight);
        path.lineTo(sideMargin, trackRect.bottom - bottom);
        path.close();
        canvas.drawPath(path, paint);
        paint.setColor(Color.WHITE);
        // Drawn inside the translated canvas so the thumb moves with the shutter's bottom edge.
        canvas.drawRoundRect(thumbRect, thumbRadius, thumbRadius, paint);
        canvas.restore();
        // Drawn after restore, this cap covers the top paddingTop pixels so shutter content
        // scrolled above the track is hidden.
        paint.setColor(shapeColor);
        canvas.drawRect(trackRect.left, 0, trackRect.right, paddingTop, paint);
        paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor5));
        path.reset();
        path.moveTo(sideMargin, topCornerRadius);
        path.quadTo(sideMargin, 0, sideMargin + topCornerRadius, 0);
        path.lineTo(trackRect.right - topCornerRadius, 0);
        path.quadTo(trackRect.right, 0, trackRect.right, topCornerRadius);
        path.lineTo(trackRect.right, paddingTop);
        path.lineTo(sideMargin, paddingTop);
        path.lineTo(sideMargin, topCornerRadius);
        path.close();
        canvas.drawPath(path, paint);
        String string;
        if (notSet) {
            string = getResources().getString(R.string.not_set);
        } else {
            string = 100 - progress + "%";
        }
        textPaint.setTextSize(textSize);
        int x = (int) (getWidth() - textPaint.measureText(string)) / 2;
        textPaint.setColor(textColor);
        // Baseline is lifted by the font's bottom metric so descenders stay inside the view.
        canvas.drawText(string, x, getHeight() - textPaint.getFontMetrics().bottom, textPaint);

    }

    public void setProgress(int progress) {
        this.progress = progress;
        clampProgress();
        notSet = false;
        invalidate();
    }

    public void setNotSet(boolean notSet) {
        this.notSet = notSet;
        progress = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Disabled views still consume the event, so touches do not fall through to views behind.
        if (!isEnabled()) return true;
        final int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(e);
                // Hit-test and drag activation run here; moves before the posted check runs are
                // ignored.
                startLongPressCheck(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Stops parents such as scroll containers from stealing the gesture during an
                // active drag.
                if (touchActive) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    dragProgress(e);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float clickX = e.getX();
                float clickY = e.getY();
                // Cancel shares this path, so a cancelled gesture also reports stop tracking and
                // may count as a tap.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (changeListener != null) {
                    if (touchActive) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        changeListener.onStopTracking(progress);
                    }
                }
                // Straight-line distance between down and up points, compared with clickSlop to
                // detect a tap.
                float clickDistance = (float) Math.sqrt(
                        Math.pow(Math.abs(clickX - touchState.touchX), 2) +
                                Math.pow(Math.abs(clickY - touchState.touchY), 2));
                if (clickDistance <= clickSlop) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    setProgressFromTap(e);
                    invalidate();
                }
                touchActive = false;
                pressInside = false;
                notSet = false;
                break;
        }
        return true;
    }

    private void setProgressFromTap(MotionEvent e) {
        // Finger position measured from the track's top offset; values above it are floored to 0.
        int finger = (int) (e.getY() - paddingTop - sliderGap);
        if (finger < 0) finger = 0;
        int incrementProgress = (int) trackToProgress(finger);
        int newProgress = incrementProgress;
        // Snaps within 5% of either end, e.g. max 100 gives values below 5 to 0 and above 95 to
        // 100; this also caps taps below the track at max, so no clamp is needed.
        if (newProgress < max * 0.05f) newProgress = 0;
        if (newProgress > max * 0.95f) newProgress = max;
        progress = newProgress;
        if (changeListener != null) {
            changeListener.onProgressChanged(newProgress);
            changeListener.onStopTracking(progress);
        }
    }

    private void dragProgress(MotionEvent e) {
        float moveY = e.getY();
        // Relative drag: moving down 50 px with trackLength 200 and max 100 adds 25 to the
        // progress saved at touch-down.
        int progDiff = (int) (moveY - touchState.touchY);
        int incrementProgress = (int) trackToProgress(progDiff);
        progress = touchState.progress + incrementProgress;
        clampProgress();
        if (changeListener != null) changeListener.onProgressChanged(progress);
        notSet = false;
        invalidate();
    }

    private void startLongPressCheck(boolean allowLong) {
        if (allowLong) {
            // Lower bound is the shutter's current bottom edge, so touches on the uncovered track
            // below it do not start a drag.
            pressInside = touchState.touchX >= sideMargin &&
                    touchState.touchX <= getWidth() - sideMargin &&
                    touchState.touchY >= paddingTop &&
                    touchState.touchY <= trackRect.bottom - scrollOffset;
            // Zero delay still defers the check to a later message, after this down event returns.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pressInside) {
                        touchActive = true;
                        if (changeListener != null) changeListener.onTouchHold();
                    } else {
                        touchActive = false;
                    }
                }
            }, 0);
        }
    }

    //计算当前显示百分比
    public float getRatio() {
        // Fraction 0..1 of max, e.g. 25 of 100 gives 0.25; drives the scroll offset.
        return (progress * 1.0f / (max));

    }

    // 计算轨道拖动比例
    public float trackToProgress(int track) {
        // Needs trackLength from onMeasure; pixels scale linearly, e.g. 50 px of a 200 px track
        // with max 100 gives 25.
        return (track * 1.0f / trackLength * max);
    }

    //记录滑杆位置
    public void recordTouchDown(MotionEvent e) {
        touchState.progress = progress;
        touchState.eventTime = e.getEventTime();
        touchState.touchX = e.getX();
        touchState.touchY = e.getY();
    }

    //clampProgress 限制进度范围
    public void clampProgress() {
        // Keeps progress within 0..max after drags and setProgress.
        if (progress >= max) progress = max;
        if (progress <= 0) progress = 0;
    }

    //滑动改变监听
    public interface ProgressListener {
        void onTouchHold();

        void onProgressChanged(int progress);

        void onStopTracking(int progress);
    }

    /**
     * Mutable holder overwritten by each recordTouchDown.
     */
    public class TouchState {
        public float touchX;
        public float touchY;
        public int progress;
        public long eventTime;
    }

    public void setOnChangeListener(ProgressListener changeListener) {
        this.changeListener = changeListener;
    }

    public int dpToPx(float dp) {
        // Scales the one-dp dimension resource and truncates toward zero, e.g. 12 dp at density
        // 2.75 gives 33 px.
        return (int) (getResources().getDimension(R.dimen.dp_1) * dp);
    }
}
