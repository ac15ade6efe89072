/*
 * Draws a speech-bubble background as one filled path: a rounded rectangle with a triangle on one
 * side, plus an optional blurred shadow from the paint's shadow layer. The Builder holds sizes and
 * colors, and apply() installs a new drawable on a view. getPadding reserves the shadow on every
 * side plus the arrow height on the arrow's side. onBoundsChange uses that same padding to place
 * the body and rebuild the path, and draw only paints the path built there.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.phone.R;

/**
 * 带箭头的气泡背景：圆角矩形加一个三角箭头，四周有阴影。
 * 箭头朝向和位置用 Gravity 表示，内边距会让出箭头和阴影的位置
 */
public final class ArrowDrawable extends Drawable {

    private final Builder builder;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private ArrowDrawable(Builder builder) {
        this.builder = builder;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(builder.backgroundColor);
        // The shadow blurs shadowSize pixels around the whole shape with no offset, which is why
        // getPadding adds that size on all four sides.
        if (builder.shadowSize > 0) {
            paint.setShadowLayer(builder.shadowSize, 0, 0, builder.shadowColor);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Rect padding = new Rect();
        // Insetting by getPadding keeps the padding and the drawn shape in agreement. For example,
        // a 200-wide bounds with shadow 4 and a top arrow of height 6 gives a body from 4 to 196
        // across, with its top at 10.
        getPadding(padding);
        // 气泡主体：去掉阴影和箭头占的边
        RectF body = new RectF(bounds.left + padding.left, bounds.top + padding.top,
                bounds.right - padding.right, bounds.bottom - padding.bottom);

        path.reset();
        // The triangle below becomes a second contour in this path whose base lies on the body's
        // edge, so the fill shows one shape.
        path.addRoundRect(body, builder.radius, builder.radius, Path.Direction.CW);

        float half = builder.arrowWidth / 2f;
        float height = builder.arrowHeight;
        // Each case puts the triangle's base on the body edge and its tip arrowHeight outside,
        // inside the padding reserved for it. Any other orientation adds no arrow.
        switch (builder.arrowOrientation) {
            case Gravity.TOP: {
                float x = arrowCenter(body.left, body.right);
                path.moveTo(x - half, body.top);
                path.lineTo(x, body.top - height);
                path.lineTo(x + half, body.top);
                break;
            }
            case Gravity.BOTTOM: {
                float x = arrowCenter(body.left, body.right);
                path.moveTo(x - half, body.bottom);
                path.lineTo(x, body.bottom + height);
                path.lineTo(x + half, body.bottom);
                break;
            }
            case Gravity.LEFT: {
                float y = arrowCenter(body.top, body.bottom);
                path.moveTo(body.left, y - half);
                path.lineTo(body.left - height, y);
                path.lineTo(body.left, y + half);
                break;
            }
            case Gravity.RIGHT: {
                float y = arrowCenter(body.top, body.bottom);
                path.moveTo(body.right, y - half);
                path.lineTo(body.right + height, y);
                path.lineTo(body.right, y + half);
                break;
            }
            default:
                break;
        }
        // close draws the base edge back along the body side, finishing the triangle.
        path.close();
    }

    /**
     * 箭头在边上的位置：靠前、靠后时离开圆角，否则居中
     */
    private float arrowCenter(float start, float end) {
        // The offset skips the corner radius plus a full arrow width, keeping the base clear of
        // the corner. With radius 4 and width 12, the center sits 16 from the start, so the base
        // spans 10 to 22.
        float offset = builder.radius + builder.arrowWidth;
        // TOP and LEFT both mean the start and BOTTOM and RIGHT the end, so one gravity value
        // works on horizontal and vertical edges.
        switch (builder.arrowGravity) {
            case Gravity.LEFT:
            case Gravity.TOP:
                return start + offset;
            case Gravity.RIGHT:
            case Gravity.BOTTOM:
                return end - offset;
            default:
                return (start + end) / 2f;
        }
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        int shadow = builder.shadowSize;
        padding.set(shadow, shadow, shadow, shadow);
        switch (builder.arrowOrientation) {
            case Gravity.TOP:
                padding.top += builder.arrowHeight;
                break;
            case Gravity.BOTTOM:
                padding.bottom += builder.arrowHeight;
                break;
            case Gravity.LEFT:
                padding.left += builder.arrowHeight;
                break;
            case Gravity.RIGHT:
                padding.right += builder.arrowHeight;
                break;
            default:
                break;
        }
        // Returning true makes setBackground apply this padding to the view.
        return true;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners, the arrow and the shadow leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    public static final class Builder {

        private int arrowOrientation = Gravity.TOP;
        private int arrowGravity = Gravity.CENTER;
        private final int arrowWidth;
        private final int arrowHeight;
        private final int radius;
        private int shadowSize;
        private final int shadowColor = 0x33000000;
        private int backgroundColor = Color.WHITE;

        public Builder(Context context) {
            // Arrow and corner sizes come from dimension resources here and have no setters.
            arrowWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
            arrowHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_6);
            radius = context.getResources().getDimensionPixelSize(R.dimen.dp_4);
        }

        /**
         * 箭头朝向：Gravity.TOP、BOTTOM、LEFT 或 RIGHT
         */
        public Builder setArrowOrientation(int orientation) {
            arrowOrientation = orientation;
            return this;
        }

        /**
         * 箭头在所在边上的位置：靠前（LEFT / TOP）、靠后（RIGHT / BOTTOM）或居中
         */
        public Builder setArrowGravity(int gravity) {
            arrowGravity = gravity;
            return this;
        }

        public Builder setShadowSize(int size) {
            shadowSize = size;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /**
         * 设为 View 的背景，View 的内边距随之让出箭头和阴影
         */
        public void apply(View view) {
            // 阴影需要软件绘制
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Each call makes a new drawable, which keeps a reference to this builder.
            view.setBackground(new ArrowDrawable(this));
        }
    }
}
