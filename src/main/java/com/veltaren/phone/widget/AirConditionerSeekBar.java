/*
 * Draws a round thermostat dial for an air conditioner and turns touches on it into a temperature
 * or an on/off switch. The ring is a 288° arc that opens at the bottom, and a temperature maps
 * linearly onto it, from minTemp at the lower-left start to maxTemp at the lower-right end. onDraw
 * lays out the side labels first and from them computes arcPadding and trackRadius, which the
 * touch hit tests then read, so hit testing only matches the drawing after a first draw.
 * onTouchEvent turns finger angles into currentDegrees, then progress, then temp, and reports
 * through OnChangeListener; setTemp goes the other way via syncProgress.
 */
package com.veltaren.phone.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import com.hjq.base.DisplayUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AirConditionerSeekBar extends View {
    
    // 空调模式、温度显示View
    private int rightTemp;
    /**
     * leftTemp, topTemp and rightTemp are the whole-degree values at the left, top and right of
     * the ring, set by updateTextValues and drawn as labels outside the arc.
     */
    private int leftTemp;
    private String leftText;
    private String topText;
    private String rightText;
    private int topTemp;
    private Drawable hotModeIcon;
    private Drawable coolModeIcon;
    private Rect iconBounds;
    private int iconSpacing;
    private int arcInset;
    private float arcPadding;
    /**
     * With ANGLE_36 = 36 the arc starts at 126° (Canvas angles run clockwise from 3 o'clock),
     * sweeps 288° to end at 54°, and leaves a 72° gap centred on the bottom; ANGLE_OFFSET is 54,
     * the shift that makes angleOf read 0 at the arc start.
     */
    private static final int ANGLE_36 = 36;
    private static final int ANGLE_OFFSET = 90 -ANGLE_36;
    private static final int ARC_START_ANGLE = 90 + ANGLE_36;
    private static final int ARC_SWEEP_ANGLE = 360 - 2 * ANGLE_36;
    private int defaultTemp = 26;// 默认温度
    private String modeName = "";// 制冷、制熱
    private String unitSuffix = "°C";
    private Drawable pointerIcon;
    private boolean isOpen = false;
    /**
     * The first cool colour is read from the app theme once, when the field is initialised.
     */
    private int[] coolColors = {AppApplication.getInstance().getThemeColor(R.attr.themeColor), 0xFF89B6FC, 0xFFFCD9CE};
    private int[] hotColors = {0xFFD0E3FD, 0xFFF3AF96, 0xFFFF782C};
    /**
     * Stop positions are fractions of a full turn measured from the gradient's rotated start (see
     * drawDial), not fractions of the arc; the arc itself spans positions 0.2 to 1.0.
     */
    private float[] coolPositions = {0.5f, 0.75f, 1.0f};
    private float[] hotPositions = {0.25f, 0.5f, 1.0f};
    private float maxTemp = 34;
    private float minTemp = 5;
    private boolean oneDegreeStep = true;

    /**
     * Finger angle along the arc in degrees, 0 at the start and 288 at the end; while dragging it
     * can run past 288 into the bottom gap, and clampProgress limits progress rather than this
     * value.
     */
    private double currentDegrees;
    /**
     * canWrap is false while a drag is pinned at one end after crossing the bottom seam;
     * lastMoveDegrees holds the previous angleOf reading, with -1 meaning no move has been taken
     * yet in this gesture.
     */
    private boolean canWrap = true;
    private double lastMoveDegrees = -1;
    private float trackRadius;
    private int bgColor; // 空调背景
    private float ringWidth;// 圆环宽度
    private float progress; // 进度（按下、拖动时进度）
    private float committedProgress; //真正生效的进度
    private float temp;// 返回的结果温度（最终结果温度）

    private int shadowRadius; // 阴影宽度

    private Paint paint;
    private TextPaint textPaint;
    private RectF arcRect;
    private RectF spareRect;
    private int spacing2;
    private int knobRadius; // 滑块
    private int knobStrokeWidth; // 滑块宽度
    private int valueTextSize;
    private int labelTextSize;
    private int valueGap;
    private int labelGap;
    private int titleTextSize;
    private Matrix gradientMatrix;
    private SweepGradient hotGradient;
    private SweepGradient coolGradient;
    
    private OnChangeListener changeListener;  // 监听器
    
    private boolean isHotMode;  // 是否为制热模式
    private String closeText;
    /**
     * These flags record where ACTION_DOWN landed; pointerDragging is set once the first move has
     * locked onto the arc and tells ACTION_UP to report the dragged value instead of treating the
     * gesture as a tap.
     */
    private boolean touchOnRing; // 是否按在弧上
    private boolean touchOnPointer;
    private boolean touchOnCenter;
    /**
     * Set by setTemp(0); the not-set text replaces the temperature until a drag, a tap or a
     * switch-on clears it.
     */
    private boolean notSet;//未设置
    private boolean pointerDragging;

    private int leftTextColor;
    private int leftTextSize;
    private int textMargin;
    /**
     * maxTemp - minTemp, recomputed by updateTextValues; syncProgress divides by it, so max must
     * be greater than min.
     */
    private float tempRange;

    /**
     * Every constructor funnels here, so initView runs once per instance whichever constructor
     * inflation uses.
     */
    public AirConditionerSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    public AirConditionerSeekBar(Context context) {
        this(context, null);
    }

    public AirConditionerSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirConditionerSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    /**
     * Loads paints, theme drawables and dp sizes; attrs is not read, so layout XML attributes do
     * not configure the dial. Ends with updateTextValues so the labels exist for the default 5–34
     * range before the first draw.
     */
    private void initView(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        shadowRadius = DisplayUtils.dp2px(getContext(), 20);
        ringWidth = getResources().getDimensionPixelSize(R.dimen.dp_18);
        hotModeIcon = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_curtain_switch_4);
        coolModeIcon = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_curtain_switch_5);
        offIcon = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_curtain_switch_2);
        pointerIcon = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_airconditioner_pointer);
        arcRect = new RectF();
        spareRect = new RectF();
        spacing2 = getResources().getDimensionPixelSize(R.dimen.dp_2);
        knobRadius = getResources().getDimensionPixelSize(R.dimen.dp_14);
        knobStrokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_1);
        titleTextSize = getResources().getDimensionPixelSize(R.dimen.dp_20);
        valueTextSize = getResources().getDimensionPixelSize(R.dimen.dp_24);
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.dp_12);
        valueGap = getResources().getDimensionPixelSize(R.dimen.dp_4);
        labelGap = getResources().getDimensionPixelSize(R.dimen.dp_8);
        gradientMatrix = new Matrix();

        leftTextColor = 0xFF9BA4B0;
        leftTextSize = getResources().getDimensionPixelSize(R.dimen.dp_10);
        arcInset = getResources().getDimensionPixelSize(R.dimen.dp_20);
        textMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);

        iconBounds = new Rect();
        iconSpacing = getResources().getDimensionPixelSize(R.dimen.dp_10);

        closeText = getResources().getString(R.string.close);

        bgColor = AppApplication.getInstance().getThemeColor(R.attr.deviceSolidBgColor);
        
        updateTextValues();
    }

    /**
     * A null name is stored as empty so drawDial can measure it; hot mode is chosen only when the
     * name equals the localized hot-mode string, and any other name draws the cool gradient and
     * icon.
     */
    public void setModeName(String modeName) {
        if (modeName == null) {
            this.modeName = "";
        } else {
            this.modeName = modeName;
        }
        isHotMode = getResources().getString(R.string.Air_Mode_Hot).equals(this.modeName);
        invalidate();
    }

    /**
     * Only the labels are refreshed and progress is not recomputed, so call this before setTemp,
     * which clamps to the range and derives progress from it.
     */
    public void setTempRange(float min, float max) {
        minTemp = min;
        maxTemp = max;
        updateTextValues();
        invalidate();
    }
    
    /**
     * Each label sits at a fixed point along the 288° sweep (left 54°, top 144°, right 234°) and
     * shows that fraction of the range, truncated. With the default 5–34 range: 54×29/288+5 =
     * 10.44 → 10, 144×29/288+5 = 19.5 → 19, 234×29/288+5 = 28.56 → 28.
     */
    private void updateTextValues() {
        // 根据温度范围计算左中右温度值
        tempRange = maxTemp - minTemp;
        leftTemp = (int) (ANGLE_OFFSET * tempRange / 288f + minTemp);
        topTemp = (int) (144 * tempRange / 288f + minTemp);
        rightTemp = (int) (234 * tempRange / 288f + minTemp);

        leftText = leftTemp + unitSuffix;
        topText = topTemp + unitSuffix;
        rightText = rightTemp + unitSuffix;
    }

    /**
     * Used only when the dial is switched on from the centre while no temperature is set.
     */
    public void setDefaultTemp(int temp) {
        defaultTemp = temp;
    }

    /**
     * 1度/0.5度间隔
     *
     * @param is1degreeStep true: 1度间隔, false: 0.5度间隔
     */
    public void setOneDegreeStep(boolean is1degreeStep) {
        // Read only by drag updates in snapToStep; a single tap on the arc always lands on a
        // whole-degree offset from minTemp.
        this.oneDegreeStep = is1degreeStep;
    }

    private Drawable offIcon;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        int measuredWidth = measureDimension(widthMeasureSpec, defaultSize);
        int measuredHeight = measureDimension(heightMeasureSpec, defaultSize);

        // EXACTLY takes the given size, AT_MOST caps the 200dp default at it, UNSPECIFIED uses
        // 200dp; taking the smaller side keeps the view square, so radius also equals the
        // horizontal centre used for the icons.
        int finalDimension = Math.min(measuredWidth, measuredHeight);
        setMeasuredDimension(finalDimension, finalDimension);
    }

    private int measureDimension(int measureSpec, int defaultSize) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = defaultSize;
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

        drawDial(canvas);
    }

    /**
     * Draws in order: side labels, grey track, pointer drawable, shadowed centre disc, then either
     * the off state or the progress arc, knob, mode name, value and mode icon.
     */
    private void drawDial(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int cx = width / 2;
        int cy = height / 2;
        int radius = Math.min(cx, cy);

        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(leftTextSize);
        textPaint.setColor(leftTextColor);
        float leftTextWidth = textPaint.measureText(leftText);
        float topTextWidth = textPaint.measureText(topText);
        float rightTextWidth = textPaint.measureText(rightText);
        Paint.FontMetricsInt fontMetricsInt1 = textPaint.getFontMetricsInt();
        int textHeight = fontMetricsInt1.descent - fontMetricsInt1.ascent;
        // The label band is the largest of the left label's width, the text height and the right
        // label's width, so side labels and the top label's height fit in one band.
        float maxWidth1 = Math.max(leftTextWidth, textHeight);
        float maxWidth2 = Math.max(maxWidth1, rightTextWidth);
        float leftBaseLine = cy + (textHeight / 2) - fontMetricsInt1.descent;
        // Right-aligns the left label against the band's inner edge; the right label starts at
        // width - maxWidth2, and the top label's descent ends at y = maxWidth2.
        float leftLeft = maxWidth2 - leftTextWidth;
        float topBaseLine = -fontMetricsInt1.ascent + maxWidth2 - textHeight;
        float rightLeft = width - rightTextWidth - (maxWidth2 - rightTextWidth);
        canvas.drawText(leftText, leftLeft, leftBaseLine, textPaint);
        canvas.drawText(topText, cx - (topTextWidth / 2), topBaseLine, textPaint);
        canvas.drawText(rightText, rightLeft, leftBaseLine, textPaint);

        // Reserving the label band plus textMargin on every side keeps the ring inside the labels;
        // touch tests read this value from the last draw.
        arcPadding = maxWidth2 + textMargin;

        // 外边的弧
        arcRect.left = ringWidth / 2 + arcInset + arcPadding;
        arcRect.top = cy - radius + ringWidth / 2 + arcInset + arcPadding;
        arcRect.right = width - ringWidth / 2 - arcInset - arcPadding;
        arcRect.bottom = cy + radius - ringWidth / 2 - arcInset - arcPadding;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor10));
        canvas.drawArc(arcRect, ARC_START_ANGLE, ARC_SWEEP_ANGLE, false, paint);
        // 箭头
        pointerIcon.setBounds((int) arcPadding, (int) (arcPadding), (int) (width - arcPadding), (int) (height - arcPadding));
        pointerIcon.draw(canvas);

        // 绘制中间圆形背景
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        paint.setShadowLayer(shadowRadius, 0f, getResources().getDimensionPixelSize(R.dimen.dp_11), 0x3025334B);
        // Equals the inner edge of the ring stroke; isInCenter treats touches inside this circle
        // as the on/off button.
        trackRadius = radius - ringWidth - arcInset - arcPadding;
        canvas.drawCircle(cx, cy, trackRadius, paint);

        // 阴影清零复用paint
        paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

        textPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6));
        // Bottom edge of the mode icon, 16dp above the ring's inner edge at the bottom; icons are
        // drawn at intrinsic size, centred on x = radius.
        int iconTop = (int) (cy + radius - getResources().getDimensionPixelSize(R.dimen.dp_16) - arcInset - arcPadding - ringWidth);
        iconBounds.bottom = iconTop;
        if (!isOpen) {
            // 空调没有开时，显示关
            textPaint.setTextSize(titleTextSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            float closeTextWidth = textPaint.measureText(closeText);
            Paint.FontMetricsInt closeTextFontMetricsInt = textPaint.getFontMetricsInt();
            int closeTextHeight = closeTextFontMetricsInt.descent - closeTextFontMetricsInt.ascent;
            float closeTextY = cy + (closeTextHeight / 2) - closeTextFontMetricsInt.descent;
            canvas.drawText(closeText, cx - (closeTextWidth / 2), closeTextY, textPaint);

            if (offIcon != null) {
                iconBounds.left = radius - offIcon.getIntrinsicWidth() / 2;
                iconBounds.top = iconTop - offIcon.getIntrinsicHeight();
                iconBounds.right = offIcon.getIntrinsicWidth() / 2 + radius;
                iconBounds.bottom = iconTop;
                offIcon.setBounds(iconBounds);
                offIcon.draw(canvas);
            }
        } else {
            // 绘制进度圆弧
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth);
            if (isHotMode) {
                if (hotGradient == null) {
                    hotGradient = new SweepGradient(cx, cy, hotColors, hotPositions);
                    // Rotating by 54° moves the gradient seam from 3 o'clock to the arc's end, so
                    // position 1.0 meets the maximum and the arc start falls at 72/360 = 0.2; each
                    // shader is built on the first open draw in its mode and then reused.
                    gradientMatrix.setRotate(ANGLE_OFFSET, cx, cx);
                    hotGradient.setLocalMatrix(gradientMatrix);
                }
                paint.setShader(hotGradient);
            } else {
                if (coolGradient == null) {
                    coolGradient = new SweepGradient(cx, cy, coolColors, coolPositions);
                    gradientMatrix.setRotate(ANGLE_OFFSET, cx, cx);
                    coolGradient.setLocalMatrix(gradientMatrix);
                }
                paint.setShader(coolGradient);
            }
            // The arc follows committedProgress, not progress; 0.5 draws 144°, reaching the top.
            float progressAngle = committedProgress * 288f;
            canvas.drawArc(arcRect, ARC_START_ANGLE, progressAngle, false, paint);

            // 绘制进度小圆点
            paint.setShader(null);
            // Puts the knob on the ring's centreline at the same angle: progressAngle 0 gives
            // -54°, the lower-left start; 144 gives 90°, the top at (cx, cy - r).
            int pointerX = (int) (cx - Math.cos((progressAngle - ANGLE_OFFSET) * Math.PI / 180) * (int) (radius - arcInset - arcPadding - ringWidth / 2f));
            int pointerY = (int) (cy - Math.sin((progressAngle - ANGLE_OFFSET) * Math.PI / 180) * (int) (radius - arcInset - arcPadding - ringWidth / 2f));
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(pointerX, pointerY, knobRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(knobStrokeWidth);
            paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor4));
            canvas.drawCircle(pointerX, pointerY, knobRadius - knobStrokeWidth / 2, paint);


            String bottomContent;
            int bottomTextSize;
            if (notSet) {
                bottomContent = getResources().getString(R.string.not_set);
                bottomTextSize = titleTextSize;
            } else {
                // Whole values print without decimals ("26°C"), others as the float prints
                // ("25.5°C").
                if ((temp * 10f) % 10 == 0) {
                    bottomContent = (int) temp + unitSuffix;
                } else {
                    bottomContent = temp + unitSuffix;
                }
                bottomTextSize = valueTextSize;
            }
            textPaint.setTextSize(bottomTextSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            float bottomContentWidth = textPaint.measureText(bottomContent);
            Paint.FontMetricsInt bottomContentMetricsInt = textPaint.getFontMetricsInt();
            // 温度
            int bottomContentHeight = bottomContentMetricsInt.descent - bottomContentMetricsInt.ascent;
            int bottomContentY = cy + (bottomContentHeight / 2) - bottomContentMetricsInt.descent;
            // 模式名称
            textPaint.setTextSize(labelTextSize);
            textPaint.setTypeface(Typeface.DEFAULT);
            float modeNameWidth = textPaint.measureText(modeName);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            int modeNameHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
            // The mode name sits above the value, its centre raised by labelGap plus half the
            // value's height.
            int modeNameY = cy + (modeNameHeight / 2) - fontMetricsInt.descent - (labelGap + bottomContentHeight / 2);
            canvas.drawText(modeName, cx - (modeNameWidth / 2), modeNameY, textPaint);

            // 绘制温度
            float contentX = cx - (valueGap + bottomContentWidth) / 2;
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextSize(bottomTextSize);
            canvas.drawText(bottomContent, contentX, bottomContentY, textPaint);

            // 制冷/制热模式图标
            if (isHotMode) {
                if (hotModeIcon != null) {
                    iconBounds.left = radius - hotModeIcon.getIntrinsicWidth() / 2;
                    iconBounds.top = iconTop - hotModeIcon.getIntrinsicHeight();
                    iconBounds.right = hotModeIcon.getIntrinsicWidth() / 2 + radius;
                    iconBounds.bottom = iconTop;
                    hotModeIcon.setBounds(iconBounds);
                    hotModeIcon.draw(canvas);
                }
            } else {
                if (coolModeIcon != null) {
                    iconBounds.left = radius - coolModeIcon.getIntrinsicWidth() / 2;
                    iconBounds.top = iconTop - coolModeIcon.getIntrinsicHeight();
                    iconBounds.right = coolModeIcon.getIntrinsicWidth() / 2 + radius;
                    iconBounds.bottom = iconTop;
                    coolModeIcon.setBounds(iconBounds);
                    coolModeIcon.draw(canvas);
                }
            }
        }
    }

    /**
     * Always returns true, so the view takes every gesture offered to it, even when disabled or
     * when the touch misses every hit area.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    float y = event.getY();
                    // The ring band is tested first, so a press where it overlaps the centre disc
                    // counts as the ring, not the switch.
                    if (isOnRing(x, y)) {
                        touchOnRing = true;
                        touchOnPointer = isOnArc(x, y);
                    } else {
                        touchOnRing = false; // 未点击在环上
                        touchOnPointer = false;
                        touchOnCenter = isInCenter(x, y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!touchOnRing) {
                        break;
                    }
                    if (!isOpen) {
                        break;
                    }
                    // From here the parent may not intercept, so a scrolling container cannot take
                    // over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    x = event.getX();
                    y = event.getY();

                    double moveDegrees = angleOf(x, y);
                    // The first move must land on the arc and jumps the value to the finger's
                    // angle; if it misses, lastMoveDegrees stays -1 and the next move tries again.
                    // Later moves add only the change in angle.
                    if (lastMoveDegrees == -1) {
                        if (!isOnArc(x, y)) {
                            pointerDragging = false;
                            break;
                        }
                        currentDegrees = moveDegrees;
                        lastMoveDegrees = moveDegrees;
                        pointerDragging = true;
                    } else {
                        updateDegrees(moveDegrees);
                    }

                    // The arc keeps following the finger while snapToStep updates temp only on
                    // accepted steps; listeners hear onTempChanging on each move.
                    clampProgress();
                    snapToStep();
                    if (changeListener != null) {
                        changeListener.onTempChanging(temp);
                    }
                    notSet = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    x = event.getX();
                    y = event.getY();
                    if (touchOnRing && isOpen) {
                        // A tap: pressed and released on the arc with no drag started. The value
                        // jumps to the release angle and is reported once through onTempChanged;
                        // without a listener it still changes silently.
                        if (touchOnPointer && !pointerDragging && isOnArc(x, y)) {
                            currentDegrees = angleOf(x, y);
                            clampProgress();
                            snapToTemp();
                            notSet = false;
                            if (changeListener != null) {
                                playSoundEffect(SoundEffectConstants.CLICK);
                                changeListener.onTempChanged(temp);
                            }
                            invalidate();
                        } else if (pointerDragging && changeListener != null) {
                            playSoundEffect(SoundEffectConstants.CLICK);
                            changeListener.onTempChanged(temp);
                        }
                    }
                    // 点击在中间
                    else if (touchOnCenter && isInCenter(x, y)) {
                        isOpen = !isOpen; // 空调是否开启
                        // A temp of 0 or the not-set marker means no value was ever set, so
                        // switching on falls back to defaultTemp.
                        if (isOpen && (temp == 0 || notSet)) {
                            temp = defaultTemp;
                        }
                        notSet = false;
                        syncProgress();
                        invalidate();
                        if (changeListener != null) {
                            Log.i("dbgdbgdbg", "onSwitch:" + isOpen);
                            playSoundEffect(SoundEffectConstants.CLICK);
                            changeListener.onSwitch(isOpen);
                        }
                    }
                    // Per-gesture state is cleared on every release; touchOnRing is left as is
                    // until the next ACTION_DOWN sets it.
                    touchOnCenter = false;
                    touchOnPointer = false;
                    canWrap = true;
                    pointerDragging = false;
                    lastMoveDegrees = -1;

                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                // Resets the same state as a release but reports nothing, so a value sent through
                // onTempChanging is never confirmed by onTempChanged.
                case MotionEvent.ACTION_CANCEL:
                    touchOnCenter = false;
                    touchOnPointer = false;
                    canWrap = true;
                    pointerDragging = false;
                    lastMoveDegrees = -1;

                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return true;
    }

    /**
     * Converts progress to a temperature. Whole-degree mode rounds half up: progress 0.72 over
     * 5–34 gives 25.88 → 26. Half-degree mode truncates to one decimal and accepts only .0 or .5:
     * 25.53 → 25.5 is taken, 25.88 → 25.8 is ignored and temp keeps its previous value.
     * committedProgress copies progress either way.
     */
    private void snapToStep() {
        BigDecimal bigDecimal = new BigDecimal(progress * tempRange + minTemp);
        Log.i("dbg", "bigDecimal:" + bigDecimal.floatValue());
        if (oneDegreeStep) {
            float candidate = bigDecimal.setScale(0, RoundingMode.HALF_UP).floatValue();
            String[] split = String.valueOf(candidate).split("\\.");
            if (split.length == 1 || "0".equals(split[1])) {
                temp = candidate;
            }
            committedProgress = progress;
        }
        // 0.5度间隔
        else {
            float candidate = bigDecimal.setScale(1, RoundingMode.DOWN).floatValue();
            String[] split = String.valueOf(candidate).split("\\.");
            Log.i("dbg", "temp:" + candidate);
            if (split.length == 1 || "0".equals(split[1]) || split.length == 2 && "5".equals(split[1])) {
                temp = candidate;
            }
            committedProgress = progress;
        }
    }

    /**
     * Used by taps: truncates instead of rounding, so progress 0.5 over 5–34 gives (int)14.5 + 5 =
     * 19.
     */
    private void snapToTemp() {
        committedProgress = progress;
        temp = (int) (committedProgress * tempRange) + minTemp;
    }

    /**
     * angleOf readings jump between about 359 and 0 at the lower-left seam. A drop of more than
     * 300 (crossing it clockwise) pins the value at 288, the maximum; a rise of more than 300
     * (crossing counter-clockwise) pins it at 0. While pinned, moves are ignored until the finger
     * returns: from 288, moving counter-clockwise into the last 45° of the arc; from 0, crossing
     * the seam clockwise again.
     */
    private void updateDegrees(double moveDegrees) {
        Log.i("dbg", "moveDegrees:" + moveDegrees);
        if (canWrap) {
            double increments = moveDegrees - lastMoveDegrees;
            currentDegrees += increments;

            if (lastMoveDegrees - moveDegrees > 300) {
                canWrap = false;
                currentDegrees = 288f;
            }

            if (moveDegrees - lastMoveDegrees > 300) {
                canWrap = false;
                currentDegrees = 0;
            }
        } else {
            if (currentDegrees == 288f && (lastMoveDegrees - moveDegrees) > 0) {
                double d = 288f - moveDegrees;
                if (d < 45 && d > 0) {
                    canWrap = true;
                }
            }

            if (currentDegrees == 0 && ((lastMoveDegrees - moveDegrees) > 300) && (lastMoveDegrees - moveDegrees) > 0) {
                canWrap = true;
            }
        }
        lastMoveDegrees = moveDegrees;
        Log.i("dbg", "mCurrentDegrees:" + currentDegrees);
    }

    /**
     * Compares the distance from the view centre with trackRadius from the last draw; before any
     * draw trackRadius is 0 and no touch counts.
     */
    private boolean isInCenter(float x, float y) {
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        float yRadius = (float) Math.sqrt(Math.pow(Math.abs(x - centerX), 2) + Math.pow(Math.abs(y - (centerY)), 2));
        return yRadius < trackRadius;
    }

    /**
     * Adds an angle test to isOnRing that takes readings from 0 up to 293, 5° past the arc end
     * into the gap.
     */
    private boolean isOnArc(float x, float y) {
        double degrees = angleOf(x, y);
        return isOnRing(x, y)
                && degrees <= 293 && (degrees >= 0 || degrees < 355);
    }

    /**
     * Accepts a band around the ring's centreline radius (centerX - arcPadding - arcInset -
     * ringWidth/2), from knobRadius inside it out to centerX - arcPadding. With an 18dp ring, 20dp
     * inset and 14dp knob that is 14dp inside to 29dp outside. Angle is not checked, so the bottom
     * gap counts too.
     */
    private boolean isOnRing(float x, float y) {
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        float yRadius = (float) Math.sqrt(Math.pow(Math.abs(centerX - x), 2) + Math.pow(Math.abs(centerY - y), 2));
        if (yRadius > centerX - arcPadding || yRadius < centerX - (arcPadding + arcInset + ringWidth + knobRadius - ringWidth / 2f)) {
            return false;
        }
        return true;
    }

    /**
     * Maps degrees to a fraction of the 288° sweep, 144° → 0.5, and clamps readings past either
     * end, such as 320° in the gap, into 0..1.
     */
    private void clampProgress() {
        progress = (float) (currentDegrees / ARC_SWEEP_ANGLE);
        if (progress > 1) {
            progress = 1f;
        }
        if (progress < 0.0f) {
            progress = 0f;
        }
    }

    /**
     * atan2 of the vector from the touch to the centre reads 0° for a point left of centre; adding
     * 54 and wrapping negatives into 0..359 makes the arc start read 0, left 54, top 144, right
     * 234 and the end 288. The result is truncated to a whole degree.
     */
    private float angleOf(float x, float y) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        double rotation = Math.atan2(centerY - y, centerX - x) * 180 / Math.PI;

        int i = (int) (rotation + ANGLE_OFFSET);
        while (i < 0) {
            i += 360;
        }
        return i;
    }

    /**
     * Changes only the drawn state; unlike the centre tap it fills in no default temperature and
     * fires no onSwitch.
     */
    public void setOpenState(boolean opened) {
        if (isOpen == opened) return;

        isOpen = opened;
        invalidate();
    }

    public boolean isOpen() {
        return isOpen;
    }

    public float getTemp() {
        return temp; // 完成触摸后，计算后最终温度
    }

    /**
     * 0 marks the value as not set before clamping, so over 5–34 setTemp(0) stores 5 and draws the
     * not-set text with the knob at the start. Other values are clamped into the range; no
     * listener is called.
     */
    public void setTemp(float temp) {
        if (temp == 0) {
            notSet = true;
        } else {
            notSet = false;
        }
        if (temp < minTemp) {
            temp = minTemp;
        } else if (temp > maxTemp) {
            temp = maxTemp;
        }
        this.temp = temp;
        syncProgress();
        invalidate();
    }

    /**
     * Recomputes progress only when the current one does not already truncate to temp, which keeps
     * a finer dragged position for the same whole degree. temp 26 over 5–34 gives progress 21/29 ≈
     * 0.724, or 208.6°.
     */
    private void syncProgress() {
        if ((int) (progress * tempRange) + minTemp != temp) {
            progress = (temp - minTemp) / tempRange;
        }
        committedProgress = progress;
        currentDegrees = committedProgress * 288f;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Steps through each whole degree between the two values, passing every frame through setTemp,
     * so clamping and not-set marking apply per frame and no OnChangeListener method is called.
     */
    public void animateTemp(int oldTemp, int temp, int duration, Animator.AnimatorListener listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(oldTemp, temp);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTemp((Integer) animation.getAnimatedValue());
            }
        });
        // A supplied listener also hears the animation's lifecycle events.
        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.start();
    }

    /**
     * onSwitch fires after a centre tap has applied the new state and any default temperature;
     * onTempChanging fires on every drag move; onTempChanged fires once per tap or finished drag.
     * Only touch input triggers them.
     */
    public interface OnChangeListener {
        void onSwitch(boolean isOn);

        void onTempChanging(float temp);

        void onTempChanged(float temp);
    }
}
