/*
 * Draws a circular floor-heating control: a 288-degree ring open at the bottom, whose filled part
 * and thumb show a temperature between minTemp and maxTemp, an inner disc that switches heating on
 * and off when tapped, and centered temperature and status text. Touches flow from onTouchEvent
 * through angleOf, trackAngle and clampProgress into progress, then into temp by rounding, and the
 * listener hears of drags, releases and toggles. setTemp goes the other way, turning temp back
 * into progress and a thumb angle through syncDegreesFromTemp. Every redraw reads open,
 * selectMode, notSet, temp and displayProgress, and while heating a rotation animator invalidates
 * the view on each frame.
 */
package com.veltaren.phone.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import java.math.BigDecimal;

/**
 * Description:   自定义View：拖动圆形滑动条
 */
public class FloorHeatingSeekBar extends View {
    /**
     * Half of the 72-degree gap left at the bottom of the ring, since 360 - 288 = 72.
     */
    private static final int GAP_HALF_ANGLE = 36;
    /**
     * Equals 180 - START_ANGLE; adding it to the atan2 angle in angleOf makes the arc start read 0
     * and the arc end read 288.
     */
    private static final int ANGLE_OFFSET = 54;
    /**
     * Canvas angles run clockwise from 3 o'clock, so 126 is the lower-left start of the ring.
     */
    private static final int START_ANGLE = 126;
    /**
     * The arc ends at 126 + 288 = 414, which is 54 degrees, at the lower right.
     */
    private static final int SWEEP_ANGLE = 288;
    //开关状态
    private boolean open = false;
    //加热图标旋转角度
    private float rotation;
    /**
     * Radius of the inner disc, set on each draw and read by isInsideCenter, so the tap area for
     * toggling matches the disc last drawn and is 0 before the first draw.
     */
    private float ringRadius;
    private Rect iconBounds;
    private Drawable iconOpen;
    private Drawable iconClosed;
    private Drawable iconHeating;
    private Drawable iconBackground;
    private Paint paint;
    /**
     * The third color is read from the theme once, when the view is constructed; each color pairs
     * with the entry at the same index in gradientPositions.
     */
    private int[] gradientColors = new int[]{0xFFFFC970, 0xFFFB934E, AppApplication.getInstance().getThemeColor(R.attr.secondaryColor1), 0xFFFE3F3B};
    private float[] gradientPositions = new float[]{0, 0.5f, 0.75f, 1};
    //圆弧色彩渲染
    private SweepGradient sweepGradient;
    private Matrix matrix;
    private RectF arcBounds;
    private String unit = "°C";
    private String label;
    //内圆填充色
    private int backgroundColor;
    private String heatingText, closeText;
    private float strokeWidth;
    private int valueTextSize, labelTextSize, statusTextSize, labelGap;
    private int thumbRadius, thumbStroke;
    private int innerPadding;
    private float inset;
    private TextPaint textPaint;
    //初始温度
    private int defaultTemp = 26;
    //当前温度
    private float temp;
    private float maxTemp = 34.0f;
    private float minTemp = 5.0f;
    /**
     * True when setTemp received 0; the center then shows the not-set string instead of a number,
     * and opening the switch falls back to defaultTemp.
     */
    private boolean notSet;
    //最大温度与最小温度的差值
    private float range;
    //当前进度 (0-1)
    private float progress;
    //显示的进度
    private float displayProgress;
    //是否只支持正整数
    private boolean integerSteps = true;
    // 是否是选择模式，暂停和恢复
    private boolean selectMode;
    /**
     * Copies the animator's 0..359 value into rotation and redraws, which is what makes the
     * heating icon spin.
     */
    private ValueAnimator.AnimatorUpdateListener animationListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            rotation = (Integer) animation.getAnimatedValue();
            invalidate();
        }
    };
    /**
     * 用于不停的旋转的动画
     */
    public ValueAnimator animator = null;// 动画
    // Whether the touch is within the ring
    private boolean touchInRing;
    // Whether the thumb (progress indicator) is pressed
    private boolean thumbPressed;
    // Whether the center of the view is pressed
    private boolean centerPressed;
    /**
     * -1 means no move has been accepted yet in the current gesture; ACTION_UP and ACTION_CANCEL
     * put it back to -1.
     */
    private double previousDegrees = -1;
    /**
     * Position along the arc in degrees, 0 at the start and 288 at the end; it accumulates move
     * deltas and is only clamped when turned into progress.
     */
    private double currentDegrees;
    // Whether the changes are within the allowed angles
    private boolean trackingNormally = true;
    private OnChangeListener listener;
    /**
     * Set once a move gesture has started on the arc, so ACTION_UP reports the dragged value
     * rather than treating the gesture as a tap.
     */
    private boolean dragging;

    public FloorHeatingSeekBar(Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // All four constructors end here; sizes come from dimension resources and icons and colors
        // from the current theme.
        initView(context, attrs);
    }

    public FloorHeatingSeekBar(Context context) {
        this(context, null);
    }

    public FloorHeatingSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloorHeatingSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private void initView(Context context, AttributeSet attrs) {
        paint = new Paint();
        //抗锯齿
        paint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_18);
        iconOpen = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_curtain_switch_4);
        iconClosed = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_curtain_switch_2);
        iconHeating = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_heatingfloor);
        iconBackground = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_heatingfloor_bgcolor);
        arcBounds = new RectF();
        thumbRadius = getResources().getDimensionPixelSize(R.dimen.dp_14);
        thumbStroke = getResources().getDimensionPixelSize(R.dimen.dp_1);
        statusTextSize = getResources().getDimensionPixelSize(R.dimen.dp_20);
        valueTextSize = getResources().getDimensionPixelSize(R.dimen.dp_24);
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.dp_12);

        labelGap = getResources().getDimensionPixelSize(R.dimen.dp_8);
        inset = getResources().getDimensionPixelSize(R.dimen.dp_40);
        matrix = new Matrix();
        iconBounds = new Rect();
        innerPadding = getResources().getDimensionPixelSize(R.dimen.dp_10);
        heatingText = getResources().getString(R.string.heating_up);
        closeText = getResources().getString(R.string.close);

        backgroundColor = AppApplication.getInstance().getThemeColor(R.attr.deviceSolidBgColor);
        // Must run before any temperature conversion, since progress maps to temp as progress *
        // range + minTemp.
        updateRange();
    }


    /**
     * 设置能控制最大温度和最小温度范围
     *
     * @param minTemp 最小温度
     * @param maxTemp 最大温度
     */
    public void setRange(float minTemp, float maxTemp) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        // Only range is recomputed; progress and temp stay as they were, so the thumb moves to
        // match the new range on the next setTemp.
        updateRange();
        invalidate();

    }

    /**
     * 更新进度温度差值
     */
    private void updateRange() {
        range = maxTemp - minTemp;
    }

    /**
     * 设置开启时的默认温度
     */
    public void setDefaultTemp(int defaultTemp) {
        this.defaultTemp = defaultTemp;
    }

    /**
     * 是否只支持正整数
     *
     * @param isOneInterval true为整数步进，false为0.5步进
     */
    public void setIntegerStep(boolean isOneInterval) {
        // Affects only rounding while dragging; a tap on the arc always truncates to a whole
        // degree in applyProgressToTemp.
        integerSteps = isOneInterval;
    }

    /**
     * 设置选择模式
     *
     * @param isSelectActionMode 是否为选择模式
     */
    public void setSelectMode(boolean isSelectActionMode) {
        selectMode = isSelectActionMode;
        invalidate();
    }

    /**
     * Measure the view and its content to determine the measured width and
     * the measured height.
     *
     * @param widthMeasureSpec horizontal space requirements as imposed by the parent.
     *                         The requirements are encoded with
     *                         {@link View.MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link View.MeasureSpec}.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //直径200dp
        int defaultDiameter = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());

        int width = measureDimension(widthMeasureSpec, defaultDiameter);
        int height = measureDimension(heightMeasureSpec, defaultDiameter);

        // Forces a square of the smaller side, e.g. width AT_MOST 300dp gives 200dp, height
        // EXACTLY 180dp gives 180dp, and the view measures 180 x 180dp.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }

    private int measureDimension(int measureSpec, int defaultDiameter) {
        int result = defaultDiameter;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the parent's size, AT_MOST takes the smaller of default and limit, and
        // UNSPECIFIED keeps the default.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultDiameter, specSize);
        }
        return result;
    }

    /**
     * 测量完成，尺寸确定后，回调Draw,绘制View
     *
     * @param canvas Canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSeekBar(canvas);
    }

    private void drawSeekBar(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        int radius = Math.min(centerX, centerY);
        // The background and heating drawables are stretched over the whole view, while the status
        // icons keep their intrinsic size.
        iconBackground.setBounds(0, 0, width, height);
        iconBackground.draw(canvas);
        textPaint.setTypeface(Typeface.DEFAULT);


        // The horizontal edges assume the width equals the diameter, which the square measurement
        // gives; the stroke is centered on these bounds, so half the stroke width keeps the outer
        // edge inset from the view edge.
        arcBounds.left = strokeWidth / 2 + inset;
        arcBounds.top = centerY - radius + strokeWidth / 2 + inset;
        arcBounds.right = width - strokeWidth / 2 - inset;
        arcBounds.bottom = centerY + radius - strokeWidth / 2 - inset;
        //绘制内接圆
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // The inner disc is drawn twice with different shadow layers to stack a wide warm shadow
        // under a faint tight one.
        paint.setShadowLayer(getResources().getDimensionPixelSize(R.dimen.dp_24), 0, getResources().getDimensionPixelSize(R.dimen.dp_10), 0xFFFED2BC);
        canvas.drawCircle(centerX, centerY, radius - strokeWidth - inset, paint);
        paint.setShadowLayer(getResources().getDimensionPixelSize(R.dimen.dp_13), 0, getResources().getDimensionPixelSize(R.dimen.dp_4), 0x0525334B);
        // This is also the inner edge of the ring's stroke, radius minus inset minus the full
        // stroke width.
        ringRadius = radius - strokeWidth - inset;
        canvas.drawCircle(centerX, centerY, ringRadius, paint);
        paint.clearShadowLayer();
        textPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFFFCD8C7);
        // The full pale track is always drawn; when open, the colored progress arc is drawn over
        // it.
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, paint);
        //数据文字图标所在行y坐标
        int dataRowY = (int) (centerY + radius - getResources().getDimensionPixelSize(R.dimen.dp_16) - inset - strokeWidth);
        // Bottom line for the status icon, 16dp above the bottom of the inner disc.
        iconBounds.bottom = dataRowY;

        // Closed: the rotation animator is stopped and reset to 0, and the heating drawable is
        // drawn without rotation.
        if (!open) {
            //停止转动
            stopAnimation();
            //选择模式下无需文字
            if (selectMode) {
                label = "";
            } else {
                label = closeText;
            }
            rotation = 0;

            canvas.save();
            iconHeating.setBounds(0, 0, width, height);
            iconHeating.draw(canvas);
            canvas.restore();
            textPaint.setTextSize(statusTextSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            if (iconClosed != null) {
                // The icon is centered on radius, which equals centerX for the square view.
                iconBounds.left = radius - iconClosed.getIntrinsicWidth() / 2;
                iconBounds.top = dataRowY - iconClosed.getIntrinsicHeight();
                //计算控件右侧边界
                iconBounds.right = radius + iconClosed.getIntrinsicWidth() / 2;
                iconBounds.bottom = dataRowY;
                iconClosed.setBounds(iconBounds);
                iconClosed.draw(canvas);
            }
        } else {

            iconHeating.setBounds(0, 0, width, height);
            // In select mode the heating drawable is drawn still with no label, and no animation
            // is started here.
            if (selectMode) {
                label = "";
                iconHeating.draw(canvas);
            } else {
                label = heatingText;
                //logo转动
                startAnimation();
                // The rotation comes from the running animator; each animation frame calls
                // invalidate, which repaints at the new angle.
                canvas.save();
                canvas.rotate(rotation, centerX, centerY);
                iconHeating.draw(canvas);
                canvas.restore();
            }


            //画圆弧
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            //渐变色
            if (sweepGradient == null) {
                // Built once, on the first open draw, and reused. Rotating by ANGLE_OFFSET moves
                // gradient position 0 to 54 degrees, the arc end, so the arc runs from position
                // 0.2 at its start, (126 - 54) / 360, to 1 at its end.
                sweepGradient = new SweepGradient(centerX, centerY, gradientColors, gradientPositions);
                matrix.setRotate(ANGLE_OFFSET, centerX, centerX);
                sweepGradient.setLocalMatrix(matrix);
            }
            paint.setShader(sweepGradient);
            // displayProgress of 0.5 gives a 144-degree sweep, ending at the top of the ring.
            float sweepAngle = displayProgress * SWEEP_ANGLE;
            canvas.drawArc(arcBounds, START_ANGLE, sweepAngle, false, paint);

            //画当前范围内的 实心点和 空心点圆环
            paint.setShader(null);
            // Radius of the arc's stroke centerline, so the thumb sits in the middle of the
            // stroke.
            int r = (int) (radius - inset - strokeWidth / 2);
            //点的实心圆心点X
            int x = (int) (centerX - Math.cos((sweepAngle - ANGLE_OFFSET) * Math.PI / 180) * r);
            //点的实心圆心点Y，用-表示逆时针旋转。
            int y = (int) (centerY - Math.sin((sweepAngle - ANGLE_OFFSET) * Math.PI / 180) * r);
            // The thumb center is the arc end point: for a sweep of 144, the angle 144 - 54 = 90
            // gives cos 0 and sin 1, so x = centerX and y = centerY - r, the top of the ring.
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, thumbRadius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thumbStroke);
            paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor4));
            canvas.drawCircle(x, y, thumbRadius - thumbStroke / 2, paint);
            //开启状态图标
            if (iconOpen != null) {
                iconBounds.left = radius - iconOpen.getIntrinsicWidth() / 2;
                iconBounds.top = dataRowY - iconOpen.getIntrinsicHeight();
                //计算控件右侧边界
                iconBounds.right = radius + iconOpen.getIntrinsicWidth() / 2;
                iconBounds.bottom = dataRowY;
                iconOpen.setBounds(iconBounds);
                iconOpen.draw(canvas);
            }
        }


        String text;
        int tempTextSize;
        // Priority: not-set text first, then the closed text in select mode, otherwise the number.
        if (notSet) {
            text = getResources().getString(R.string.not_set);
            tempTextSize = statusTextSize;
        } else if (selectMode && !open) {
            text = closeText;
            tempTextSize = statusTextSize;
        } else {
            //温度为整数时不显示小数部分
            if (temp * 10 % 10 == 0) {
                // Whole temperatures drop the fraction: 26.0 gives 260 % 10 = 0 and shows 26°C,
                // while 26.5 gives 265 % 10 = 5 and shows 26.5°C.
                text = (int) temp + unit;
            } else {
                text = temp + unit;
            }
            tempTextSize = valueTextSize;
        }

        //文字中间部分
        textPaint.setTextSize(tempTextSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float textWidth = textPaint.measureText(text);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        int dataRowHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
        // Places the baseline so the text's ascent-to-descent box is centered on centerY.
        float y = dataRowHeight / 2 + centerY - fontMetricsInt.descent;
        float x = centerX - textWidth / 2;
        textPaint.setTextSize(tempTextSize);
        canvas.drawText(text, x, y, textPaint);

        //中文文字上方部分
        if (!TextUtils.isEmpty(label)) {
            textPaint.setTextSize(labelTextSize);
            textPaint.setTypeface(Typeface.DEFAULT);
            float textWidth2 = textPaint.measureText(label);
            Paint.FontMetricsInt fontMetricsInt2 = textPaint.getFontMetricsInt();
            int dataRowHeight2 = fontMetricsInt2.descent - fontMetricsInt2.ascent;
            // Centers the label's own box at labelGap plus half the value text's height above
            // centerY, so it sits just over the number.
            float unitLabelY = centerY + dataRowHeight2 / 2 - fontMetricsInt2.descent - (labelGap + dataRowHeight / 2);
            float unitX = centerX - textWidth2 / 2;
            canvas.drawText(label, unitX, unitLabelY, textPaint);
        }

    }

    /**
     * 处理触摸事件，调节温度或切换开关
     * 1、ACTION_DOWN->记录按下位置是在圆环内还是在内圆中
     * 2、ACTION_MOVE->在圆环内滑动时更新角度和温度
     * 3、ACTION_UP->点击内圆切换开关，点击或滑动圆环更新温度
     * 4、更新控件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Events are consumed even when disabled, because the method always returns true.
        if (isEnabled()) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The DOWN position decides the whole gesture: in the ring it may adjust the
                    // temperature, outside it only a center tap can toggle the switch.
                    if (isInRing(x, y)) {
                        touchInRing = true;
                        thumbPressed = isOnProgressArc(x, y);
                    } else {
                        touchInRing = false;
                        thumbPressed = false;
                        centerPressed = isInsideCenter(x, y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!touchInRing) {
                        break;
                    }
                    if (!open) {
                        break;
                    }
                    // Stops a scrolling parent from taking the gesture once the ring is dragged
                    // while open.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    // Grab the location of the touch point
                    double moveDegrees = angleOf(x, y);
                    //首次移动时需落在进度弧上
                    if (previousDegrees == -1) {
                        // A drag only starts when the first move lands on the arc track; otherwise
                        // previousDegrees stays -1 and the next move tries again.
                        if (isOnProgressArc(x, y)) {
                            currentDegrees = moveDegrees;
                            previousDegrees = moveDegrees;
                            dragging = true;
                        } else {
                            dragging = false;
                            break;
                        }
                    } else {
                        trackAngle(moveDegrees);
                    }
                    // progress is updated continuously, while temp only changes when the rounded
                    // value passes the step check in roundTempFromProgress.
                    clampProgress();
                    //四舍五入滑动的温度
                    roundTempFromProgress();
                    // onProgressChanged receives the temperature, not the 0-1 progress.
                    if (listener != null) {
                        //只需要更新温度即可
                        listener.onProgressChanged(temp);
                    }
                    notSet = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    final float endX = event.getX();
                    final float endY = event.getY();
                    // Touches that began outside the ring, or any touch while closed, can only
                    // toggle, and only if both DOWN and UP fall inside the inner disc.
                    if (!touchInRing || !open) {
                        // 触摸在进度条外部
                        if (centerPressed && isInsideCenter(endX, endY)) {
                            //切换开关状态
                            open = !open;
                            // A temp of 0 or the not-set state means no value has been set. On
                            // opening, defaultTemp is used instead, so the arc and text get a real value.
                            if (open && (temp == 0.0f || notSet)) {
                                // For example, after setTemp(0) notSet is true, so opening shows
                                // defaultTemp, 26 unless changed, instead of the clamped minimum.
                                temp = defaultTemp;
                            }
                            notSet = false;
                            // Moves the thumb to the temperature that opening may have just set.
                            syncDegreesFromTemp();
                            invalidate();
                            if (listener != null) {
                                playSoundEffect(SoundEffectConstants.CLICK);
                                listener.onOpenChanged(open);
                            }
                        }
                    } else {
                        // thumbPressed is true for a DOWN anywhere on the arc track, so a tap that
                        // did not drag jumps the thumb to the tapped angle.
                        if (thumbPressed && !dragging && isOnProgressArc(endX, endY)) {
                            currentDegrees = angleOf(endX, endY);
                            clampProgress();
                            applyProgressToTemp();
                            notSet = false;
                            //移动到新位置回调
                            if (listener != null) {
                                playSoundEffect(SoundEffectConstants.CLICK);
                                listener.onTempChanged(temp);
                            }
                            invalidate();
                        } else if (dragging && listener != null) {
                            playSoundEffect(SoundEffectConstants.CLICK);
                            //只需要更新温度即可
                            listener.onTempChanged(temp);
                        }
                    }
                    // Per-gesture state is cleared on both UP and CANCEL so the next gesture
                    // starts fresh.
                    centerPressed = false;
                    thumbPressed = false;
                    trackingNormally = true;
                    dragging = false;
                    previousDegrees = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    centerPressed = false;
                    thumbPressed = false;
                    trackingNormally = true;
                    dragging = false;
                    previousDegrees = -1;
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * 用浮点的百分比和温度范围和计算温度
     */
    private void roundTempFromProgress() {
        // The float result is widened to a double before rounding, so it may carry float error,
        // e.g. 19.53 arrives as a value slightly above 19.53.
        BigDecimal bigDecimal = new BigDecimal((progress * range) + minTemp);
        Log.i("lzx", "bigDecimal:" + bigDecimal.floatValue());
        if (integerSteps) {
            // Half-up to a whole number: progress 0.5 with range 29 and minTemp 5 gives 14.5 + 5 =
            // 19.5, which becomes 20.
            float value = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            String[] ts = String.valueOf(value).split("\\.");
            if (ts.length == 1 || "0".equals(ts[1])) {
                temp = value;
            }
            displayProgress = progress;
        } else {
            float value = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN).floatValue();
            String[] ts = String.valueOf(value).split("\\.");
            Log.i("lzx", "temp:" + value);
            // Truncates to one decimal and accepts it only when the tenth is 0 or 5, so 19.53
            // becomes 19.5 and is taken, while 19.47 becomes 19.4 and temp keeps its previous
            // value; the arc still follows the finger through displayProgress.
            if (ts.length == 1 || "0".equals(ts[1]) || (ts.length == 2 && "5".equals(ts[1]))) {
                temp = value;
            }
            displayProgress = progress;
        }
    }

    /**
     * 百分比精确温度
     */
    private void applyProgressToTemp() {
        displayProgress = progress;
        // Truncates the offset to a whole degree: progress 0.5 with range 29 gives (int) 14.5 =
        // 14, so temp becomes 19.
        float reverseTemp = (int) (displayProgress * (range)) + minTemp;
        temp = reverseTemp;
    }

    /**
     * Update the degree fields, handling jumps across the ends of the arc.
     *
     * @param moveDegrees 手从圆心出发XY坐标系圆弧占360度角度
     */
    private void trackAngle(double moveDegrees) {
        Log.i("lzx", "moveDegrees:" + moveDegrees);
        if (trackingNormally) {
            // While tracking, the angle moves by the raw delta between consecutive samples.
            currentDegrees = currentDegrees + (moveDegrees - previousDegrees);

            // A drop of more than 300 degrees means the finger went on past the arc end, through
            // the gap, and wrapped from near 360 to near 0, e.g. 355 to 3; the angle is pinned at
            // the end and tracking is suspended.
            if ((previousDegrees - moveDegrees) > 300) {
                trackingNormally = false;
                currentDegrees = SWEEP_ANGLE;
            }
            // A rise of more than 300 means the finger wrapped backward past the arc start, e.g. 3
            // to 355, so the angle is pinned at 0.
            if ((moveDegrees - previousDegrees) > 300) {
                trackingNormally = false;
                currentDegrees = 0;
            }
        } else {
            // Pinned at the end, tracking resumes once the finger moves back and lies within 45
            // degrees before the end, between 243 and 288.
            if (currentDegrees == SWEEP_ANGLE &&
                    ((previousDegrees - moveDegrees) > 0)) {
                if ((SWEEP_ANGLE - moveDegrees) < 45 &&
                        (SWEEP_ANGLE - moveDegrees) > 0) {
                    trackingNormally = true;
                }
            }
            // Pinned at the start, tracking resumes when the finger wraps forward across 360 to 0
            // again.
            if (currentDegrees == 0 && (previousDegrees - moveDegrees) > 300
                    && (previousDegrees - moveDegrees) > 0) {
                trackingNormally = true;
            }
        }
        // Updated in both modes so the next delta is measured from this sample.
        previousDegrees = moveDegrees;
        Log.i("lzx", "mCurrentDegrees:" + currentDegrees);
    }

    /**
     * 识别触摸事件是否发生在内圆区域内
     */
    private boolean isInsideCenter(float x, float y) {
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;
        final float distX = Math.abs(x - halfWidth);
        final float distY = Math.abs(y - halfHeight);

        final float radius = (float) Math.sqrt(Math.pow(distX, 2)
                + Math.pow(distY, 2));
        // Plain distance from the view center compared with the drawn disc radius.
        return radius < ringRadius;
    }

    /**
     * 是否在扇形区域内，再进度变化点
     */
    private boolean isOnProgressArc(float x, float y) {
        double degrees = angleOf(x, y);
        // Accepts angles up to 293, five degrees past the arc end at 288, as long as the point is
        // in the ring band.
        return isInRing(x, y) &&
                degrees <= 293 &&
                (degrees >= 0 || degrees < 355);
    }

    /**
     * 是否在圆环区域
     */
    private boolean isInRing(float x, float y) {
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;
        float distX = Math.abs(halfWidth - x);
        float distY = Math.abs(halfHeight - y);

        float radius = (float) Math.sqrt(Math.pow(distX, 2) + Math.pow(distY, 2));
        // The band runs from the outer edge of the stroke inward to the stroke centerline minus
        // thumbRadius, so touches on the inner half of the thumb still count.
        return radius <= (halfWidth - inset)
                && radius >= (halfWidth - (inset + strokeWidth + thumbRadius - strokeWidth / 2));
    }


    /**
     * 根据角度计算进度，限制在0到1之间
     */
    private void clampProgress() {
        // For example 144 degrees gives 0.5; a tap at 293 gives more than 1 and is held at 1.
        progress = (float) (currentDegrees / (SWEEP_ANGLE));
        if (progress > 1) {
            progress = 1;
        }
        if (progress < 0) {
            progress = 0;
        }
    }

    /**
     * 计算角度值。 控件圆心为原点
     * 获取当前手指所在圆环的角度
     *
     * @param x 触摸x坐标点
     * @param y 触摸y坐标点
     * @return 角度，范围不小于0
     */
    private float angleOf(float x, float y) {
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;
        // atan2 of the vector from the touch to the center puts a touch left of center at 0;
        // adding ANGLE_OFFSET maps the arc start to 0, the top to 144 and the arc end to 288.
        double r = Math.atan2(halfHeight - y, halfWidth - x);
        //弧度转角度
        int angle = (int) ((r * 180 / Math.PI) + ANGLE_OFFSET);
        //归一化，保证旋转360度
        while (angle < 0) {
            // Raw values lie between -126 and 234, so one pass of +360 brings negatives into the
            // range from 234 to 359; the bottom of the gap reads 324.
            angle += 360;
        }
        return angle;
    }

    /**
     * 设置控件开关状态
     *
     * @param open Switch的当前状态，true为开，false为关
     */
    public void setOpenState(boolean open) {
        // Unlike a center tap, this sends no listener callback and does not apply defaultTemp.
        if (this.open == open) {
            return;
        }
        this.open = open;
        invalidate();
    }

    /**
     * 返回开关当前状态
     *
     * @return Switch的当前状态，true为开，false为关
     */
    public boolean isOpen() {
        return open;
    }

    /**
     * @return 返回当前状态的温度
     */
    public float getTemp() {
        return temp;
    }

    /**
     * 设置当前状态的温度
     */
    public void setTemp(float temp) {
        // A value of 0 marks the temperature as not set; it is then clamped, so with minTemp 5 the
        // stored temp is 5 but the text shows the not-set string.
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
        syncDegreesFromTemp();
        invalidate();
    }

    /**
     * 根据温度，计算变换点
     */
    private void syncDegreesFromTemp() {

        // The current progress is kept when truncating it back gives the same temp, so the thumb
        // does not jump; otherwise it is recomputed, e.g. temp 26 with minTemp 5 and range 29
        // gives 21 / 29, about 0.724, or about 208.6 degrees.
        float reverseTemp = (int) (progress * (range)) + minTemp;
        if (reverseTemp != temp) {
            progress = (temp - minTemp) / (range);
        }
        displayProgress = progress;
        currentDegrees = displayProgress * SWEEP_ANGLE;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void startAnimation() {
        if (animator == null) {
            // One linear turn every 1.6 seconds, repeated until stopAnimation.
            animator = ValueAnimator.ofInt(0, 359);
            animator.addUpdateListener(animationListener);
            animator.setDuration(1600l);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            // The animator is discarded, not paused, so the next startAnimation builds a new one
            // starting from 0.
            animator.removeUpdateListener(animationListener);
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Started on attach even when closed; the first closed draw stops it again.
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any visibility other than VISIBLE stops the spinning so no frames are requested while
        // hidden.
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    /**
     * Callbacks fire only from user touches, not from setTemp or setOpenState.
     */
    public interface OnChangeListener {
        void onOpenChanged(boolean isOpen);

        void onTempChanged(float temp);

        /**
         * Despite the parameter name, the view passes the current temperature during a drag.
         */
        void onProgressChanged(float progress);
    }
}
