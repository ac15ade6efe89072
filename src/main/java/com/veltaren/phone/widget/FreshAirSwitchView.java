/*
 * Draws a square, tappable on/off dial for a fresh-air device and reports toggles to a listener.
 * Each onDraw runs drawDial, which reads openState to choose between a static closed look (grey
 * ring, shadowed knob, closed icon) and an open look (fan icon spun by rotationAngle, glowing
 * knob, open icon). It then writes text in the centre: a not-set message, a value with optional
 * unit and a label above it, or the label alone. A looping ValueAnimator feeds rotationAngle and
 * forces redraws; it is started and stopped by drawDial and by the attach, detach and visibility
 * callbacks. drawDial also sets hitRadius, which onTouchEvent uses to decide whether a tap toggles
 * the state.
 */
package com.veltaren.phone.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

public class FreshAirSwitchView extends View {

    /**
     * Shared by every shape drawn; its style, colour and shadow are reset before each use, so
     * later frames inherit whatever the previous drawing step left.
     */
    private Paint paint;

    //轮廓线条宽度
    private float outlineStrokeWidth;
    //外环线条宽度
    private float ringStrokeWidth;
    //环形背景色
    private int solidBgColor;
    private Drawable openIcon;
    private Drawable closedIcon;
    private Drawable fanIcon;
    private OnChangeListener changeListener;

    // 渐变色列表
    private int[] gradientColors = {-12612866, -11228167, -9254405, -8723974, 1721031650, 865393634, 652014327};
    // 渐变比例列表
    private float[] gradientPositions = {0.0F, 0.25F, 0.5F, 0.65F, 0.85F, 0.95F, 1.0F};
    private SweepGradient sweepGradient;

    // 是否开启动画
    private boolean hasAnimation = true;
    // 是否有值
    private boolean hasValue = true;

    /** data **/
    //当前旋转角度（0-359）
    private float rotationAngle;
    //开关状态
    private boolean openState = false;
    //显示在中间
    private String value;
    //显示在值上方
    private String label;
    //设置未设置时的填充内容
    private String defaultValue = "--";
    private String speedName;
    //关闭时的文本
    private String closeText;
    //显示在中间单位
    private String unitText;
    //中间名称是否为空
    private boolean nameEmpty;

    /**
     * Reused for all centre text; size and typeface are set again before each measure or draw
     * because the branches leave it in different states.
     */
    private TextPaint textPaint;
    private int valueTextSize;
    private int unitTextSize;
    private int unitPadding;
    private int labelGap;

    // 按下时是否在可点击区域内
    private boolean touchDown;

    private float outerInset;
    private float iconInset;
    private float knobInset;
    private Matrix matrix;
    private Rect bounds;
    private int offset;
    private float hitRadius;

    /**
     * Copies each animated integer angle into rotationAngle and redraws, so the fan turns once per
     * animation cycle.
     */
    private ValueAnimator.AnimatorUpdateListener animatorListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            FreshAirSwitchView.this.rotationAngle = (Integer) animation.getAnimatedValue();
            invalidate();
        }
    };
    /**
     * Null when stopped; stopAnimation discards it, so the next startAnimation builds a new one
     * rather than restarting the old one.
     */
    public ValueAnimator animator = null;


    public FreshAirSwitchView(Context context) {
        this(context, null);
    }

    public FreshAirSwitchView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreshAirSwitchView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FreshAirSwitchView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr,
                              final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        // Pixel sizes are read once here, so later density or theme changes are not picked up by
        // this instance.
        ringStrokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_16);
        outlineStrokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_3);

        openIcon = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_curtain_switch_5);
        closedIcon = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_curtain_switch_2);
        fanIcon = AppApplication.getInstance().getThemeDrawable(R.attr.icon_devicecontrol_freshair);

        valueTextSize = getResources().getDimensionPixelSize(R.dimen.dp_20);
        unitTextSize = getResources().getDimensionPixelSize(R.dimen.dp_12);
        unitPadding = getResources().getDimensionPixelSize(R.dimen.dp_4);
        labelGap = getResources().getDimensionPixelSize(R.dimen.dp_8);

        outerInset = getResources().getDimensionPixelSize(R.dimen.dp_29);
        iconInset = getResources().getDimensionPixelSize(R.dimen.dp_36);
        knobInset = getResources().getDimensionPixelSize(R.dimen.dp_52);
        matrix = new Matrix();
        bounds = new Rect();

        offset = getResources().getDimensionPixelSize(R.dimen.dp_10);
        closeText = getResources().getString(R.string.close);
        // value and speedName start as "--", the default at construction; setDefaultValue
        // afterwards does not change them.
        value = defaultValue;
        speedName = defaultValue;

        solidBgColor = AppApplication.getInstance().getThemeColor(R.attr.deviceSolidBgColor);
    }

    public void setHasAnimation(boolean hasAnimation){
        this.hasAnimation = hasAnimation;
        invalidate();
    }

    public void setHasValue(boolean hasValue){
        this.hasValue = hasValue;
        invalidate();
    }

    /**
     * nameEmpty is true for both null and "", so the not-set message replaces the label in either
     * case; null is stored as "" so drawing never measures null.
     */
    public void setSpeedName(String windSpeedName){
        if(TextUtils.isEmpty(windSpeedName)){
            nameEmpty = true;
        }else{
            nameEmpty = false;
        }

        if(windSpeedName == null){
            speedName = "";
        }else{
            speedName = windSpeedName;
        }
        invalidate();
    }

    /**
     * Affects only the next tap that opens the dial while value is empty; it does not change the
     * value already shown.
     */
    public void setDefaultValue(String defaultValue){
        this.defaultValue = defaultValue;
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fallback of 200dp, used when the parent imposes no limit or a larger one.
        final int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        final int width = measureDimension(widthMeasureSpec, defaultSize);
        final int height = measureDimension(heightMeasureSpec, defaultSize);
        // Both sides use the smaller measured size, making the view square; for example, a 300px
        // limit in width and an exact 250px height give 250x250.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * EXACTLY uses the given size, AT_MOST caps the default by it, and UNSPECIFIED keeps the
     * default; at density 2 the default is 400px, so AT_MOST 300 yields 300.
     */
    private int measureDimension(final int measureSpec, final int defaultSize) {
        int result = defaultSize;
        final int measureMode = MeasureSpec.getMode(measureSpec);
        final int measureSize = MeasureSpec.getSize(measureSpec);
        if (measureMode == MeasureSpec.EXACTLY) {
            result = measureSize;
        } else if (measureMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, measureSize);
        }
        return result;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        drawDial(canvas);
    }

    private void drawDial(final Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        final int centerX = (width / 2);
        final int centerY = (height / 2);
        final int radius = Math.min(centerX, centerY);

        // hitRadius is only set here, so it stays 0 until the first draw and isTouchInside rejects
        // every touch before then.
        hitRadius = radius - knobInset;

        // 画轮廓
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineStrokeWidth);
        paint.setColor(0x59E1E5E8);
        // Subtracting half the stroke keeps the whole outline inside the radius reduced by
        // outerInset, since strokes are centred on the path.
        canvas.drawCircle(centerX, centerY, radius - outerInset - outlineStrokeWidth / 2, paint);

        // Bottom edge for the small state icon, just above the inner edge of the ring band, so the
        // icon sits in the lower part of the knob.
        int maxBottom = (int) (centerY + radius - getResources().getDimensionPixelSize(R.dimen.dp_11)- iconInset - ringStrokeWidth);
        bounds.bottom = maxBottom;

        if (!openState) {
            // Drawing in the closed state always stops the animator; if a visibility change
            // restarts it, the first update redraws and stops it again.
            stopAnimation();
            label = closeText;
            // Resetting the angle makes a later opening start from the unrotated fan.
            rotationAngle = 0;
            textPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6));

            // 关闭
            //画光圈
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringStrokeWidth);
            paint.setColor(0xFFE5E8EB);
            canvas.drawCircle(centerX, centerY, radius - iconInset - ringStrokeWidth / 2, paint);

            //画中心
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(solidBgColor);
            // The same knob circle is drawn three times with different blur, offset and alpha,
            // stacking three soft shadows under one fill.
            paint.setShadowLayer(knobInset, 0, getResources().getDimensionPixelSize(R.dimen.dp_26), 0x0F25334B);
            canvas.drawCircle(centerX, centerY, hitRadius, paint);
            paint.setShadowLayer(getResources().getDimensionPixelSize(R.dimen.dp_26), 0, getResources().getDimensionPixelSize(R.dimen.dp_11), 0x1425334B);
            canvas.drawCircle(centerX, centerY, radius - knobInset, paint);
            paint.setShadowLayer(getResources().getDimensionPixelSize(R.dimen.dp_13), 0, getResources().getDimensionPixelSize(R.dimen.dp_4), 0x0525334B);
            canvas.drawCircle(centerX, centerY, radius - knobInset, paint);
            // Required because paint is shared; without it the next frame's strokes would also
            // cast the shadow.
            paint.clearShadowLayer();

            if (closedIcon != null) {
                // Uses radius as the horizontal centre, which equals centerX when the view is
                // square as onMeasure requests; the icon is centred and its bottom sits on
                // maxBottom.
                bounds.left = radius - (closedIcon.getIntrinsicWidth() / 2);
                bounds.top = maxBottom - closedIcon.getIntrinsicHeight();
                bounds.right = (closedIcon.getIntrinsicWidth() / 2) + radius;
                bounds.bottom = maxBottom;
                closedIcon.setBounds(bounds);
                closedIcon.draw(canvas);
            }
        } else {
            // The label above the value becomes the speed name when open and the close text when
            // closed.
            label = speedName;
            // 打开
            if(hasAnimation){
                // Called on every open frame; it does nothing once the animator is running, so
                // repeated draws do not pile up animators.
                startAnimation();
                canvas.save();
                //画icon
                canvas.rotate(-rotationAngle, centerX, centerY);
                fanIcon.setBounds((int)iconInset, (int)iconInset, (int)(width-iconInset), (int)(height-iconInset));
                fanIcon.draw(canvas);
                canvas.restore();
            }else{
                fanIcon.setBounds((int)iconInset, (int)iconInset, (int)(width-iconInset), (int)(height-iconInset));
                fanIcon.draw(canvas);
            }

            //画中心
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(solidBgColor);
            paint.setShadowLayer(getResources().getDimensionPixelSize(R.dimen.dp_4), 0, getResources().getDimensionPixelSize(R.dimen.dp_2), 0xFF54ABF9);
            canvas.drawCircle(centerX, centerY, radius - knobInset, paint);
            paint.clearShadowLayer();

            if (openIcon != null) {
                bounds.left = radius - (openIcon.getIntrinsicWidth() / 2);
                bounds.top = maxBottom - openIcon.getIntrinsicHeight();
                bounds.right = (openIcon.getIntrinsicWidth() / 2) + radius;
                bounds.bottom = maxBottom;
                openIcon.setBounds(bounds);
                openIcon.draw(canvas);
            }
        }

        // 画字
        textPaint.setTextSize(unitTextSize);
        Paint.FontMetricsInt unitTextFontMetricsInt = textPaint.getFontMetricsInt();
        // Unit-size text height, reused for the unit baseline and the label position in the value
        // branch.
        int textHeight = (unitTextFontMetricsInt.descent - unitTextFontMetricsInt.ascent);
        if(nameEmpty){
            String percentageText = getResources().getString(R.string.not_set);
            textPaint.setTextSize(valueTextSize);
            float percentageTexWidth = textPaint.measureText(percentageText);
            Paint.FontMetricsInt percentageTexFontMetricsInt = textPaint.getFontMetricsInt();
            int percentageTexHeight = (percentageTexFontMetricsInt.descent - percentageTexFontMetricsInt.ascent);
            // Baseline that centres the text box vertically: with ascent -20 and descent 5, height
            // 25 gives baseline centerY+12-5, so the text spans centerY-13 to centerY+12.
            float percentageY = centerY + (percentageTexHeight / 2) - percentageTexFontMetricsInt.descent;
            float percentageX = centerX - (percentageTexWidth / 2);
            canvas.drawText(percentageText, percentageX, percentageY, textPaint);
        } else if(hasValue){
            float unitTextWidth = 0;
            int padding = 0;
            boolean needDrawUnitText = false;
            // unitText is measured here while textPaint still holds the unit size set above,
            // before it switches to the value size.
            if(!TextUtils.isEmpty(unitText)){
                unitTextWidth = textPaint.measureText(unitText);
                needDrawUnitText = true;
                padding = unitPadding;
            }

            textPaint.setTextSize(valueTextSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            String percentageText = value;
            float percentageTexWidth = textPaint.measureText(percentageText);
            Paint.FontMetricsInt percentageTexFontMetricsInt = textPaint.getFontMetricsInt();
            int percentageTexHeight = (percentageTexFontMetricsInt.descent - percentageTexFontMetricsInt.ascent);
            float percentageY = centerY + (percentageTexHeight / 2) - percentageTexFontMetricsInt.descent;
            // Centres value, gap and unit as one block; a 40px value, 4px padding and 20px unit
            // start the value at centerX-32.
            float percentageX = centerX - ((padding+percentageTexWidth+unitTextWidth) / 2);

            textPaint.setTextSize(valueTextSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(percentageText, percentageX, percentageY, textPaint);

            if(needDrawUnitText){
                float unitTextX = percentageX + percentageTexWidth + padding;
                // Starts from a centred unit baseline and moves it down by a quarter of the height
                // difference between value and unit text, keeping the smaller unit near the
                // value's baseline.
                float unitTextY = centerY + (textHeight / 2) - unitTextFontMetricsInt.descent + (percentageTexHeight - textHeight) / 4;
                textPaint.setTextSize(unitTextSize);
                textPaint.setTypeface(Typeface.DEFAULT);
                canvas.drawText(unitText, unitTextX, unitTextY, textPaint);
            }

            textPaint.setTextSize(unitTextSize);
            textPaint.setTypeface(Typeface.DEFAULT);
            float labelWidth = textPaint.measureText(label);
            Paint.FontMetricsInt labelTexFontMetricsInt = textPaint.getFontMetricsInt();
            // Places the label baseline above the value by labelGap plus half the value height, so
            // it stays clear of the value whatever its size.
            float labelY = centerY + (textHeight / 2) - labelTexFontMetricsInt.descent - (labelGap + percentageTexHeight / 2);
            canvas.drawText(label, centerX - labelWidth / 2, labelY, textPaint);
        }else {
            // Without a value, the label alone is centred at value size, showing the close text
            // when closed or the speed name when open.
            textPaint.setTextSize(valueTextSize);
            textPaint.setTypeface(Typeface.DEFAULT);
            Paint.FontMetricsInt labelTexFontMetricsInt = textPaint.getFontMetricsInt();
            float labelWidth = textPaint.measureText(label);
            float labelHeight = (labelTexFontMetricsInt.descent - labelTexFontMetricsInt.ascent);
            float labelY = centerY + (labelHeight / 2) - labelTexFontMetricsInt.descent;

            canvas.drawText(label, centerX - labelWidth / 2, labelY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A disabled view still consumes every event, so touches never reach views behind it.
        if (isEnabled() == false)  return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final float downX = event.getX();
                final float downY = event.getY();
                // Remembers whether the press started on the knob; a tap toggles only if both
                // press and release fall inside hitRadius.
                touchDown = isTouchInside(downX, downY);
                break;

            case MotionEvent.ACTION_UP:
                final float upX = event.getX();
                final float upY = event.getY();
                if (touchDown == true && isTouchInside(upX, upY) == true) {
                    openState = !openState;
                    // Opening with an empty value shows defaultValue instead of a blank centre.
                    if(openState && TextUtils.isEmpty(value)){
                        value = defaultValue;
                    }

                    // nameEmpty is recomputed from the new state, so a closed dial never shows the
                    // not-set message and an open one shows it only when speedName is empty.
                    if(openState == false){
                        nameEmpty = false;
                    }else{
                        if(TextUtils.isEmpty(speedName)){
                            nameEmpty = true;
                        }else{
                            nameEmpty = false;
                        }
                    }
                    invalidate();    // redraw to display change of state
                    // The click sound and callback happen only when a listener is set; the state
                    // flips and redraws either way.
                    if (this.changeListener != null) {
                        this.playSoundEffect(SoundEffectConstants.CLICK);
                        this.changeListener.onChanged(openState);
                    }
                }
                touchDown = false;

                break;

            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                break;
        }

        return true;
    }

    private boolean isTouchInside(final float x, final float y) {
        final float centerX = getWidth() / 2;
        final float centerY = getHeight() / 2;

        // Euclidean distance from the centre, compared strictly, so a point exactly on hitRadius
        // does not count.
        final float clickDistance = (float) Math.sqrt(Math.pow(Math.abs(x - centerX), 2) + Math.pow(Math.abs(y - centerY), 2));

        return clickDistance < hitRadius;
    }

    /**
     * Unlike a tap, this sets the state without notifying the listener and without updating
     * nameEmpty; an unchanged state returns early with no redraw.
     */
    public void setOpenState(final boolean openState) {
        if (this.openState == openState) return;

        this.openState = openState;
        invalidate();
    }


    public boolean isOpen(){
      return this.openState;
    }

    public void setValue(final String value){
        this.value = value;
        invalidate();
    }

    /**
     * No redraw here; the new unit appears on the next draw.
     */
    public void setUnitText(String unitText) {
        this.unitText = unitText;
    }

    public void setOnChangeListener(final OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void startAnimation(){
        if(animator == null){
            // Linear 0 to 359 over 1400ms, restarting forever, gives a steady spin of about one
            // turn every 1.4 seconds.
            animator = ValueAnimator.ofInt(0, 359);
            animator.addUpdateListener(animatorListener);
            // 属性动画的持续时间 1400
            animator.setDuration(1400);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }else{
            // An animator that already exists is started only if it is not already running.
            if(!animator.isStarted()){
                animator.start();
            }
        }
    }

    public void stopAnimation(){
        // 取消属性动画（取消之后对象就不再执行动画）
        if(animator != null){
            // The update listener is removed before cancelling, so the cancel does not write a
            // final angle or trigger a redraw.
            animator.removeUpdateListener(animatorListener);
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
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
        // Any state other than VISIBLE stops the animator; becoming visible starts it even when
        // closed, and drawDial then stops it.
        if(visibility == View.VISIBLE){
            startAnimation();
        }else{
            stopAnimation();
        }
    }

    /**
     * Called with the new state after each tap on the knob that toggles it.
     */
    public interface OnChangeListener {
        public void onChanged(boolean open);
    }
}
