/*
 * Draws the refresh layout's pull-to-refresh header as one stroked arc in the middle of the view.
 * The layout drives three fields: onMoving sets the pull fraction while idle, onStartAnimator
 * turns on the spinning state, and onFinish resets all of them. onDraw only reads these fields,
 * except while refreshing. Then it advances the rotation and calls invalidate itself, so the
 * header redraws every frame until onFinish clears the flag.
 */
package com.veltaren.phone.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smart.refresh.layout.util.SmartUtil;

/**
 * 刷新头部：下拉时画出一段随拉动变长的圆弧，刷新中圆弧一直旋转，每转一圈换下一个颜色
 */
public class MaterialHeader extends SimpleComponent implements RefreshHeader {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    /**
     * Holds a single default colour. colorIndex is always read modulo the array length, so it can
     * never run past the end.
     */
    private int[] colors = {0xFF3E86F7};
    private int colorIndex;
    /** 下拉的比例，1 表示已拉到头部高度 */
    private float percent;
    private float rotation;
    private boolean refreshing;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The component is a layout, and a layout skips onDraw unless this is cleared, so without
        // it nothing would be drawn.
        setWillNotDraw(false);
        setMinimumHeight(SmartUtil.dp2px(60));
        radius = SmartUtil.dp2px(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(SmartUtil.dp2px(3));
    }

    /**
     * 设置圆弧轮换使用的颜色
     */
    public MaterialHeader setColorSchemeColors(int... colors) {
        // An empty array is ignored and the previous colours stay, because onDraw's modulo by a
        // zero length would throw.
        if (colors.length > 0) {
            this.colors = colors;
            colorIndex = 0;
            invalidate();
        }
        return this;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (!refreshing) {
            // Over-pulling is clamped so the arc never grows past 270 degrees. For example, a pull
            // of 1.5 becomes 1, which gives 270. While refreshing, pull updates are ignored so the
            // spinner stays at full length.
            this.percent = Math.min(percent, 1f);
            invalidate();
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        refreshing = true;
        invalidate();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        refreshing = false;
        percent = 0;
        rotation = 0;
        invalidate();
        // Returns zero, which is the delay in milliseconds the layout waits before closing the
        // header.
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An idle header with no pull draws nothing.
        if (!refreshing && percent <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(colors[colorIndex % colors.length]);
        // While pulling, the sweep grows with the pull: a pull of 0.5 draws 135 degrees. While
        // refreshing, it stays at 270.
        float sweep = refreshing ? 270 : 270 * percent;
        // Subtracting 90 starts the arc at the top of the circle instead of at drawArc's 3 o'clock
        // zero.
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, rotation - 90, sweep, false, paint);
        if (refreshing) {
            // 每帧转 10 度，转满一圈换颜色
            rotation = (rotation + 10) % 360;
            // The rotation goes 0, 10, … 350 and back to exactly 0, since whole-number steps add
            // exactly in float. That makes 36 frames per turn, and the colour advances once per
            // turn.
            if (rotation == 0) {
                colorIndex = (colorIndex + 1) % colors.length;
            }
            invalidate();
        }
    }
}
