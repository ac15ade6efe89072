/*
 * Draws a round on/off button: a filled inner disc with a soft shadow and outline, a thick outer
 * ring that shows a warm gradient when open and a theme color when closed, and an optional
 * centered icon from the styled attributes. setState sets the open flag and redraws, and the view
 * never changes that flag itself. A release inside the circle plays a click and calls the
 * OnSwitchListener, which leaves the caller to decide the new state and pass it back through
 * setState.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

public class SwitchDeviceView extends View {

    private static final int DEFAULT_SIZE = 100;

    /**
     * 画笔
     */
    private Paint paint;

    /**
     * 外边缘宽度
     */
    private int ringWidth;
    /**
     * 图标
     */
    private Drawable icon;

    /**
     * 开启
     */
    private boolean open;

    /**
     * 图形渐变
     */
    private LinearGradient gradient;

    /**
     * 点击监听
     */
    private OnSwitchListener switchListener;
    private long lastClickTime;
    private int touchSlop;
    /**
     * Fill of the inner disc, read once from the theme in the constructor.
     */
    private int solidBgColor;
    /**
     * Blur radius, and the stroke width, of the shadow traced around the inner disc.
     */
    private int shadowRadius;


    public SwitchDeviceView(Context context) {
        this(context, null);
    }

    public SwitchDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = null;
        if (attrs != null) {
            array = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchDeviceView);
        }
        if (array != null) {
            icon = array.getDrawable(0);
            array.recycle();
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        ringWidth = getResources().getDimensionPixelSize(R.dimen.dp_23);
        shadowRadius = getResources().getDimensionPixelSize(R.dimen.dp_5);
        solidBgColor = AppApplication.getInstance().getThemeColor(R.attr.deviceSolidBgColor);
        initPaint();
    }


    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the events go to whatever handles them next.
        if (!isEnabled()) return false;
        // Every event is claimed while enabled so that the UP arrives here, but only UP is acted
        // on.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX(), y = event.getY();
            // Distance from the center: in a 200 px square view, a release at (170, 170) gives
            // sqrt(70² + 70²) ≈ 99, inside the radius of 100, so the switch fires, while releases
            // in the square's corners outside the circle do not.
            float distance = (float) Math.sqrt(
                    Math.pow(Math.abs(getWidth() / 2 - x), 2) + Math.pow(Math.abs(getHeight() / 2 - y), 2));
            if (distance <= getWidth() / 2) {
                if (switchListener != null) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    switchListener.onSwitch();
                }
            }
        }
        return true;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(solidBgColor);
        // The inner disc stops ringWidth short of the edge to leave room for the outer ring.
        canvas.drawCircle(centerX, centerY, getWidth() / 2 - ringWidth, paint);


        // With the blur filter set, the inner circle is traced twice, first as a wide translucent
        // shadow and then as a 1 dp gray outline; the filter is cleared before the ring is drawn.
        paint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(0x33979797);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(shadowRadius);
        canvas.drawCircle(centerX, centerY, getWidth() / 2 - ringWidth, paint);

        paint.setColor(0xff979797);
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dp_1));
        canvas.drawCircle(centerX, centerY, getWidth() / 2 - ringWidth, paint);
        paint.setMaskFilter(null);


        if (open) {
            // The gradient runs along the view's diagonal and is built on the first open draw from
            // the size at that time, then reused.
            if (gradient == null) {
                gradient = new LinearGradient(0, 0, getWidth(), getHeight(), 0xffffda7d,
                        0xffffb347, Shader.TileMode.CLAMP);
            }
            paint.setShader(gradient);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth);
            // A stroke is centered on its path, so half the width minus half the stroke places the
            // ring between the inner disc and the view edge: at 200 px wide with a 46 px ring it
            // spans radius 54 to 100.
            canvas.drawCircle(centerX, centerY, getWidth() / 2 - paint.getStrokeWidth() / 2, paint);
            // The shader is removed so later draws use plain colors again.
            paint.setShader(null);
        } else {
            paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor10));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth);
            paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            canvas.drawCircle(centerX, centerY, getWidth() / 2 - ringWidth / 2, paint);
        }

        // 画中间图标
        if (icon != null) {
            // The icon keeps its intrinsic size and is centered, not scaled to the view.
            icon.setBounds(centerX - icon.getIntrinsicWidth() / 2,
                    centerY - icon.getIntrinsicHeight() / 2, centerX + icon.getIntrinsicWidth() / 2,
                    centerY + icon.getIntrinsicHeight() / 2);
            icon.draw(canvas);
        }
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setState(boolean open) {
        this.open = open;
        invalidate();
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type, so it stores the switch
     * listener instead of registering a standard click listener.
     */
    public void setOnClickListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public interface OnSwitchListener {
        void onSwitch();
    }


    public int dpToPx(float dp) {
        // Scales by the pixel size of the dp_1 dimension; if that is 3 px, dpToPx(4) returns 12.
        float scale = getResources().getDimensionPixelSize(R.dimen.dp_1);
        return (int) (dp * scale);
    }
}
