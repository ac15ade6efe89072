// Stand-in for ShapeView (com.hjq.shape): collects the shape settings of a Shape* view and sets the
// resulting ShapeDrawable as the view's background.
package com.hjq.shape.builder;

import android.view.View;

import com.hjq.shape.drawable.ShapeDrawable;

/**
 * Unlike the ShapeView library's builder, whose constructor also takes the view's TypedArray and
 * reads its XML shape attributes, this builder starts from defaults, and only the setters called
 * on it shape the background.
 */
public class ShapeDrawableBuilder {

    private final View view;
    private final ShapeDrawable drawable = new ShapeDrawable();

    public ShapeDrawableBuilder(View view) {
        this.view = view;
    }

    public ShapeDrawableBuilder setShape(int shape) {
        drawable.setShape(shape);
        return this;
    }

    public ShapeDrawableBuilder setRadius(float radius) {
        drawable.setRadius(radius, radius, radius, radius);
        return this;
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        drawable.setSolidColor(color);
        return this;
    }

    public ShapeDrawableBuilder setShadowColor(int color) {
        drawable.setShadowColor(color);
        return this;
    }

    public ShapeDrawableBuilder setShadowSize(int size) {
        drawable.setShadowSize(size);
        return this;
    }

    public ShapeDrawableBuilder setShadowOffsetX(int offsetX) {
        drawable.setShadowOffsetX(offsetX);
        return this;
    }

    public ShapeDrawableBuilder setShadowOffsetY(int offsetY) {
        drawable.setShadowOffsetY(offsetY);
        return this;
    }

    public void intoBackground() {
        view.setBackground(drawable);
    }
}
