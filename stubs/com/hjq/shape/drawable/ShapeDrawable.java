// Stand-in for ShapeView (com.hjq.shape): a shape background (GradientDrawable) with an optional
// shadow drawn around it; the shape is inset by the shadow size so the shadow shows.
package com.hjq.shape.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ShapeDrawable extends Drawable {

    private final GradientDrawable shapeDrawable = new GradientDrawable();
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shadowPath = new Path();
    private final RectF shapeRect = new RectF();
    /** corner radii in GradientDrawable order: top-left, top-right, bottom-right, bottom-left (x, y each) */
    private float[] radii = new float[8];
    private int shape = GradientDrawable.RECTANGLE;
    private int solidColor;
    private int shadowColor;
    private int shadowSize;
    private int shadowOffsetX;
    private int shadowOffsetY;
    private int alpha = 255;

    /**
     * One of GradientDrawable.RECTANGLE, OVAL, LINE, RING.
     */
    public ShapeDrawable setShape(int shape) {
        this.shape = shape;
        shapeDrawable.setShape(shape);
        shapeDrawable.setCornerRadii(radii.clone());
        invalidateSelf();
        return this;
    }

    public ShapeDrawable setRadius(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        shapeDrawable.setCornerRadii(radii.clone());
        invalidateSelf();
        return this;
    }

    public ShapeDrawable setSolidColor(int color) {
        solidColor = color;
        shapeDrawable.setColor(color);
        invalidateSelf();
        return this;
    }

    public ShapeDrawable setShadowColor(int color) {
        shadowColor = color;
        invalidateSelf();
        return this;
    }

    public ShapeDrawable setShadowSize(int size) {
        shadowSize = size;
        invalidateSelf();
        return this;
    }

    public ShapeDrawable setShadowOffsetX(int offsetX) {
        shadowOffsetX = offsetX;
        invalidateSelf();
        return this;
    }

    public ShapeDrawable setShadowOffsetY(int offsetY) {
        shadowOffsetY = offsetY;
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        shapeRect.set(bounds);
        shapeRect.inset(shadowSize, shadowSize);
        if (shadowSize > 0 && (shape == GradientDrawable.RECTANGLE || shape == GradientDrawable.OVAL)) {
            shadowPath.reset();
            if (shape == GradientDrawable.OVAL) {
                shadowPath.addOval(shapeRect, Path.Direction.CW);
            } else {
                shadowPath.addRoundRect(shapeRect, radii, Path.Direction.CW);
            }
            shadowPaint.setColor(solidColor);
            shadowPaint.setAlpha(Color.alpha(solidColor) * alpha / 255);
            shadowPaint.setShadowLayer(shadowSize, shadowOffsetX, shadowOffsetY, shadowColor);
            canvas.drawPath(shadowPath, shadowPaint);
        }
        shapeDrawable.setBounds((int) shapeRect.left, (int) shapeRect.top, (int) shapeRect.right, (int) shapeRect.bottom);
        shapeDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        shapeDrawable.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapeDrawable.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
