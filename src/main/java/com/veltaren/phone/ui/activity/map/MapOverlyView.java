/*
 * Draws a filled, theme-coloured circle centred in the view, with the theme's positioning icon
 * centred on top of it. The centre comes from the size recorded in onMeasure and is recalculated
 * on every onDraw. The circle radius is a plain pixel value that callers change through setRadius,
 * which triggers a redraw.
 */
package com.veltaren.phone.ui.activity.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

public class MapOverlyView extends View {

    private Paint circlePaint;
    private Paint bitmapPaint;
    private int viewWidth, viewHeight;
    /**
     * Radius in pixels, handed straight to drawCircle; 50 until setRadius is called.
     */
    private int radius = 50;
    private Bitmap positionIcon;
    private int iconSize = 0;

    public MapOverlyView(Context context) {
        super(context);
        init(context, null);
    }

    public MapOverlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        circlePaint = new Paint();
        circlePaint.setDither(true);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.alpha1AThemeColor));

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        // The themed drawable must be a BitmapDrawable, or this cast throws while the view is
        // being built.
        positionIcon = ((BitmapDrawable)AppApplication.getInstance().getThemeDrawable(R.attr.icon_map_positioning)).getBitmap();
        iconSize = (int) getResources().getDimension(R.dimen.dp_32);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width and height come from the measure specs rather than from getMeasuredWidth/Height,
        // so the centre is based on the size the parent offered.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas, which
        // smooths the icon when it is scaled into the rect.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Integer division, so an odd width of 301 gives cx 150.
        final int cx = viewWidth / 2, cy = viewHeight / 2;
        canvas.drawCircle(cx, cy, radius, circlePaint);

        // The destination rect is the icon's own size centred on (cx, cy); a 64px icon at cx 150
        // spans 118 to 182, and a 65px icon also gets a 64px span (65/2 = 32), so it is scaled
        // down by one pixel.
        Rect rect = new Rect(cx - positionIcon.getWidth() / 2, cy - positionIcon.getHeight() / 2,
                positionIcon.getWidth() / 2 + cx, positionIcon.getHeight() / 2 + cy);
        canvas.drawBitmap(positionIcon, null, rect, bitmapPaint);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // invalidate schedules onDraw, which picks up the new radius.
        invalidate();
    }
}
