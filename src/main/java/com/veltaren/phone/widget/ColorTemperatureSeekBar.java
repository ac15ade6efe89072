/*
 * A horizontal colour-temperature slider with optional icons at both ends, a gradient track, a
 * round thumb and a "<value>K" label above it on an optional background drawable. The value is
 * kept three ways that move together: progress as a 0–1 fraction, percent as a whole number of 100
 * K steps, and colorTemp in kelvin. Touches and setColorTemp set progress, updatePercent and
 * computeColorTemp derive the rest, and onDraw places the thumb from percent. onMeasure lays out
 * the icons, track and gradient and has to run before trackWidth is usable. While setOpenState is
 * false, only a plain track is drawn and touches change nothing.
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
import android.view.ViewParent;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

public class ColorTemperatureSeekBar extends View {
    private LinearGradient trackGradient;
    private RectF trackRect;
    private Paint textPaint;
    private Paint circlePaint;

    private Drawable leftIcon;
    private Drawable rightIcon;
    private Drawable thumbLabel;

    private float thumbSize;
    private float contentHeight;
    private float labelTextSize;
    private float leftPadding;
    private float rightPadding;
    private float labelMargin;
    private float trackRadius;
    private float labelOffset;

    private float thumbStroke;
    private int trackTop;
    private int textHeight;
    private float thumbCenterX;
    private int touchSlop;

    private int iconSize;
    private int thumbPadding;

    private boolean touchOnThumb = false;
    private boolean pendingStartTracking;
    private boolean hasMoved;
    private float touchDownX, touchDownY;
    private float dragStartProgress;
    private long lastTouchTime;

    private float progress;
    private String labelText = null;
    private float trackWidth;

    /**
     * A new array takes effect only at the next measure, where the shader is rebuilt.
     */
    private int[] gradientColors = new int[]{-8566, -1706501};

    private int minValue = 2700;
    private int maxValue = 6200;
    /**
     * Number of 100 K steps between minValue and maxValue: 35.0 for the default range 2700 to
     * 6200.
     */
    private float kelvinPerPercent;
    private boolean isOpen = false;
    private ColorTempChangeListener listener;
    private int percent;
    private int colorTemp;

    public ColorTemperatureSeekBar(Context context) {
        this(context, null);
    }

    public ColorTemperatureSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTemperatureSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = null;

        // Without attrs, the sizes, paddings and offsets below stay 0 and all three drawables stay
        // null. With attrs, each missing entry falls back to the dp default passed with its index.
        if (attrs != null) {
            ta = getContext().obtainStyledAttributes(
                    attrs,
                    R.styleable.ColorTemperatureSeekBar
            );
        }

        if (ta != null) {
            thumbSize = ta.getDimension(
                    7,
                    dpToPx(26)
            );

            contentHeight = ta.getDimension(
                    6,
                    dpToPx(26)
            );

            labelTextSize = ta.getDimension(
                    5,
                    dpToPx(12)
            );

            leftPadding = ta.getDimension(
                    1,
                    dpToPx(10)
            );

            rightPadding = ta.getDimension(
                    10,
                    dpToPx(10)
            );

            leftIcon = ta.getDrawable(
                    0
            );

            rightIcon = ta.getDrawable(
                    9
            );

            thumbLabel = ta.getDrawable(
                    2
            );

            labelOffset = ta.getDimension(
                    4,
                    dpToPx(8)
            );

            labelMargin = ta.getDimension(
                    3,
                    dpToPx(0)
            );

            trackRadius = ta.getDimension(
                    8,
                    dpToPx(8)
            );
        }

        thumbStroke = dpToPx(2);
        touchSlop = ViewConfiguration
                .get(context)
                .getScaledTouchSlop();
        trackRect = new RectF();

        iconSize = getResources().getDimensionPixelSize(R.dimen.dp_26);
        thumbPadding = getResources().getDimensionPixelSize(R.dimen.dp_5);

        // kelvinPerPercent has to be set before any touch or setColorTemp, since percent is
        // derived from it.
        getTotalProgress();
        initPaints();
    }

    /**
     * trackTop, the height kept above the track for the label, is the label drawable's intrinsic
     * height if there is one, otherwise the font height at the paint's size at construction, plus
     * labelMargin in both cases.
     */
    private void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);

        // Without a label drawable the track sits below the label text height
        if (thumbLabel == null) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            textHeight = (int) (fm.bottom - fm.top);
            trackTop = (int) (textHeight + labelMargin);
        } else {
            trackTop = (int) (thumbLabel.getIntrinsicHeight() + labelMargin);
        }
    }

    /**
     * Recomputes the step count, e.g. 2700 to 6500 gives 38.0, but leaves progress and colorTemp
     * unchanged until the next touch or setColorTemp.
     */
    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
        getTotalProgress();
    }

    private void getTotalProgress() {
        kelvinPerPercent = (float) (maxValue - minValue) / 100;
    }

    public void setGradientColors(int[] colors) {
        this.gradientColors = colors;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchTime = System.currentTimeMillis();
                pendingStartTracking = true;

                touchDownX = event.getX();
                touchDownY = event.getY();
                // Returning false for a press above the track band means this view gets no further
                // events of that gesture.
                if (event.getY() < trackTop) {
                    return false;
                }
                // touchOnThumb ends up false only when the press lies within half a thumb width of
                // thumbCenterX. ACTION_MOVE drags only in that case, so a drag that starts
                // elsewhere moves nothing.
                if (touchDownX < thumbCenterX - thumbSize / 2f || touchDownX > thumbCenterX + thumbSize / 2f) {
                    touchOnThumb = true;
                } else {
                    touchOnThumb = false;
                }

                // The thumb's pixel position along the track at the press; the horizontal move
                // distance is added to it.
                dragStartProgress = progress * trackWidth;
                hasMoved = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!isOpen) {
                    return true;
                }
                float dx = event.getX() - touchDownX;

                if (!touchOnThumb) {
                    // onStartTrackingTouch fires once per gesture, on the first move that actually
                    // drags.
                    if (pendingStartTracking) {
                        pendingStartTracking = false;
                        if (listener != null) {
                            listener.onStartTrackingTouch();
                        }
                    }
                    ViewParent parent = getParent();
                    // Keeps a scrolling parent from taking over once a drag is under way;
                    // ACTION_UP releases this again.
                    parent.requestDisallowInterceptTouchEvent(true);
                    Log.i("alexk", "Math.abs(distance) > mScaledTouchSlop:" + Math.abs(dx) + ">=" + touchSlop);
                    hasMoved = true;
                    // Example: with trackWidth 300 px and progress 0.5 the base is 150, and a 60
                    // px move right gives 210 / 300 = 0.7, percent ceil(0.7 × 35) = 25, and 5200 K
                    // with the default range. Below 0 clamps to 0, and 0.995 or more snaps to 1.
                    progress = (dragStartProgress + dx) / trackWidth;
                    progress = progress < 0 ? 0f : progress;
                    progress = progress >= 0.995 ? 1f : progress;
                    Log.i("alexk", "progress" + progress);

                    updatePercent();
                    computeColorTemp();
                    invalidate();

                    if (listener != null) {
                        listener.onProgressChanged(colorTemp);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (!isOpen) {
                    return true;
                }
                float upX = event.getX();
                float upY = event.getY();
                // 计算两点之间的直线距离
                float distance = (float) Math.sqrt(Math.pow(Math.abs(upX - touchDownX), 2) + Math.pow(Math.abs(upY - touchDownY), 2));
                // Within 2dp of the down point counts as a tap, and the thumb centre jumps to the
                // tapped x.
                if (distance <= dpToPx(2)) {
                    // The inverse of the thumb placement in onDraw: subtracting the thumb's start
                    // x and half a thumb maps the tapped x to the fraction that puts the thumb
                    // centre there.
                    progress = (event.getX() - (iconSize + leftPadding - thumbPadding) - thumbSize / 2f) / trackWidth;
                    progress = progress < 0 ? 0f : progress;
                    progress = progress >= 0.995 ? 1f : progress;
                    Log.i("alexk", "progress" + progress);
                    updatePercent();
                    computeColorTemp();
                    invalidate();
                }
                getParent().requestDisallowInterceptTouchEvent(false);

                // When a listener is set, the click sound and onStopTrackingTouch go out on every
                // lift while open, even if the value did not change.
                if (listener != null) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    listener.onStopTrackingTouch(colorTemp);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Adds whole 100 K steps to minValue and clamps to the range: percent 0 gives 2700 K and
     * percent 35 gives 6200 K with the defaults.
     */
    private void computeColorTemp() {
        colorTemp = (int) (percent * 100 + minValue);
        colorTemp = colorTemp < minValue ? minValue : colorTemp;
        colorTemp = colorTemp > maxValue ? maxValue : colorTemp;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (leftIcon != null) {
            leftIcon.draw(canvas);
        }

        if (rightIcon != null) {
            rightIcon.draw(canvas);
        }

        if (isOpen) {
            // textPaint paints both the track and the label, so the gradient is attached only for
            // the track and removed before any text.
            textPaint.setShader(trackGradient);
            canvas.drawRoundRect(trackRect, trackRadius, trackRadius, textPaint);
            textPaint.setShader(null);

            // Mirrors the tap formula in ACTION_UP. The thumb's left edge starts thumbPadding
            // before the track and travels trackWidth as percent / kelvinPerPercent goes from 0 to
            // 1. The result is also what onTouchEvent tests the next press against.
            thumbCenterX = iconSize + leftPadding - thumbPadding + (trackWidth * (percent / kelvinPerPercent)) + thumbSize / 2f;
            circlePaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor4));
            // A theme-coloured disc with a white disc thumbStroke smaller drawn on top leaves a
            // ring thumbStroke / 2 wide, centred vertically on the track.
            canvas.drawCircle(
                    thumbCenterX,
                    trackRect.top + trackRadius / 2f,
                    thumbSize / 2f,
                    circlePaint
            );
            circlePaint.setColor(Color.WHITE);
            canvas.drawCircle(
                    thumbCenterX,
                    trackRect.top + trackRadius / 2f,
                    (thumbSize - thumbStroke) / 2f,
                    circlePaint
            );

            if (thumbLabel != null) {
                // The label background is centred on the thumb and pinned to the top of the view.
                int progressTextBgLeft = (int) (thumbCenterX - thumbLabel.getIntrinsicWidth() / 2);
                int progressTextBgRight = (int) (thumbCenterX + thumbLabel.getIntrinsicWidth() / 2);
                thumbLabel.setBounds(
                        progressTextBgLeft,
                        0,
                        progressTextBgRight,
                        thumbLabel.getIntrinsicHeight()
                );
            }

            // Nothing is labelled while colorTemp is still 0, i.e. before any setColorTemp or
            // drag.
            if (colorTemp != 0) {
                if (thumbLabel != null) {
                    thumbLabel.draw(canvas);
                }
                labelText = colorTemp + "K";
                textPaint.setTextSize(labelTextSize);
                int textX_center = (int) (thumbCenterX - textPaint.measureText(labelText) / 2);
                textPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6));
                // A baseline at minus the font top plus labelOffset puts the top of the text
                // labelOffset below the view's top.
                canvas.drawText(labelText, textX_center, -textPaint.getFontMetrics().top + labelOffset, textPaint);
            }
        } else {
            textPaint.setShader(null);
            textPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor10));
            canvas.drawRoundRect(trackRect, trackRadius, trackRadius, textPaint);
        }
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int dx = getMeasuredWidth();
        if (leftIcon != null) {
            int iconTop = (int) (trackTop + (contentHeight - iconSize) / 2);
            leftIcon.setBounds(0, iconTop, iconSize, iconTop + iconSize);
        }
        if (rightIcon != null) {
            int iconTop = (int) (trackTop + (contentHeight - iconSize) / 2);
            rightIcon.setBounds(dx - iconSize, iconTop, dx, iconTop + iconSize);
        }

        super.setMeasuredDimension(dx, (int) (trackTop + contentHeight));
        trackRect.left = iconSize + leftPadding;
        trackRect.right = dx - iconSize - rightPadding;
        trackRect.top = trackTop + (contentHeight - trackRadius) / 2;
        trackRect.bottom = trackRect.top + trackRadius;

        trackGradient = new LinearGradient(
                0, 0, dx, 0,
                gradientColors,
                null,
                Shader.TileMode.CLAMP
        );
        // The thumb's width, less thumbPadding on each side, is left out of its travel, so at
        // progress 1 its right edge ends thumbPadding past the track's right end.
        trackWidth = trackRect.right - trackRect.left - (thumbSize - (thumbPadding * 2));
    }

    /**
     * colorTemp keeps the given value as is, while progress is derived from it and clamped to 0–1.
     * Example: 4450 with the defaults gives progress 0.5 and percent ceil(17.5) = 18, so the thumb
     * sits at 18/35 of its travel.
     */
    public void setColorTemp(int temp) {
        this.colorTemp = temp;
        progress = (Float.valueOf(temp) - minValue) / (maxValue - minValue);
        progress = progress < 0 ? 0f : progress;
        progress = progress > 1 ? 1f : progress;
        updatePercent();
        invalidate();
    }

    private void updatePercent() {
        // Rounds up, so any progress past a step boundary counts as the next 100 K step.
        percent = (int) Math.ceil(progress * kelvinPerPercent);
    }

    public int getColorTemp() {
        return colorTemp;
    }

    public void setOpenState(boolean state) {
        // Calling with the current state skips the redraw.
        if (isOpen == state) return;
        isOpen = state;
        invalidate();
    }

    public void setOnSeekBarChangeListener(ColorTempChangeListener listener) {
        this.listener = listener;
    }

    public interface ColorTempChangeListener {
        void onProgressChanged(int colorTemp);

        void onStartTrackingTouch();

        void onStopTrackingTouch(int colorTemp);
    }

    public int dpToPx(float dp) {
        // Multiplies by the dp_1 dimension resource and truncates, e.g. 2 dp with a dp_1 of 2.75
        // px gives 5 px.
        return (int) (dp * getResources().getDimension(R.dimen.dp_1));
    }
}
