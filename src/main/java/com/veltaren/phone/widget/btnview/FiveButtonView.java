/*
 * Draws a circular five-way control: a ring split into top, right, bottom and left segments around
 * a centre disc, and maps a point to position 1 to 4 for those segments or 5 for the disc. The
 * constructor reads attributes and fixes the angles of the gaps between segments. onMeasure
 * enlarges the size by a shadow inset and builds the segment and disc paths from those angles.
 * onDraw paints the ring, the shadows, the centre text, the segments and one icon rotated into
 * each segment, and getPositionAt hit-tests against the same paths. Until the first measure pass
 * the paths are empty, so no segments are drawn and getPositionAt returns 0.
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

import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

/**
 * Positions run clockwise from the top segment as 1 to 4, with 5 for the centre disc; drawing,
 * highlighting by getPressKeyPosition() and getPositionAt all use this numbering.
 */
public class FiveButtonView extends BaseBtnView {

    /**
     * Shared by every draw step; each step sets its own style, colour and stroke width, and each
     * shadow layer is cleared after use so later shapes cast none.
     */
    private Paint paint;
    private TextPaint textPaint;
    private Drawable icon;
    private String text;
    private int textSize;
    private ColorStateList textColors;

    private int ringColor;        // 圆环颜色
    private int backgroundColor;        // 区域填充颜色
    /**
     * Width in pixels of the outer ring drawn in ringColor; it also enters the inset, the arc
     * rectangle margins and the gap angles, and is 1 when the attribute is absent.
     */
    private int strokeWidth;
    private int secondaryColor;         // 圆环底色

    /**
     * Arc bounds for the four segments, rebuilt on each onMeasure; innerRect lies ringWidth inside
     * outerRect on every side.
     */
    private RectF outerRect;
    private RectF innerRect;
    private int lineWidth;          // 分割线的线宽
    private float outerGapAngle;    // 各扇形区域之间，圆环处的圆心角
    private float innerGapAngle;    // 各扇形区域之间，中心圆处的圆心角
    private float innerGapOffset;   // 各扇形区域之间，中心圆处直线到原点的距离
    private float outerGapOffset;   // 各扇形区域之间，圆环处直线到原点的距离
    private double diagonalOuterRadius;  // 对角线out点到原点的距离
    private double diagonalInnerRadius;  // 对角线Inner点到原点的距离
    private Path topSegmentPath;     // 上部扇形区域的路径
    private Path rightSegmentPath;   // 右边扇形区域的路径
    private Path bottomSegmentPath;  // 下部扇形区域的路径
    private Path leftSegmentPath;    // 左边扇形区域的路径
    private Path circlePath;              // 中心圆区域的路径
    /**
     * Margin added on each side of the measured size to leave room for the shadows, fixed once in
     * the constructor.
     */
    private int inset;
    /**
     * Radius of the centre disc, its highlight path and the text ellipsizing width; onDraw
     * declares a local of the same name that hides this field.
     */
    private float innerRadius;
    /**
     * Band width of the four segments and of the secondary-coloured ring beneath them; onDraw uses
     * strokeWidth, not this, for its own ring.
     */
    private float ringWidth;

    /**
     * Blur radii of three stacked shadows, paired in order with the downward offsets below.
     */
    private int outerShadowRadius;
    private int middleShadowRadius;
    private int innerShadowRadius;

    private int outerShadowOffset;
    private int middleShadowOffset;
    private int innerShadowOffset;

    public FiveButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FiveButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A software layer lets setShadowLayer render on filled circles, which hardware
        // acceleration does not support on older Android levels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Attributes are read by raw index into the FiveButtonView styleable array, so these
        // indexes must keep that array's order.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FiveButtonView);

        ringColor = ta.getColor(5, 0);
        strokeWidth = ta.getDimensionPixelSize(6, 1);
        icon = ta.getDrawable(3);
        text = ta.getString(0);
        textSize = ta.getDimensionPixelSize(2,
                getResources().getDimensionPixelSize(R.dimen.dp_18));
        textColors = ta.getColorStateList(1);
        ta.recycle();

        // Read once and stored, so draws never look the theme up again for these two colours.
        secondaryColor = AppApplication.getInstance().getThemeColor(R.attr.secondaryColor8);
        backgroundColor = AppApplication.getInstance().getThemeColor(R.attr.deviceSolidBgColor);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Width of the divider gaps between segments; the gap angles and offsets below derive from
        // it.
        lineWidth = getResources().getDimensionPixelSize(R.dimen.dp_1);
        innerRadius = getResources().getDimensionPixelSize(R.dimen.dp_30);
        ringWidth = getResources().getDimensionPixelSize(R.dimen.dp_40);

        outerShadowRadius = getResources().getDimensionPixelSize(R.dimen.dp_52);
        middleShadowRadius = getResources().getDimensionPixelSize(R.dimen.dp_26);
        innerShadowRadius = getResources().getDimensionPixelSize(R.dimen.dp_13);

        outerShadowOffset = getResources().getDimensionPixelSize(R.dimen.dp_26);
        middleShadowOffset = getResources().getDimensionPixelSize(R.dimen.dp_11);
        innerShadowOffset = getResources().getDimensionPixelSize(R.dimen.dp_4);

        // Example: outerShadowRadius 52 and strokeWidth 60 give a negative difference, so inset
        // becomes 0 and onMeasure keeps the parent's size.
        inset = outerShadowRadius - strokeWidth;
        inset = (inset >= 0) ? inset : 0;

        topSegmentPath = new Path();
        rightSegmentPath = new Path();
        bottomSegmentPath = new Path();
        leftSegmentPath = new Path();
        circlePath = new Path();
        outerRect = new RectF();
        innerRect = new RectF();

        /*
         * 外部圆相邻点处直线与圆心所组成三角形的圆心角
         * sin(Θ) = 对边 / 斜边
         * Θ = arcsin(对边 / 斜边)
         */
        outerGapAngle = (float) (
                Math.asin(lineWidth / 2f / (ringWidth + innerRadius + strokeWidth))
                        / Math.PI * 180
        );
        // Each angle is how far a divider of half width lineWidth/2 reaches around a circle, in
        // degrees, via asin of half the width over the radius. Example: lineWidth 2 and radius 31
        // give asin(1/31), about 1.85 degrees, trimmed from both ends of every inner arc. The
        // offsets that follow are the distance along the divider from the centre to where its edge
        // meets that circle, here 1 / tan(1.85 degrees), about 30.98.
        innerGapAngle = (float) (
                Math.asin(lineWidth / 2f / (innerRadius + strokeWidth))
                        / Math.PI * 180
        );
        // 中心圆处直线到原点的距离
        innerGapOffset = (float) (
                (lineWidth / 2f) / Math.tan(innerGapAngle * Math.PI / 180)
        );
        // 圆环处直线到原点的距离
        outerGapOffset = (float) (
                (lineWidth / 2f) / Math.tan(outerGapAngle * Math.PI / 180)
        );
    }

    /**
     * Applies on the next draw; the text is ellipsized at draw time, so the view's size is
     * unaffected.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * resId must name a colour state list resource; the colour is picked per draw from the
     * selected state.
     */
    public void setTextColor(int resId) {
        textColors = getResources().getColorStateList(resId);
        invalidate();
    }

    /**
     * Only a redraw is requested: inset, fixed in the constructor, and the segment paths, built in
     * onMeasure, are not recomputed here.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    // 四个扇形区域各角点的坐标
    public float topOuterLeftX;
    /**
     * These public corner points are written only by onMeasure and stay zero before the first
     * measure pass.
     */
    public float topOuterLeftY;
    public float topInnerLeftX;
    public float topInnerLeftY;
    public float topOuterRightX;
    public float topOuterRightY;
    public float topInnerRightX;
    public float topInnerRightY;

    /**
     * Bottom corners reuse the top X values and mirror Y about height.
     */
    public float bottomInnerLeftX;
    public float bottomInnerLeftY;
    public float bottomOuterLeftX;
    public float bottomOuterLeftY;
    public float bottomInnerRightX;
    public float bottomInnerRightY;
    public float bottomOuterRightX;
    public float bottomOuterRightY;

    /**
     * Transposed corner points for the left and right segments.
     */
    public float outerCosX;
    public float outerSinY;
    public float innerCosX;
    public float innerSinY;
    public float leftOuterBottomX;
    public float leftOuterBottomY;
    public float leftInnerBottomX;
    public float leftInnerBottomY;

    public float rightInnerTopX;
    public float rightInnerTopY;
    public float rightOuterTopX;
    public float rightOuterTopY;
    public float rightInnerBottomX;
    public float rightInnerBottomY;
    public float rightOuterBottomX;
    public float rightOuterBottomY;

    /**
     * Everything is derived from the measured size alone, and the diagonal maths takes half the
     * width for both axes, so the segments fit their arcs only when width equals height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Example: a 300x300 measurement with inset 40 becomes 380x380, and all later maths uses
        // 380.
        if (inset > 0) {
            width = width + inset * 2;
            height = height + inset * 2;
            setMeasuredDimension(width, height);
        }

        // Distance from each view edge to outerRect: the shadow inset plus the ring stroke.
        float lineWidthBottom = inset + strokeWidth;
        // opposite is half the width less lineWidth/2 over sin 45; times the square root of two it
        // gives hypotenuse. Example: width 380 and lineWidth 2 give opposite 188.59 and hypotenuse
        // 266.7.
        double opposite = (width / 2f - lineWidth / 2f / Math.sin(45 / 180f * Math.PI));
        float hypotenuse = (float) (opposite / Math.cos(45 / 180f * Math.PI));
        // Subtracting each gap offset, less half a line, leaves the distance from the top-left
        // corner along the diagonal to where the divider meets the inner circle or outer ring:
        // 266.7 - (31 - 1) = 236.7.
        diagonalInnerRadius = hypotenuse - (innerGapOffset - lineWidth / 2f);
        diagonalOuterRadius = hypotenuse - (outerGapOffset - lineWidth / 2f);
        // The point steps that distance along the diagonal from the top-left corner, then X shifts
        // right by lineWidth/2 over sin 45 so it lands on the divider's edge instead of the
        // diagonal.
        topOuterLeftX = (float) (diagonalOuterRadius * Math.sin(45 / 180f * Math.PI) + lineWidth / 2f / Math.sin(45 / 180f * Math.PI));
        topOuterLeftY = (float) (diagonalOuterRadius * Math.cos(45 / 180f * Math.PI));
        topInnerLeftX = (float) (diagonalInnerRadius * Math.sin(45 / 180f * Math.PI) + lineWidth / 2f / Math.sin(45 / 180f * Math.PI));
        topInnerLeftY = (float) (diagonalInnerRadius * Math.cos(45 / 180f * Math.PI));
        // Right-hand top corners mirror the left ones about the vertical centre line.
        topOuterRightX = width - topOuterLeftX;
        topOuterRightY = topOuterLeftY;
        topInnerRightX = width - topInnerLeftX;
        topInnerRightY = topInnerLeftY;
        bottomInnerLeftX = topInnerLeftX;
        bottomInnerLeftY = height - topInnerLeftY;
        bottomOuterLeftX = topOuterLeftX;
        bottomOuterLeftY = height - topOuterLeftY;
        bottomInnerRightX = width - topInnerLeftX;
        bottomInnerRightY = bottomInnerLeftY;
        bottomOuterRightX = width - topOuterLeftX;
        bottomOuterRightY = bottomOuterLeftY;
        // Swapping the sin and cos terms reflects the same points across the diagonal, giving the
        // left segment's upper points; the right segment mirrors them about width.
        outerCosX = (float) (diagonalOuterRadius * Math.cos(45 / 180f * Math.PI));
        outerSinY = (float) (diagonalOuterRadius * Math.sin(45 / 180f * Math.PI) + lineWidth / 2f / Math.sin(45 / 180f * Math.PI));
        innerCosX = (float) (diagonalInnerRadius * Math.cos(45 / 180f * Math.PI));
        innerSinY = (float) (diagonalInnerRadius * Math.sin(45 / 180f * Math.PI) + lineWidth / 2f / Math.sin(45 / 180f * Math.PI));
        leftOuterBottomX = outerCosX;
        leftOuterBottomY = height - outerSinY;
        leftInnerBottomX = innerCosX;
        leftInnerBottomY = height - innerSinY;
        rightInnerTopX = width - innerCosX;
        rightInnerTopY = innerSinY;
        rightOuterTopX = width - outerCosX;
        rightOuterTopY = outerSinY;
        rightInnerBottomX = width - innerCosX;
        rightInnerBottomY = leftInnerBottomY;
        rightOuterBottomX = width - outerCosX;
        rightOuterBottomY = leftOuterBottomY;

        outerRect.left = lineWidthBottom;
        outerRect.top = lineWidthBottom;
        outerRect.right = width - lineWidthBottom;
        outerRect.bottom = height - lineWidthBottom;

        // The inner arc radius is ringWidth smaller than the outer one.
        innerRect.left = lineWidthBottom + ringWidth;
        innerRect.top = lineWidthBottom + ringWidth;
        innerRect.right = outerRect.right - ringWidth;
        innerRect.bottom = outerRect.bottom - ringWidth;

        // Each segment runs the outer arc clockwise, a line to the inner corner, the inner arc
        // back with a negative sweep, then a line home. Canvas angles start at three o'clock and
        // grow clockwise, so top spans 225 to 315 less the gap angle at each end; arcTo without
        // forceMoveTo first joins the current point to the arc start with a line.
        topSegmentPath.reset();
        topSegmentPath.moveTo(topOuterLeftX, topOuterLeftY);
        topSegmentPath.arcTo(outerRect, outerGapAngle + 225f, 90f - outerGapAngle * 2f);
        topSegmentPath.lineTo(topInnerRightX, topInnerRightY);
        topSegmentPath.arcTo(innerRect, 315f - innerGapAngle, innerGapAngle * 2f - 90f);
        topSegmentPath.lineTo(topOuterLeftX, topOuterLeftY);
        topSegmentPath.close();

        // Same shape turned 90 degrees, from 315 through 0 to 45.
        rightSegmentPath.reset();
        rightSegmentPath.moveTo(rightOuterTopX, rightOuterTopY);
        rightSegmentPath.arcTo(outerRect, 315f + outerGapAngle, 90f - outerGapAngle * 2f);
        rightSegmentPath.lineTo(rightInnerBottomX, rightInnerBottomY);
        rightSegmentPath.arcTo(innerRect, 45f - innerGapAngle, innerGapAngle * 2f - 90f);
        rightSegmentPath.lineTo(rightOuterTopX, rightOuterTopY);
        rightSegmentPath.close();

        // From 45 to 135 around the bottom.
        bottomSegmentPath.reset();
        bottomSegmentPath.moveTo(bottomOuterRightX, bottomOuterRightY);
        bottomSegmentPath.arcTo(outerRect, 45f + outerGapAngle, 90f - outerGapAngle * 2f);
        bottomSegmentPath.lineTo(bottomInnerLeftX, bottomInnerLeftY);
        bottomSegmentPath.arcTo(innerRect, 135f - innerGapAngle, innerGapAngle * 2f - 90f);
        bottomSegmentPath.lineTo(bottomOuterRightX, bottomOuterRightY);
        bottomSegmentPath.close();

        // From 135 to 225 on the left; its inner line ends at the transposed inner point
        // (innerCosX, innerSinY), which has no left-top field of its own.
        leftSegmentPath.reset();
        leftSegmentPath.moveTo(leftOuterBottomX, leftOuterBottomY);
        leftSegmentPath.arcTo(outerRect, 135f + outerGapAngle, 90f - outerGapAngle * 2f);
        leftSegmentPath.lineTo(innerCosX, innerSinY);
        leftSegmentPath.arcTo(innerRect, 225f - innerGapAngle, innerGapAngle * 2f - 90f);
        leftSegmentPath.lineTo(leftOuterBottomX, leftOuterBottomY);
        leftSegmentPath.close();

        // The centre disc uses the field innerRadius, not innerRect, so position 5 is tested
        // against this disc.
        circlePath.reset();
        circlePath.addCircle(width / 2f, height / 2f, innerRadius, Path.Direction.CW);
        circlePath.close();
    }

    /**
     * Order matters: the outer ring and its shadowed fill first, then the centre disc and text,
     * then the segment band, its highlight and the icons, each layer covering the earlier ones.
     */
    @Override
    public void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Here the ring width is strokeWidth, and this local innerRadius is the disc just inside
        // that ring.
        float ringWidth = strokeWidth;
        float innerRadius = centerX - inset - ringWidth;

        // 绘制外环
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        // Placing the stroke's centre half a width inside puts its outer edge at centerX - inset:
        // centerX 190, inset 40 and strokeWidth 6 give radius 147, covering 144 to 150.
        float outerRadius = centerX - inset - ringWidth / 2f;
        canvas.drawCircle(centerX, centerY, outerRadius, paint);

        // Paint colour is still ringColor; the same disc is filled three times with different blur
        // and downward offset so the shadows stack, with x offset 0.
        paint.setStyle(Paint.Style.FILL);
        float shadowOffset = 0;
        paint.setShadowLayer(outerShadowRadius, shadowOffset, outerShadowOffset, 0x0F25334B);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);
        paint.setShadowLayer(middleShadowRadius, shadowOffset, middleShadowOffset, 0x1425334B);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);
        paint.setShadowLayer(innerShadowRadius, shadowOffset, innerShadowOffset, 0x0525334B);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);

        // Without this, every later fill on the shared paint would cast the last shadow.
        paint.clearShadowLayer();

        drawCenterContent(canvas);

        drawRingAndIcon(canvas);
    }

    /**
     * Fills the centre disc in backgroundColor with the same three stacked shadows, then draws the
     * text over it.
     */
    private void drawCenterContent(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // 绘制圆心背景
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);

        paint.setShadowLayer(outerShadowRadius, 0, outerShadowOffset, 0x0F25334B);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);
        paint.setShadowLayer(middleShadowRadius, 0, middleShadowOffset, 0x1425334B);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);
        paint.setShadowLayer(innerShadowRadius, 0, innerShadowOffset, 0x0525334B);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);

        paint.clearShadowLayer();

        // 绘制中心文字
        if (isEnabled()) {
            textPaint.setAlpha(255);
        } else {
            textPaint.setAlpha(80);
        }
        // Position 5 fills circlePath in the theme colour and draws the text in backgroundColor on
        // it; otherwise textColors gives the colour for the selected state, or its default colour.
        if (getPressKeyPosition() == 5) {
            // 绘制中心圆的背景
            paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(circlePath, paint);
            textPaint.setColor(backgroundColor);
        } else {
            textPaint.setColor(textColors.getColorForState(isSelected() ? SELECTED_STATE : UNSELECTED_STATE,
                    textColors.getDefaultColor()));
        }
        // Line height is descent minus ascent, ascent being negative; a baseline at centre plus
        // half that height less descent centres the line box. Example: ascent -40 and descent 10
        // give height 50 and baseline centerY + 15, box from centerY - 25 to centerY + 25.
        Paint.FontMetricsInt metricsInt = textPaint.getFontMetricsInt();
        float singleTextHeight = metricsInt.descent - metricsInt.ascent;
        if (!TextUtils.isEmpty(text)) {
            textPaint.measureText(text);
            // Text wider than the disc's diameter is cut at the end with an ellipsis, and the
            // shortened string is measured again to centre it horizontally.
            String str = TextUtils.ellipsize(text, textPaint, innerRadius * 2, TextUtils.TruncateAt.END).toString();
            float textWidth = textPaint.measureText(str);
            canvas.drawText(str, (getWidth() - textWidth) / 2, (getHeight() / 2f + singleTextHeight / 2 - metricsInt.descent), textPaint);
        }
    }

    // 取文字颜色用的选中/未选中状态
    private static final int[] SELECTED_STATE = {android.R.attr.state_selected};
    /**
     * A negative attribute matches a ColorStateList entry that needs the selected state absent.
     */
    private static final int[] UNSELECTED_STATE = {-android.R.attr.state_selected};

    /**
     * Draws the secondary-coloured band, fills the four segment paths over it, highlights the
     * pressed one, then draws the single icon four times, rotated into each segment.
     */
    private void drawRingAndIcon(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        float ringWidth = this.ringWidth;
        // Puts the band between outerShadowRadius and outerShadowRadius + ringWidth from the edge,
        // the same band the icon bounds use at the top.
        float outerRadius = centerX - outerShadowRadius - ringWidth / 2f;
        // 绘制默认按钮的背景色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);

        paint.setColor(secondaryColor);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);

        // The icon is centred in the top band, using its intrinsic width for both sides. Example:
        // outerShadowRadius 150, ringWidth 120 and width 48 give top 186 and bottom 234, centred
        // on 210.
        icon.setBounds((int) (centerX - icon.getIntrinsicWidth() / 2f),
                (int) (outerShadowRadius + (ringWidth - icon.getIntrinsicWidth()) / 2f),
                (int) (icon.getIntrinsicWidth() / 2f + centerX),
                (int) (outerShadowRadius + (ringWidth + icon.getIntrinsicWidth()) / 2));

        // Segments are filled before drawPressedSegment so the highlight is painted last and stays
        // on top.
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(topSegmentPath, paint);
        canvas.drawPath(rightSegmentPath, paint);
        canvas.drawPath(bottomSegmentPath, paint);
        canvas.drawPath(leftSegmentPath, paint);

        drawPressedSegment(canvas);

        // A colour filter stays on the drawable, so it is set or cleared before every draw;
        // position 1 tints the top icon white.
        if (getPressKeyPosition() == 1) {
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        } else {
            icon.clearColorFilter();
        }
        icon.draw(canvas);
        // Rotations accumulate about the centre: 90 degrees for right (2), 180 for bottom (3), 270
        // for left (4); restore removes them.
        canvas.save();

        for (int i = 0; i < 3; i++) {
            if (getPressKeyPosition() == (i + 2)) {
                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            } else {
                icon.clearColorFilter();
            }
            canvas.rotate(90, centerX, centerY);
            icon.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Only positions 1 to 4 paint here; any other value leaves the segments in backgroundColor,
     * and 5 is highlighted in drawCenterContent.
     */
    private void drawPressedSegment(Canvas canvas) {
        switch (getPressKeyPosition()) {
            case 1:
                paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(topSegmentPath, paint);
                break;
            case 2:
                paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(rightSegmentPath, paint);
                break;
            case 3:
                paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(bottomSegmentPath, paint);
                break;
            case 4:
                paint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(leftSegmentPath, paint);
                break;
        }
    }

    /**
     * Redraw because the text colour depends on the selected state.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    /**
     * Tests (x, y) in view coordinates against top, right, bottom, left, then centre, returning
     * the first hit or 0 for the gaps, the shadow margin and outside points. Each path becomes a
     * pixel Region clipped to its own bounds cast to int.
     */
    @Override
    public int getPositionAt(int x, int y) {
        // Allocated on every call and reused across the five checks.
        RectF bounds = new RectF();
        Region region = new Region();
        Region targetRegion = new Region();

        topSegmentPath.computeBounds(bounds, true);
        region.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        targetRegion.setPath(topSegmentPath, region);
        if (targetRegion.contains(x, y)) {
            return 1;
        }

        rightSegmentPath.computeBounds(bounds, true);
        region.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        targetRegion.setPath(rightSegmentPath, region);
        if (targetRegion.contains(x, y)) {
            return 2;
        }

        bottomSegmentPath.computeBounds(bounds, true);
        region.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        targetRegion.setPath(bottomSegmentPath, region);
        if (targetRegion.contains(x, y)) {
            return 3;
        }

        leftSegmentPath.computeBounds(bounds, true);
        region.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        targetRegion.setPath(leftSegmentPath, region);
        if (targetRegion.contains(x, y)) {
            return 4;
        }

        circlePath.computeBounds(bounds, true);
        region.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        targetRegion.setPath(circlePath, region);
        if (targetRegion.contains(x, y)) {
            return 5;
        }
        // Also returned before the first measure, when every path is empty.
        return 0;
    }
}
