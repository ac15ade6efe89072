/*
 * Draws a horizontal scroll indicator as two rounded bars: a full-width track and a thumb on top
 * of it. bindRecyclerView recomputes thumbRatio and scrollRatio from the RecyclerView's horizontal
 * scroll range, extent and offset on every scroll callback, and onDraw turns those two ratios into
 * the thumb's width and left edge.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

/**
 * 横向 RecyclerView 的滚动指示条：底条表示全部内容，滑块的长度和位置对应当前可见的部分
 */
public class RecycleViewIndicator extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /** 可见部分占全部内容的比例 */
    private float thumbRatio = 1f;
    /** 已滚动的比例，0 在最左，1 在最右 */
    private float scrollRatio;

    public RecycleViewIndicator(Context context) {
        this(context, null);
    }

    public RecycleViewIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecycleViewIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor4));
        thumbPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
    }

    /**
     * 跟随 RecyclerView 的横向滚动，布局变化后也会更新
     */
    public void bindRecyclerView(RecyclerView recyclerView) {
        // RecyclerView also calls onScrolled after a layout pass, which is how layout changes
        // reach the indicator.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int range = recyclerView.computeHorizontalScrollRange();
                int extent = recyclerView.computeHorizontalScrollExtent();
                int offset = recyclerView.computeHorizontalScrollOffset();
                // Content that fits entirely makes the thumb fill the track, and this branch also
                // avoids dividing by range - extent when it is zero.
                if (range <= extent) {
                    thumbRatio = 1f;
                    scrollRatio = 0;
                } else {
                    thumbRatio = (float) extent / range;
                    // Range 3000, extent 1000 and offset 1000 give a thumbRatio of 1/3 and a
                    // scrollRatio of 0.5.
                    scrollRatio = (float) offset / (range - extent);
                }
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as the radius gives both bars fully rounded ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);

        float thumbWidth = getWidth() * thumbRatio;
        // The thumb travels over the width it leaves free: a view 300 wide with a 100-wide thumb
        // at ratio 0.5 starts at 100; the ratio is clamped to 0..1.
        float left = (getWidth() - thumbWidth) * Math.max(0, Math.min(1, scrollRatio));
        rect.set(left, 0, left + thumbWidth, getHeight());
        canvas.drawRoundRect(rect, radius, radius, thumbPaint);
    }
}
