/*
 * Draws a custom button as a rounded, stroked body under three stacked drop shadows, with an
 * optional centred icon and centred text, and tracks its own press state. The constructor reads
 * the styled attributes and derives borderInset, the margin that onMeasure adds around the
 * measured size so the shadows fit. Each drawBody run rebuilds the shared path from the body's
 * fill rectangle. onTouchEvent hit-tests touches against that path, so press detection depends on
 * an earlier draw. The pressed flag that onTouchEvent sets drives the pressed overlay and the
 * white tint in onDraw.
 */
package com.veltaren.phone.widget.btnview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

public class OneButtonView extends View {

    /**
     * Single-entry state sets passed to the text ColorStateList, so the text colour follows only
     * the selected or unselected state and ignores other view states.
     */
    private static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};
    private static final int[] UNSELECTED_STATE_SET = {-android.R.attr.state_selected};

    /**
     * Set only inside onTouchEvent when a touch lands in the body shape, and cleared on leaving
     * the shape, on up or on cancel; onDraw reads it for the overlay and tint.
     */
    private boolean pressed;

    private RectF rect;
    private int strokeColor;
    private int strokeWidth;
    private int pressedColor;
    private int radius;

    private Drawable selectedBackground;
    private Drawable centerDrawable;

    private int centerDrawableWidth, centerDrawableHeight;
    private String centerText;
    private int centerTextSize;
    private ColorStateList centerTextColor;

    private int shadowBlur1, shadowBlur2, shadowBlur3;
    private int shadowOffsetY1, shadowOffsetY2, shadowOffsetY3;

    private Paint paint;
    private Path path;
    private TextPaint textPaint;

    /**
     * Margin on every side between the view edge and the body, equal to shadowBlur1 minus
     * strokeWidth and clamped at zero, so the largest shadow is not clipped.
     */
    private int borderInset;
    /**
     * Subtracted from radius for the fill and the hit path, so the fill, which sits inside the
     * stroke, gets tighter corners than the stroke.
     */
    private int strokeInset;
    private int solidBgColor;

    public OneButtonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A software layer lets the shadow layers set in drawBody show on the rounded-rectangle
        // draws, which hardware acceleration ignores on older API levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OneButtonView);
        strokeColor = typedArray.getColor(15, Color.TRANSPARENT);
        pressedColor = typedArray.getColor(7, AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        strokeWidth = typedArray.getDimensionPixelSize(16, 1);
        radius = typedArray.getDimensionPixelSize(8, 10);
        selectedBackground = typedArray.getDrawable(0);
        centerDrawable = typedArray.getDrawable(1);
        centerDrawableWidth = typedArray.getDimensionPixelSize(3, 0);
        centerDrawableHeight = typedArray.getDimensionPixelSize(2, 0);
        centerText = typedArray.getString(4);
        centerTextSize = typedArray.getDimensionPixelSize(6, getResources().getDimensionPixelSize(R.dimen.dp_18));
        centerTextColor = typedArray.getColorStateList(5);
        shadowBlur1 = typedArray.getDimensionPixelSize(12, getResources().getDimensionPixelSize(R.dimen.dp_52));
        shadowBlur2 = typedArray.getDimensionPixelSize(13, getResources().getDimensionPixelSize(R.dimen.dp_26));
        shadowBlur3 = typedArray.getDimensionPixelSize(14, getResources().getDimensionPixelSize(R.dimen.dp_13));
        shadowOffsetY1 = typedArray.getDimensionPixelSize(9, getResources().getDimensionPixelSize(R.dimen.dp_26));
        shadowOffsetY2 = typedArray.getDimensionPixelSize(10, getResources().getDimensionPixelSize(R.dimen.dp_11));
        shadowOffsetY3 = typedArray.getDimensionPixelSize(11, getResources().getDimensionPixelSize(R.dimen.dp_4));
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        path = new Path();

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(centerTextSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        rect = new RectF();

        strokeInset = getResources().getDimensionPixelSize(R.dimen.dp_4);
        // Computed once here from the attribute values. For example, shadowBlur1 of 52 and
        // strokeWidth of 1 give 51, and a blur smaller than the stroke gives 0.
        borderInset = shadowBlur1 - strokeWidth;
        borderInset = borderInset >= 0 ? borderInset : 0;

        // Fill colour for the body, taken from the app theme rather than from the view's own
        // attributes.
        solidBgColor = AppApplication.getInstance().getThemeColor(R.attr.deviceSolidBgColor);
    }

    public void setText(String text) {
        centerText = text;
        invalidate();
    }

    public void setText(int id) {
        centerText = getResources().getString(id);
        invalidate();
    }

    public void setCenterTextSize(int textSize) {
        centerTextSize = textSize;
        textPaint.setTextSize(centerTextSize);
        invalidate();
    }

    public void setCenterTextColor(int resid) {
        centerTextColor = getResources().getColorStateList(resid);
        invalidate();
    }

    public void setStrokeColorColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Grows the size from super by borderInset on each side. With borderInset 51, a 200 by 100
     * measurement becomes 302 by 202. The larger size is set directly, without being checked again
     * against the parent's measure spec.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (borderInset > 0) {
            int width = getMeasuredWidth() + 2 * borderInset;
            int height = getMeasuredHeight() + 2 * borderInset;
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Forces fill style, so the pressed overlay fills even when the selected background is
        // drawn and drawBody, which would leave fill style anyway, is skipped.
        paint.setStyle(Paint.Style.FILL);
        // When selected with a selectedBackground, drawBody does not run, so the hit-test path
        // keeps whatever shape the last drawBody left, or stays empty if it never ran.
        if (isSelected()) {
            if (selectedBackground != null) {
                selectedBackground.setBounds(0, 0, getWidth(), getHeight());
                selectedBackground.draw(canvas);
            } else {
                // draw background
                drawBody(canvas);
            }
        } else {
            // draw background
            drawBody(canvas);
        }

        // The overlay fills the same path that is used for hit-testing, so it covers the body fill
        // but not the stroke.
        if (pressed) {
            // 按下状态
            paint.setColor(pressedColor);
            canvas.drawPath(path, paint);
        }

        if (centerDrawable != null) {
            if (isEnabled()) {
                centerDrawable.setAlpha(255);
            } else {
                // A disabled icon is dimmed to alpha 0x50 out of 255.
                centerDrawable.setAlpha(0x50);
            }
            // Centres the icon using the configured size only when both dimensions are set, and
            // otherwise its intrinsic size. A 48 by 48 icon in a 302 by 202 view gets bounds 127,
            // 77, 175, 125.
            if (centerDrawableWidth != 0 && centerDrawableHeight != 0) {
                centerDrawable.setBounds((int) ((getWidth() - centerDrawableWidth) / 2f),
                        (int) ((getHeight() - centerDrawableHeight) / 2f), (int) ((getWidth() + centerDrawableWidth) / 2f),
                        (int) ((getHeight() + centerDrawableHeight) / 2f));
            } else {
                centerDrawable.setBounds((int) ((getWidth() - centerDrawable.getIntrinsicWidth()) / 2f),
                        (int) ((getHeight() - centerDrawable.getIntrinsicHeight()) / 2f), (int) ((getWidth() + centerDrawable.getIntrinsicWidth()) / 2f),
                        (int) ((getHeight() + centerDrawable.getIntrinsicHeight()) / 2f));
            }
            if (pressed) {
                // SRC_ATOP paints white only where the icon has pixels, keeping its shape.
                centerDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            } else {
                centerDrawable.clearColorFilter();
            }
            centerDrawable.draw(canvas);
        }
        if (!TextUtils.isEmpty(centerText)) {
            if (isEnabled()) {
                textPaint.setAlpha(255);
            } else {
                textPaint.setAlpha(0x50);
            }
            if (pressed) {
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(centerTextColor.getColorForState(isSelected() ? SELECTED_STATE_SET : UNSELECTED_STATE_SET, centerTextColor.getDefaultColor()));
            }
            float textWidth = textPaint.measureText(centerText);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // The height from ascent to descent, in which ascent is negative. The baseline below
            // is half the view height plus half this height minus descent. With ascent -40,
            // descent 10 and height 202, this gives 101 + 25 - 10 = 116, which centres the
            // ascent-to-descent box.
            float fontHeight = fontMetrics.descent - fontMetrics.ascent;
            String text = centerText;
            // Ellipsizes against the full view width, borderInset included, not the body width,
            // and only when the text does not fit.
            if (getWidth() < textWidth) {
                text = TextUtils.ellipsize(centerText, textPaint, getWidth(), TextUtils.TruncateAt.END).toString();
                textWidth = textPaint.measureText(text);
            }
            canvas.drawText(
                    text,
                    (getWidth() - textWidth) / 2,
                    (getHeight() / 2f + fontHeight / 2f - fontMetrics.descent),
                    textPaint
            );
        }
    }

    /**
     * Draws the stroke first, on a rectangle inset by borderInset plus half the stroke width so
     * that the stroke lies wholly inside that inset. It then draws the fill on a rectangle inset
     * by the whole stroke width. With width 302, borderInset 51 and stroke 1, the stroke rectangle
     * runs from 51.5 to 250.5 and the fill from 52 to 250.
     */
    private void drawBody(Canvas canvas) {
        float halfStrokeWidth = (float) strokeWidth / 2;
        rect.left = (float) borderInset + halfStrokeWidth;
        rect.top = (float) borderInset + halfStrokeWidth;
        rect.right = (float) getWidth() - (float) borderInset - halfStrokeWidth;
        rect.bottom = (float) getHeight() - (float) borderInset - halfStrokeWidth;
        drawStroke(canvas);
        rect.left = (float) borderInset + (float) strokeWidth;
        rect.top = (float) borderInset + (float) strokeWidth;
        rect.right = (float) getWidth() - (float) borderInset - (float) strokeWidth;
        rect.bottom = (float) getHeight() - (float) borderInset - (float) strokeWidth;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0f);
        paint.setColor(solidBgColor);
        // The same fill is drawn three times, each time with a different blur, offset and shadow
        // colour, and the three shadows stack beneath the body. The shadow layer is cleared
        // afterwards, so later draws with this paint have no shadow.
        paint.setShadowLayer(shadowBlur1, 0, shadowOffsetY1, 0x0F25334B);
        canvas.drawRoundRect(rect, radius - strokeInset, radius - strokeInset, paint);
        paint.setShadowLayer(shadowBlur2, 0, shadowOffsetY2, 0x1425334B);
        canvas.drawRoundRect(rect, radius - strokeInset, radius - strokeInset, paint);
        paint.setShadowLayer(shadowBlur3, 0, shadowOffsetY3, 0x0525334B);
        canvas.drawRoundRect(rect, radius - strokeInset, radius - strokeInset, paint);
        paint.clearShadowLayer();

        // the touch area follows the current body shape only
        path.reset();
        // Stored in the shared path that both the pressed overlay and onTouchEvent use.
        path.addRoundRect(rect, radius - strokeInset, radius - strokeInset, Path.Direction.CW);
    }

    /**
     * Clears any shadow layer so the stroke has none, and uses the full radius, unlike the fill.
     */
    private void drawStroke(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(strokeColor);
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    /**
     * Passes the new drawable state to the icon, so a selector drawable switches with selection.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (centerDrawable != null) {
            centerDrawable.setState(getDrawableState());
        }
        invalidate();
    }

    /**
     * A resource ID of 0 removes the icon, and onDraw then skips it.
     */
    public void setCenterDrawable(int resId) {
        if (resId == 0) {
            centerDrawable = null;
        } else {
            centerDrawable = getResources().getDrawable(resId);
        }
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    /**
     * A disabled view returns false and does not consume the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        // 判断事件
        RectF r;
        Region region;
        Region clip;

        switch (event.getAction()) {
            // Builds a clip region from the path's bounds and shape. The touch point is cast to
            // int before the containment test.
            case MotionEvent.ACTION_DOWN:
                r = new RectF();
                region = new Region();
                clip = new Region();
                path.computeBounds(r, true);
                region.set((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                clip.setPath(path, region);

                // A down outside the body is consumed without calling super, so the framework
                // never enters its pressed state and no click follows.
                if (!clip.contains((int) event.getX(), (int) event.getY())) {
                    pressed = false;
                    setPressed(pressed);
                    return true;
                }

                // Inside the body, the down also goes to super, which handles the rest of the
                // click.
                pressed = true;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // 坐标 + 不规则tab的path == 判断手指位置是否在按钮内
                r = new RectF();
                region = new Region();
                clip = new Region();
                path.computeBounds(r, true);
                region.set((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                clip.setPath(path, region);

                // Leaving the body clears the framework pressed flag, so the ACTION_UP later
                // passed to super does not perform a click.
                if (!clip.contains((int) event.getX(), (int) event.getY())) {
                    pressed = false;
                    setPressed(pressed);
                    invalidate();

                    return true;
                }
                break;
            // Up and cancel clear only this view's flag and let super finish the gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }
}
