/*
 * Draws a circular seek control (a 288-degree track with tick marks, a shadowed centre disc
 * showing a label, a percentage and an icon, and a knob at the current value) and turns touches
 * into progress and on/off changes. Touches go from onTouchEvent through calculateAngle and
 * updateAngle into currentDegrees, which updateProgress turns into progress and the open flag; the
 * draw then reads progress and isOpen. Drags on the ring report each step through
 * onProgressChanged and the release through onProgressCommitted, while a tap inside the disc
 * toggles isOpen and reports onOpenStateChanged. setProgress and animateProgress change progress
 * from outside without calling the listener.
 */
package com.veltaren.phone.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import com.veltaren.phone.util.BarUtils;

/**
 * 环形seekbar
 */

public class RoundSeekBar extends View {

    private static final int tickCount = 19; // 刻度线数量
    private static final int defaultTickAngle = 36; // 默认刻度起始角度
    private static final int angleOffset = 54; // 角度偏移量，用于调整进度条与刻度的对齐
    private static final int arcStartAngle = 126; // 进度条起始角度
    private static final int arcSweepAngle = 288; // 进度条总角度
    private static final int tickStepAngle = 15; // 刻度间隔角度
    /**
     * The first tick sits 9 degrees past the arc start: ticks are drawn after a 45-degree canvas
     * rotation, which moves the bottom-centre tick to 135 degrees, while the arc starts at 126.
     */
    private static final int tickStartOffset = 9;
    private static final String percentSign = "%";
    
    /**
     * Progress runs 0..100 and maps linearly onto the 288-degree sweep, so one percent is 2.88
     * degrees.
     */
    private final int maxProgress = 100;
    private int progress;
    private int progressLimit = 100;
    /**
     * lastAngle is -1 between gestures, which marks the next move as the start of a drag;
     * currentDegrees is the knob position measured clockwise from the arc start, the value
     * updateProgress converts to progress.
     */
    private double lastAngle = -1,currentDegrees;
    /**
     * Cleared by updateAngle when the finger crosses the arc start, pinning currentDegrees at 0 or
     * 288 until the finger comes back; set true again when a gesture ends.
     */
    private boolean wrapAllowed = true;
    /**
     * arcRadius is recomputed on every draw and also read by isInsideCircle, so touch tests use
     * the size from the last frame.
     */
    private float arcRadius,downX,downY,strokeWidth;
    /**
     * switchPressed, touchOnRing and touchInRange record where ACTION_DOWN landed, so ACTION_UP
     * can choose between a tap on the ring, the end of a drag and a toggle of the centre disc.
     */
    private boolean isOpen = false,switchPressed,touchOnRing,touchInRange;
    private Paint paint;
    private TextPaint textPaint;
    private RectF arcBounds,tickBounds;
    private int knobRadius,knobStrokeWidth,backgroundColor,shadowRadius,titleTextSize,percentTextSize,labelTextSize,
            labelOffset,unitSpacing,tickWidth;
    private LinearGradient progressGradient;
    private String labelText,offText,unitText;
    private Rect drawableBounds;
    private Drawable onIcon,offIcon;

    private OnChangeListener listener;
    private boolean showOffIcon;
    /**
     * True once a drag has started inside the valid angle range; ACTION_UP then commits the value
     * reached.
     */
    private boolean dragging;
    private int labelSpacing;
    /**
     * When true and the control is open at zero progress, the draw shows the not-set text and a
     * knob at the arc start instead of the off text.
     */
    private boolean setActionEnabled;

    public RoundSeekBar(Context context) {
        this(context, null);
    }

    public RoundSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RoundSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        shadowRadius = BarUtils.dp2px(getContext(), 20);
        // The ring stroke width defaults to 20dp, and both flags default to false when the layout
        // sets no value.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundSeekBar);
        // 属性下标：2 进度条宽度，1 显示关闭图标，0 设置动作模式
        strokeWidth = ta.getDimension(2, BarUtils.dp2px(getContext(), 20));
        showOffIcon = ta.getBoolean(1, false);
        setActionEnabled = ta.getBoolean(0, false);
        onIcon = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_curtain_switch_3);
        offIcon = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_curtain_switch_2);
        backgroundColor = AppApplication.getInstance().getThemeColor(R.attr.deviceSolidBgColor);
        ta.recycle();
        arcBounds = new RectF();
        tickBounds = new RectF();

        tickWidth = getResources().getDimensionPixelSize(R.dimen.dp_3);
        knobRadius = getResources().getDimensionPixelSize(R.dimen.dp_14);
        knobStrokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_1);
        titleTextSize = getResources().getDimensionPixelSize(R.dimen.dp_20);
        percentTextSize = getResources().getDimensionPixelSize(R.dimen.dp_32);
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.dp_12);
        unitSpacing = getResources().getDimensionPixelSize(R.dimen.dp_5);
        labelOffset = getResources().getDimensionPixelSize(R.dimen.dp_8);
        drawableBounds = new Rect();
        labelSpacing = getResources().getDimensionPixelSize(R.dimen.dp_10);

        offText = getResources().getString(R.string.switch_off);
        labelText =getResources().getString(R.string.brightness);
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setSetAction(boolean setAction) {
        this.setActionEnabled = setAction;
    }

    /**
     * Measures each side against a 200dp default and uses the smaller result for both, so the
     * measured size is square; the drawing and hit tests treat width and height as equal.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());//默认宽高

        // 获取布局参数中设定的宽和高
        int width = measureSize(widthMeasureSpec, defaultSize);
        int height = measureSize(heightMeasureSpec, defaultSize);

        // 保证宽高一致
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));

    }

    /**
     * EXACTLY takes the given size, AT_MOST caps the 200dp default at the limit, and UNSPECIFIED
     * keeps the default; for example AT_MOST 150dp gives 150dp and AT_MOST 400dp gives 200dp.
     */
    private int measureSize(int measureSpec, int defaultSize) {
        int result = defaultSize;//默认值
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        //以布局文件配置的值为准，忽略padding属性的影响
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }

        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSeekBar(canvas);
    }

    /**
     * Draws in layers: grey track and ticks, then the shadowed disc, then one of three states:
     * progress arc with coloured ticks, knob, label, percentage and on icon; not-set text with a
     * knob at the start; or the off text.
     */
    private void drawSeekBar(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        int side = Math.min(centerX, centerY);

        // With side as half the square, the track stroke is centred at radius side -
        // 1.5*strokeWidth, spanning side - 2*strokeWidth to side - strokeWidth; arcRadius is that
        // inner edge, where the disc ends. Example: side 300 and stroke 60 give a disc of radius
        // 180 and a track from 180 to 240.
        arcRadius = (float) side - 2 * strokeWidth;
        // Horizontal insets are taken from the view edges and vertical ones from centerY ± side;
        // in a square view both give the same circle.
        arcBounds.left = strokeWidth / 2f + strokeWidth;
        arcBounds.top = centerY - side + strokeWidth / 2f + strokeWidth;
        arcBounds.right = width - strokeWidth / 2f - strokeWidth;
        arcBounds.bottom = centerY + side - strokeWidth / 2f - strokeWidth;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor10));
        // Android angles run clockwise from three o'clock, so 126 plus 288 ends at 54 degrees,
        // leaving a 72-degree gap centred at the bottom.
        canvas.drawArc(arcBounds, arcStartAngle, arcSweepAngle, false, paint);

        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        // The tick template is a small rounded bar at the bottom centre, in the strip between the
        // track and the view edge; rotating the canvas around the centre places each copy.
        tickBounds.left = centerX - tickWidth / 2;
        tickBounds.top = getHeight() - getResources().getDimensionPixelSize(R.dimen.dp_6) - tickWidth / 2;
        tickBounds.right = centerX + tickWidth / 2;
        tickBounds.bottom = getHeight() - tickWidth / 2;

        // Rotating 45 degrees clockwise moves the template to 135 degrees; 19 ticks 15 degrees
        // apart reach 135 + 18*15 = 405, that is 45 degrees, so both end ticks sit 9 degrees
        // inside the arc.
        canvas.rotate(45, centerX, centerY);
        for (int i = 0; i < tickCount; i++) {
            // Drawn with the track colour still set on the paint.
            canvas.drawRoundRect(tickBounds, tickWidth, tickWidth, paint);
            canvas.rotate(tickStepAngle, centerX, centerY);
        }
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // The shadow is applied only to the disc and cleared right after, because the paint keeps
        // it and every later stroke and the knob would cast it too.
        paint.setShadowLayer(shadowRadius, 0, getResources().getDimensionPixelSize(R.dimen.dp_11), 0x3025334B);
        canvas.drawCircle(centerX, centerY, arcRadius, paint);
        paint.setShadowLayer(0, 0, 0, 0);

        // Bottom edge for the on or off icon, one stroke width above the disc's lower edge.
        int bottomY = (int) (centerY + arcRadius - strokeWidth);
        textPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6));

        if (progress != 0 && isOpen) {
            // Example: progress 50 gives 50/100*288 = 144 degrees, ending at the top of the ring.
            float sweepAngle = (float) progress / (float) maxProgress * (float) arcSweepAngle;

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // The gradient runs from the top-right to the bottom-left corner; it is built on the
            // first progress draw and reused after that.
            if(progressGradient == null){
                progressGradient = new LinearGradient(getWidth(), 0, 0, getHeight(), 0xFFFFDA7D, 0xFFFFB347, Shader.TileMode.CLAMP);
            }
            paint.setShader(progressGradient);
            canvas.drawArc(arcBounds, arcStartAngle, sweepAngle, false, paint);

            canvas.save();
            paint.setStyle(Paint.Style.FILL);
            tickBounds.left = centerX - tickWidth / 2;
            tickBounds.top = getHeight() - getResources().getDimensionPixelSize(R.dimen.dp_6) - tickWidth / 2;
            tickBounds.right = centerX + tickWidth / 2;
            tickBounds.bottom = getHeight() - tickWidth / 2;

            canvas.rotate(45, centerX, centerY);
            for (int i = 0; i < tickCount; i++) {
                // Colours only the ticks the arc has reached: tick i sits i*15 + 9 degrees past
                // the arc start, so at 144 degrees ticks 0 to 9 are drawn (tick 9 at 144) and tick
                // 10 at 159 stops the loop.
                if (i * tickStepAngle + tickStartOffset > sweepAngle) break;

                canvas.drawRoundRect(tickBounds, tickWidth, tickWidth, paint);
                canvas.rotate(tickStepAngle, centerX, centerY);
            }
            canvas.restore();
            // Clears the shader so the knob and later shapes use plain colours.
            paint.setShader(null);

            // Radius of the track's stroke centre, so the knob sits on the middle of the track.
            int barCenterToCenter = (int) (side - strokeWidth - strokeWidth / 2f);
            // Subtracting the 54-degree offset and negating cos and sin measure the point from the
            // arc start: sweep 0 gives about (cx - 0.59r, cy + 0.81r), the 126-degree start, and
            // sweep 144 gives (cx, cy - r), the top.
            int knobX = (int) (centerX - Math.cos((sweepAngle - angleOffset) * Math.PI / 180) * barCenterToCenter);
            int knobY = (int) (centerY - Math.sin((sweepAngle - angleOffset) * Math.PI / 180) * barCenterToCenter);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(knobX, knobY, knobRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(knobStrokeWidth);
            paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor4));
            // The outline is inset by half its stroke so it stays inside the edge of the white
            // fill.
            canvas.drawCircle(knobX, knobY, knobRadius - knobStrokeWidth / 2, paint);



            unitText = percentSign;
            // Pads single digits with a zero, so 5 shows as 05.
            String progressStr = (progress < 10 ? "0" : "") + progress; //进度圈文字

            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextSize(percentTextSize);
            // The width of 100 reserves a fixed slot for the number, so the percent sign stays in
            // place while the digits change.
            final float maxProgressWidth = textPaint.measureText("100");
            final float progressWidth = textPaint.measureText(progressStr);
            Paint.FontMetricsInt progressFontMetrics = textPaint.getFontMetricsInt();
            // Subtracting the descent from half the text height puts the middle of the glyph box
            // on centerY; ascent is negative, so descent - ascent is the full height.
            float progressCenterY = centerY + (progressFontMetrics.descent - progressFontMetrics.ascent) / 2 - progressFontMetrics.descent;

            textPaint.setTextSize(labelTextSize);
            textPaint.setTypeface(Typeface.DEFAULT);
            final float labelWidth = textPaint.measureText(labelText);
            final float unitWidth = textPaint.measureText(unitText);
            Paint.FontMetricsInt labelFontMetrics = textPaint.getFontMetricsInt();
            // The label baseline is lifted by half the number's height plus labelOffset, which
            // places it above the number.
            float labelCenterY = centerY + (labelFontMetrics.descent - labelFontMetrics.ascent) / 2 - labelFontMetrics.descent -
                    (labelOffset + (progressFontMetrics.descent - progressFontMetrics.ascent) / 2);
            // The percent sign is centred like the label, then lowered by a quarter of the height
            // difference between the two text sizes, which moves it toward the number's baseline.
            float unitCenterY = centerY + (labelFontMetrics.descent - labelFontMetrics.ascent) / 2 - labelFontMetrics.descent +
                    ((progressFontMetrics.descent - progressFontMetrics.ascent) - (labelFontMetrics.descent - labelFontMetrics.ascent)) / 4;

            canvas.drawText(labelText, centerX - labelWidth / 2f, labelCenterY, textPaint);

            // Centres the block made of 100, the spacing and the percent sign; the number is then
            // right-aligned in its slot. Example: 100 at 60px, spacing 10 and % at 10 give a start
            // of cx - 40, the sign at cx + 30 and a 40px-wide 05 at cx - 20.
            float contentStart = centerX - (maxProgressWidth + unitSpacing + unitWidth) / 2f;
            canvas.drawText(unitText, contentStart + maxProgressWidth + unitSpacing, unitCenterY, textPaint);

            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextSize(percentTextSize);
            canvas.drawText(progressStr, contentStart + maxProgressWidth - progressWidth, progressCenterY, textPaint);


            if (onIcon != null) {
                // The horizontal centre uses side, which equals centerX in a square view; the
                // icon's bottom rests on bottomY.
                drawableBounds.left = side - onIcon.getIntrinsicWidth() / 2;
                drawableBounds.top = bottomY - onIcon.getIntrinsicHeight();
                drawableBounds.right = side + onIcon.getIntrinsicWidth() / 2;
                drawableBounds.bottom = bottomY;
                onIcon.setBounds(drawableBounds);
                onIcon.draw(canvas);
            }
        } else if (isOpen && setActionEnabled) {
            int barCenterToCenter = (int) (side - strokeWidth - strokeWidth / 2f);
            // Sweep 0 in the same knob formula, the start point used by the progress branch.
            int knobX = (int) (centerX - Math.cos(-angleOffset * Math.PI / 180) * barCenterToCenter);
            int knobY = (int) (centerY - Math.sin(-angleOffset * Math.PI / 180) * barCenterToCenter);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(knobX, knobY, knobRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(knobStrokeWidth);
            paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor4));
            canvas.drawCircle(knobX, knobY, knobRadius - knobStrokeWidth / 2, paint);


            textPaint.setTextSize(titleTextSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            String notSet = getResources().getString(R.string.not_set);
            float textWidth = textPaint.measureText(notSet);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            float baseline = centerY + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
            float x = centerX - textWidth / 2f;
            canvas.drawText(notSet, x, baseline, textPaint);


            textPaint.setTextSize(labelTextSize);
            textPaint.setTypeface(Typeface.DEFAULT);
            float labelWidth = textPaint.measureText(labelText);
            Paint.FontMetricsInt labelFontMetrics = textPaint.getFontMetricsInt();
            // Same label placement as the progress branch, but measured against the title's
            // height.
            float labelCenterY = centerY + (labelFontMetrics.descent - labelFontMetrics.ascent) / 2 - labelFontMetrics.descent -
                    labelOffset - (fontMetrics.descent - fontMetrics.ascent) / 2;
            canvas.drawText(labelText, centerX - labelWidth / 2f, labelCenterY, textPaint);

            if (onIcon != null) {
                drawableBounds.left = side - onIcon.getIntrinsicWidth() / 2;
                drawableBounds.top = bottomY - onIcon.getIntrinsicHeight();
                drawableBounds.right = side + onIcon.getIntrinsicWidth() / 2;
                drawableBounds.bottom = bottomY;
                onIcon.setBounds(drawableBounds);
                onIcon.draw(canvas);
            }
        } else {
            textPaint.setTextSize(titleTextSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            float textWidth = textPaint.measureText(offText);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            int textHeight = fontMetrics.descent - fontMetrics.ascent;
            float baseline = centerY + (textHeight) / 2 - fontMetrics.descent;
            float x = centerX - textWidth / 2f;
            canvas.drawText(offText, x, baseline, textPaint);

            if (showOffIcon && offIcon != null) {
                drawableBounds.left = side - offIcon.getIntrinsicWidth() / 2;
                drawableBounds.top = bottomY - offIcon.getIntrinsicHeight();
                drawableBounds.right = side + offIcon.getIntrinsicWidth() / 2;
                drawableBounds.bottom = bottomY;
                offIcon.setBounds(drawableBounds);
                offIcon.draw(canvas);
            } else {
                // Without the off icon, drawableBounds only records the off text's box; nothing is
                // drawn from it here.
                drawableBounds.left = (int) x;
                drawableBounds.top = centerY - textHeight / 2;
                drawableBounds.right = (int) (x + textWidth);
                drawableBounds.bottom = centerY + textHeight / 2;
            }
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the gesture; when disabled, events
     * are consumed with no effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) return true;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                // A press on the ring band starts a possible drag or tap; a press elsewhere inside
                // the disc arms the on/off toggle.
                if (isOnRing(downX, downY)) {
                    touchOnRing = true;
                    touchInRange = isInAngleRange(downX, downY);
                } else {
                    touchOnRing = false;
                    touchInRange = false;
                    switchPressed = isInsideCircle(downX, downY);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchOnRing) {
                    // Stops a scrolling parent from taking over the gesture while the finger moves
                    // along the ring.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    float moveX = motionEvent.getX();
                    float moveY = motionEvent.getY();
                    double angle = calculateAngle(moveX, moveY);

                    // First move of a gesture: inside the range, the knob jumps to the finger's
                    // angle; outside it nothing changes, and later moves try again while lastAngle
                    // stays -1.
                    if (lastAngle == -1) {
                        if (isInAngleRange(moveX, moveY)) {
                            currentDegrees = angle;
                            lastAngle = angle;
                            dragging = true;
                        } else {
                            dragging = false;
                            break;
                        }
                    } else {
                        // Later moves add the change in angle, with the crossing at the arc start
                        // handled in updateAngle.
                        updateAngle(angle);
                    }

                    updateProgress();
                    if(listener != null){
                        listener.onProgressChanged(progress);
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                float upX = motionEvent.getX();
                float upY = motionEvent.getY();
                if (touchOnRing) {
                    // A release on the ring inside the range, when the press was also in range and
                    // no pin is active, sets the value to the release angle, so a tap moves the
                    // knob there; otherwise a finished drag commits the value it reached.
                    if (touchInRange && wrapAllowed && isInAngleRange(upX, upY)) {
                        currentDegrees = calculateAngle(upX, upY);
                        updateProgress();
                        if (listener != null) {
                            // Plays the click sound effect (constant 0), and only when a listener
                            // is set.
                            playSoundEffect(0);
                            listener.onProgressCommitted(progress);
                        }
                        invalidate();
                    } else if (dragging) {
                        if (listener != null) {
                            playSoundEffect(0);
                            listener.onProgressCommitted(progress);
                        }
                    }
                } else if (switchPressed && isInsideCircle(upX, upY)) {
                    isOpen = !isOpen;
                    invalidate();
                    if (listener != null) {
                        playSoundEffect(0);
                        listener.onOpenStateChanged(isOpen);
                    }
                }
                // 抬起后与取消一样重置触摸状态

            case MotionEvent.ACTION_CANCEL:
                // Clears the per-gesture state; touchOnRing is left as is and set again on the
                // next press.
                switchPressed = touchInRange = dragging = false;
                wrapAllowed = true;
                lastAngle = -1;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * calculateAngle jumps between about 359 and 0 only at the arc start, so a change of more than
     * 300 degrees means the finger crossed it. Forward through the gap, for example 358 to 2 (last
     * - new = 356), pins the value at 288; backward, 2 to 358, pins it at 0. Both turn wrapAllowed
     * off.
     */
    private void updateAngle(double newAngle) {
        Log.i("RoundSeekBar","moveDegrees:"+newAngle);
        if (wrapAllowed) {
            currentDegrees += (newAngle - lastAngle);
            if (lastAngle - newAngle > 300) {
                wrapAllowed = false;
                currentDegrees = arcSweepAngle;
            }
            if (newAngle - lastAngle > 300) {
                wrapAllowed = false;
                currentDegrees = 0;
            }
        } else {
            // While pinned at 288, control returns once the finger moves backward to an angle
            // between 243 and 288, within 45 degrees below the end.
            if (currentDegrees == arcSweepAngle && lastAngle - newAngle > 0 && (arcSweepAngle - newAngle) < 45 && (arcSweepAngle - newAngle) > 0) {
                wrapAllowed = true;
            }
            // While pinned at 0, control returns when the finger crosses forward from the gap over
            // the arc start, for example 358 to 3; lastAngle keeps tracking the finger while
            // pinned.
            if (currentDegrees == 0 && lastAngle - newAngle > 300 && lastAngle - newAngle > 0) {
                wrapAllowed = true;
            }
        }

        lastAngle = newAngle;
        Log.i("RoundSeekBar","mCurrentDegrees:"+currentDegrees);
    }

    private boolean isInsideCircle(float x, float y) {
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        float distance = (float) Math.sqrt(Math.pow(Math.abs(x - centerX), 2) + Math.pow(Math.abs(y - centerY), 2));
        // Strictly inside the disc's edge, using arcRadius from the last draw.
        return distance < arcRadius;
    }

    private boolean isInAngleRange(float x, float y) {
        double angle = calculateAngle(x, y);
        // Accepts ring points from 0 to 293 degrees, up to 5 degrees past the arc end, which gives
        // some slack at the end of the track.
        return isOnRing(x, y) && angle <= arcSweepAngle + 5 && (angle >= 0 || angle < 360 - 5);
    }

    private boolean isOnRing(float x, float y) {
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        float distance = (float) Math.sqrt(Math.pow(Math.abs(centerX - x), 2) + Math.pow(Math.abs(centerY - y), 2));
        // The outer limit is half the width, the view edge; the inner limit is 1.5 strokes plus
        // the knob radius inside it. Example: width 600, stroke 60 and knob 42 accept distances
        // from 168 to 300.
        return distance <= centerX && distance >= centerX - (strokeWidth + strokeWidth + knobRadius - strokeWidth / 2f);
    }

    /**
     * Truncates toward zero, so 144 degrees gives 50 and 2.87 degrees gives 0; values dragged into
     * the gap above 288 clamp to 100. Any nonzero result also opens the control, and zero closes
     * it.
     */
    private void updateProgress() {
        progress = (int) (currentDegrees / arcSweepAngle * maxProgress);
        if (progress > maxProgress) progress = maxProgress;
        if (progress < 0) progress = 0;
        if (progress > 0) {
            isOpen = true;
        } else {
            isOpen = false;
        }
    }

    /**
     * atan2 of the vector from the touch to the centre, plus 54 degrees, puts 0 at the arc start
     * and 144 at the top, increasing clockwise; negative results get 360 added, so the result is a
     * whole number from 0 to 359, with the arc end at 288 and the gap at 289 to 359.
     */
    private float calculateAngle(float x, float y) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int angle = (int) (Math.atan2(centerY - y, centerX - x) * 180 / Math.PI + angleOffset);
        while (angle < 0) angle += 360;
        return angle;
    }

    /**
     * Clamps to 0..100 and derives currentDegrees, so 50 gives 144; it neither calls the listener
     * nor changes isOpen.
     */
    public void setProgress(int progress) {
        if (progress < 0) progress = 0;
        else if (progress > maxProgress) progress = maxProgress;

        this.progress = progress;
        currentDegrees = (float) progress / maxProgress * arcSweepAngle;
        invalidate();
    }

    /**
     * Skips the redraw when the state is unchanged; the listener is not called.
     */
    public void setOpenState(boolean isOpen) {
        if (this.isOpen == isOpen) return;

        this.isOpen = isOpen;
        invalidate();
    }

    public boolean isOpen() {
        return isOpen;
    }

    public int getProgress() {
        return progress;
    }

    public void setOnChangeListener(OnChangeListener mOnChangeListener) {
        this.listener = mOnChangeListener;

    }

    /**
     * Builds an integer animator from `from` to `to` over the given milliseconds and starts it at
     * once; an update callback passes each value to setProgress.
     */
    public void animateProgress(int from, int to,int milliseconds, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(milliseconds);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        if(listener != null){
            animator.removeAllUpdateListeners();
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * Within this class, touch handling makes every call: onProgressChanged on each drag step,
     * onProgressCommitted on release after a tap or drag on the ring, and onOpenStateChanged after
     * a tap in the centre.
     */
    public interface OnChangeListener {

        void onProgressChanged(int progress);

        void onProgressCommitted(int progress);

        void onOpenStateChanged(boolean open);
    }
}
