/*
 * Draws the load-more footer as three balls in a row, which pulse in staggered turns while the
 * layout is loading. onStartAnimator records a start time and sets loading. onDraw derives each
 * ball's size from the time elapsed since then and keeps invalidating until onFinish clears the
 * flag. Once setNoMoreData(true) is called, onStartAnimator is ignored and onDraw draws nothing,
 * until it is set back to false.
 */
package com.veltaren.phone.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

/**
 * 加载更多尾部：三个小球，加载中依次缩放跳动；没有更多数据时不再显示
 */
public class SmartBallPulseFooter extends SimpleComponent implements RefreshFooter {

    /** 一次缩放的时长，三个球相差三分之一 */
    private static final int PULSE_DURATION = 750;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private boolean loading;
    private boolean noMoreData;
    private long startTime;

    public SmartBallPulseFooter(Context context) {
        this(context, null);
    }

    public SmartBallPulseFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setWillNotDraw(false);
        setMinimumHeight(SmartUtil.dp2px(60));
        radius = SmartUtil.dp2px(4);
        spacing = SmartUtil.dp2px(6);
        // The ball colour is read from the theme once, at construction, so a later theme change
        // does not recolour an existing footer.
        paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // With no more data, no loading state is started, so no redraw loop begins.
        if (noMoreData) {
            return;
        }
        loading = true;
        // This is the time origin for every ball's pulse phase in onDraw.
        startTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        loading = false;
        invalidate();
        return 0;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Only a real change resets loading and redraws. The method returns true in every case.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            loading = false;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (noMoreData) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        long elapsed = System.currentTimeMillis() - startTime;
        for (int i = 0; i < 3; i++) {
            float scale = 1f;
            if (loading) {
                // Each ball is shifted by a third of the period. At an elapsed time of 0, the
                // three balls sit at 0, 250 and 500 ms into their 750 ms cycles.
                long time = (elapsed + (long) i * PULSE_DURATION / 3) % PULSE_DURATION;
                // The scale runs from 1 down to 0.3 and back once per period. At t = 0, |cos 0| =
                // 1, so the scale is 1. At t = 375, cos(π/2) = 0, so the scale is 0.3. At t = 500,
                // |cos(2π/3)| = 0.5, so the scale is 0.65.
                scale = 0.3f + 0.7f * (float) Math.abs(Math.cos(Math.PI * time / PULSE_DURATION));
            }
            // The factor i − 1 gives −1, 0 and 1, so the middle ball sits at the centre.
            // Neighbouring centres are 2·4 dp + 6 dp = 14 dp apart.
            canvas.drawCircle(cx + (i - 1) * (2 * radius + spacing), cy, radius * scale, paint);
        }
        if (loading) {
            // Redrawing continues only while loading. After onFinish, one last frame draws the
            // three balls at full size and stops.
            invalidate();
        }
    }
}
