/*
 * Draws a rounded, shadowed panel split into 1, 2, 3, 4, 6, 8 or 9 key areas, chosen by a layout
 * type read from XML, and tells which key area a touch point falls in. onMeasure adds a shadow
 * margin around the measured size. It then rebuilds one Path per key area and the divider
 * rectangles between areas. onDraw reads those shapes to paint the outline, the shadowed
 * background, the dividers, a themed highlight under the pressed key and the centred labels.
 * getPositionAt tests the same Paths, so both drawing and hit testing rely on a measure pass
 * having run first. Per-key selected flags in mStateSelect choose each label's colour from the
 * ColorStateList.
 */
package com.veltaren.phone.widget.btnview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

/**
 * @describe：1,2,3,4,6,8,9键按钮自定义view（此类是处理1、2、3、4、6、8、9按钮的逻辑）
 */
public class OneTwoThreeFourSixEightNineButtonView extends BaseBtnView {
    //按钮的 描边颜色，描边宽度，圆角半径
    private int mStrokeColor, mStrokeWidth, mRadius;
    //文字大小，颜色
    private int mTextSize;
    /**
     * Label colour list, resolved per key against the selected or not-selected state in
     * drawItemText; a pressed key ignores it and uses white.
     */
    private ColorStateList mColor;
    //圆角半径相对描边圆角的缩进
    private int mCornerInset;
    //内部区域的 圆角半径
    private int mOuterRadius;
    //缝隙大小
    private int mGap;
    //布局类型
    private int mLayoutType;
    //是否是竖向排列的布局
    private boolean mIsVertical;
    //分割线颜色
    private int mFillColor;
    //按钮文字
    private String mLabel1, mLabel2, mLabel3, mLabel4, mLabel5, mLabel6, mLabel7, mLabel8, mLabel9;

    //背景色值
    private int mBackgroundColor;
    //阴影大半径，中半径，小半径
    private int mShadowRadiusLarge, mShadowRadiusMedium, mShadowRadiusSmall;
    //阴影大偏移，中偏移，小偏移
    private int mShadowOffsetLarge, mShadowOffsetMedium, mShadowOffsetSmall;
    //为阴影预留的留白
    private int mOffsets;
    //画笔
    private Paint mPaint;
    /**
     * Bold label paint; drawItemText changes its colour per key and onDraw changes its alpha per
     * frame, so those values carry over from the previous key or frame.
     */
    private TextPaint mTextPaint;
    //外形path
    private Path mPath1, mPath2, mPath3, mPath4, mPath5, mPath6, mPath7, mPath8, mPath9;
    /**
     * State set passed to ColorStateList.getColorForState for a key whose flag in mStateSelect is
     * true.
     */
    private static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    /**
     * A negated attribute means "state absent" in Android state sets, so this selects the colour
     * entry for a key that is not selected.
     */
    private static final int[] STATE_NOT_SELECTED = new int[]{-android.R.attr.state_selected};
    /**
     * Scratch rectangle reused for every rounded rect in drawBackground, so each frame draws
     * without allocating; each use overwrites all four edges first.
     */
    private RectF mBoundsF;
    /**
     * Selected flag per key number (1 to 9); a missing entry counts as not selected both in
     * toggleKeySelected and in drawItemText.
     */
    private SparseArray<Boolean> mStateSelect = new SparseArray<>();
    /**
     * Divider bands between key areas, filled in onMeasure and painted in drawBackground; the
     * constructor allocates only as many as the layout type needs, and the rest stay null.
     */
    private RectF mRectF1, mRectF2, mRectF3, mRectF4;

    /**
     * Inflation constructor; passes 0 as defStyleAttr, so no default style attribute is applied.
     */
    public OneTwoThreeFourSixEightNineButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the attributes, builds the paints and the nine reusable Paths, allocates divider
     * rectangles to match the layout type, and derives the inner corner radius and the shadow
     * margin.
     */
    public OneTwoThreeFourSixEightNineButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The shadow layers set on mPaint in drawBackground apply to shapes; hardware rendering
        // before API 28 applies Paint shadow layers only to text, so the view is drawn in
        // software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The numeric arguments below are indices into the R.styleable array for this view, so
        // they must keep matching the order of that declare-styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OneTwoThreeFourSixEightNineButtonView);
        mStrokeColor = typedArray.getColor(10, 0);
        mStrokeWidth = typedArray.getDimensionPixelSize(11, 1);
        mRadius = typedArray.getDimensionPixelSize(7, 10);
        // Layout type defaults to 2. The code handles 1, 2, 3, 4, 6, 8 and 9, and any other value
        // gets no key shapes, no dividers and no labels.
        mLayoutType = typedArray.getInt(4, 2);
        mIsVertical = typedArray.getBoolean(3, false);
        mLabel1 = typedArray.getString(6);
        mLabel2 = typedArray.getString(15);
        mLabel3 = typedArray.getString(14);
        mLabel4 = typedArray.getString(2);
        mLabel5 = typedArray.getString(1);
        mLabel6 = typedArray.getString(9);
        mLabel7 = typedArray.getString(8);
        mLabel8 = typedArray.getString(0);
        mLabel9 = typedArray.getString(5);
        // Falls back to the dp_18 dimension when the XML gives no text size.
        mTextSize = typedArray.getDimensionPixelSize(13, getResources().getDimensionPixelSize(R.dimen.dp_18));
        // drawItemText reads mColor without a null check, so a colour must come from this
        // attribute or from setTextColor before any non-empty label is drawn.
        mColor = typedArray.getColorStateList(12);
        typedArray.recycle();

        // Theme colours are resolved once here. A theme change is not seen by an existing view,
        // unlike the highlight colour, which onDraw resolves on every frame.
        mFillColor = AppApplication.getInstance().getThemeColor(R.attr.secondaryColor8);
        mBackgroundColor = AppApplication.getInstance().getThemeColor(R.attr.deviceSolidBgColor);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPath1 = new Path();
        mPath2 = new Path();
        mPath3 = new Path();
        mPath4 = new Path();
        mPath5 = new Path();
        mPath6 = new Path();
        mPath7 = new Path();
        mPath8 = new Path();
        mPath9 = new Path();
        mBoundsF = new RectF();
        // Dividers per layout: 2 has one, 3 and 4 have two, 6 has three, 8 and 9 have four, and 1
        // has none. Type 4 uses two because it needs one horizontal band and one vertical band
        // crossing at the centre.
        if (mLayoutType == 2) {
            mRectF1 = new RectF();
        } else if (mLayoutType == 3 || mLayoutType == 4) {
            mRectF1 = new RectF();
            mRectF2 = new RectF();
        } else if (mLayoutType == 6) {
            mRectF1 = new RectF();
            mRectF2 = new RectF();
            mRectF3 = new RectF();
        } else if (mLayoutType == 8 || mLayoutType == 9) {
            mRectF1 = new RectF();
            mRectF2 = new RectF();
            mRectF3 = new RectF();
            mRectF4 = new RectF();
        }

        //内部圆角比描边圆角小一个缩进距离
        mCornerInset = getResources().getDimensionPixelSize(R.dimen.dp_4);
        // The filled background sits inside the stroke, so its corner is tighter than the
        // outline's. For example, a 10 px mRadius and a 4 px dp_4 inset give 6 px, which is also
        // the corner size used by every key Path.
        mOuterRadius = mRadius - mCornerInset;

        mGap = getResources().getDimensionPixelSize(R.dimen.dp_2);
        mShadowRadiusLarge = getResources().getDimensionPixelSize(R.dimen.dp_52);
        mShadowRadiusMedium = getResources().getDimensionPixelSize(R.dimen.dp_26);
        mShadowRadiusSmall = getResources().getDimensionPixelSize(R.dimen.dp_13);
        mShadowOffsetLarge = getResources().getDimensionPixelSize(R.dimen.dp_26);
        mShadowOffsetMedium = getResources().getDimensionPixelSize(R.dimen.dp_11);
        mShadowOffsetSmall = getResources().getDimensionPixelSize(R.dimen.dp_4);
        //框的半径减去阴影的半径差值，就是留白
        mOffsets = mShadowRadiusLarge - mStrokeWidth;
        // Negative results are clamped so onMeasure never shrinks the view; for example a 52 px
        // large shadow radius and a 1 px stroke leave 51 px of margin on each side.
        mOffsets = mOffsets >= 0 ? mOffsets : 0;
    }

    //*****************************************布局******************************************

    /**
     * 设置文字
     */
    public void setLabels2(String label1, String label2) {
        // Only labels 1 and 2 change; the other labels keep their current values and stay drawn if
        // the layout shows them.
        mLabel1 = label1;
        mLabel2 = label2;
        invalidate();
    }

    /**
     * 设置文字
     */
    public void setLabels3(String label1, String label2, String label3) {
        // Labels 1 to 3 are replaced, and invalidate is enough because label text does not affect
        // the measured key areas.
        mLabel1 = label1;
        mLabel2 = label2;
        mLabel3 = label3;
        invalidate();
    }

    /**
     * 设置文字
     */
    public void setLabels4(String label1, String label2, String label3, String label4) {
        // Sets labels 1 to 4 for the two-by-two layout; labels 5 to 9 are untouched.
        mLabel1 = label1;
        mLabel2 = label2;
        mLabel3 = label3;
        mLabel4 = label4;
        invalidate();
    }

    /**
     * 设置文字
     */
    public void setLabels8(String label1, String label2, String label3, String label4,
                           String label5, String label6, String label7, String label8) {
        // Labels 1 to 8 are replaced; label 9 keeps its value, which only the nine-key layout
        // draws.
        mLabel1 = label1;
        mLabel2 = label2;
        mLabel3 = label3;
        mLabel4 = label4;
        mLabel5 = label5;
        mLabel6 = label6;
        mLabel7 = label7;
        mLabel8 = label8;
        invalidate();
    }

    /**
     * 设置文字
     */
    public void setLabels9(String label1, String label2, String label3, String label4,
                           String label5, String label6, String label7, String label8, String label9) {
        // Replaces all nine labels; layouts with fewer keys simply never draw the extra ones.
        mLabel1 = label1;
        mLabel2 = label2;
        mLabel3 = label3;
        mLabel4 = label4;
        mLabel5 = label5;
        mLabel6 = label6;
        mLabel7 = label7;
        mLabel8 = label8;
        mLabel9 = label9;
        invalidate();
    }

    /**
     * 设置文字大小
     */
    public void setTextSize(int textSize){
        // The paint is updated at once, so the next drawItemText measures and ellipsizes with the
        // new size; no relayout follows because key areas do not depend on text size.
        mTextSize = textSize;
        mTextPaint.setTextSize(mTextSize);
        invalidate();
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int color){
        // The argument is a colour resource id, not a colour value, because it is resolved through
        // getResources().getColorStateList.
        mColor = getResources().getColorStateList(color);
        invalidate();
    }

    /**
     * 设置描边颜色
     */
    public void setStrokeColorColor(int strokeColor) {
        // No invalidate here; the new outline colour shows on the next redraw for any other
        // reason.
        mStrokeColor = strokeColor;
    }

    /**
     * 设置描边宽度
     */
    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        // For every layout but 8, drawBackground sets the stroke width again from mStrokeWidth
        // before stroking and resets it to 0 afterwards. The padding and margin used by onMeasure
        // are not recalculated here.
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    /**
     * 设置描边圆角半径
     */
    public void setRadius(int radius) {
        // drawBackground uses mRadius for the outline corner on the next frame.
        mRadius = radius;
        invalidate();
    }

    /**
     * 切换按键的选中状态
     */
    public void toggleKeySelected(int key, boolean selected) {
        // The stored flag is flipped: absent or false becomes true, and true becomes false. The
        // result depends only on the stored value, and the redraw recolours that key's label.
        Boolean isSelected = mStateSelect.get(key);
        selected = isSelected == null || !isSelected;
        mStateSelect.put(key, selected);
        invalidate();
    }

    /**
     * Grows the size for the shadow margin and then rebuilds every key Path and divider rectangle
     * for the current layout type. onDraw and getPositionAt read these shapes, so they are stale
     * until the next measure pass.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measurement runs first, and the margin is added on top of whatever size it
        // produced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //根据测量结果，确定控件宽高，设置默认留白
        if (mOffsets > 0) {
            // For example, a 300 x 200 base size with mOffsets 51 becomes 402 x 302, leaving a 51
            // px band on every side for the shadows.
            int w = getMeasuredWidth() + (mOffsets * 2);
            int h = getMeasuredHeight() + (mOffsets * 2);
            setMeasuredDimension(w, h);
        }

        //原始框的宽高减去阴影距离及描边宽度。得到最终摆放数字的区域
        int width = getMeasuredWidth() - 2 * (mOffsets + mStrokeWidth);
        // Continuing the example with a 1 px stroke, the inner key area is 402 - 2 * 52 = 298 wide
        // and 302 - 104 = 198 high, which is the base size less the stroke on each side.
        int height = getMeasuredHeight() - 2 * (mOffsets + mStrokeWidth);

        //开始计算各个数字的区域的path
        //1比较简单只需要宽高
        final int padding = mOffsets + mStrokeWidth;
        // padding is the coordinate of the inner area's top-left corner. Every Path below is built
        // from padding, width, height and mOuterRadius in absolute view coordinates.
        if (mLayoutType == 1) {
            mPath1.reset();
            // Traces a single rounded rectangle counter-clockwise. Each corner is a quadratic
            // curve whose control point is the sharp corner, which approximates the round corners
            // drawRoundRect paints for the background.
            mPath1.moveTo(padding, padding + mOuterRadius);
            mPath1.lineTo(padding, padding + height - mOuterRadius);
            mPath1.quadTo(padding, padding + height, padding + mOuterRadius, padding + height);
            mPath1.lineTo(padding + width - mOuterRadius, padding + height);
            mPath1.quadTo(padding + width, padding + height, padding + width, padding + height - mOuterRadius);
            mPath1.lineTo(padding + width, padding + mOuterRadius);
            mPath1.quadTo(padding + width, padding, padding + width - mOuterRadius, padding);
            mPath1.lineTo(padding + mOuterRadius, padding);
            mPath1.quadTo(padding, padding, padding, padding + mOuterRadius);
            mPath1.close();
        } else if (mLayoutType == 2) {//2需要两组数字的点
            // Vertical means two columns split by a vertical divider; otherwise two rows split by
            // a horizontal divider.
            if (mIsVertical) {
                // The divider is centred on the width. With width 298, gap 2 and padding 52, it
                // runs from x = 201 to 203, and each key takes 148 px.
                mRectF1.left = padding + (float) (width - mGap) / 2;
                mRectF1.top = padding + 0;
                mRectF1.right = padding + (float) (width + mGap) / 2;
                mRectF1.bottom = padding + height;

                // Left key: runs from the divider's left edge to the panel's left edge, with only
                // the two outer corners rounded so it meets the divider squarely.
                mPath1.reset();
                mPath1.moveTo(mRectF1.left, mRectF1.top);
                mPath1.lineTo(mRectF1.left, mRectF1.bottom);
                mPath1.lineTo(padding + mOuterRadius, mRectF1.bottom);
                mPath1.quadTo(padding, mRectF1.bottom, padding, mRectF1.bottom - mOuterRadius);
                mPath1.lineTo(padding, mRectF1.top + mOuterRadius);
                mPath1.quadTo(padding, mRectF1.top, padding + mOuterRadius, mRectF1.top);
                mPath1.lineTo(mRectF1.left, mRectF1.top);
                mPath1.close();

                // Right key: mirrors the left one from the divider's right edge, rounding only its
                // top-right and bottom-right corners.
                mPath2.reset();
                mPath2.moveTo(mRectF1.right, mRectF1.top);
                mPath2.lineTo(padding + width - mOuterRadius, mRectF1.top);
                mPath2.quadTo(padding + width, mRectF1.top, padding + width, mRectF1.top + mOuterRadius);
                mPath2.lineTo(padding + width, padding + height - mOuterRadius);
                mPath2.quadTo(padding + width, padding + height, padding + width - mOuterRadius, padding + height);
                mPath2.lineTo(mRectF1.right, padding + height);
                mPath2.lineTo(mRectF1.right, mRectF1.top);
                mPath2.close();
            } else {
                // Horizontal split: the divider band is centred on the height, so the top key ends
                // at its top and the bottom key starts at its bottom.
                mRectF1.left = padding + 0;
                mRectF1.top = padding + (float) (height - mGap) / 2;
                mRectF1.right = padding + width;
                mRectF1.bottom = padding + (float) (height + mGap) / 2;

                // Top key, with only the top corners rounded; the bottom key below is its mirror.
                mPath1.reset();
                mPath1.moveTo(mRectF1.left, mRectF1.top);
                mPath1.lineTo(mRectF1.right, mRectF1.top);
                mPath1.lineTo(mRectF1.right, padding + mOuterRadius);
                mPath1.quadTo(mRectF1.right, padding, mRectF1.right - mOuterRadius, padding);
                mPath1.lineTo(mRectF1.left + mOuterRadius, padding);
                mPath1.quadTo(mRectF1.left, padding, mRectF1.left, padding + mOuterRadius);
                mPath1.lineTo(mRectF1.left, mRectF1.top);
                mPath1.close();

                mPath2.reset();
                mPath2.moveTo(mRectF1.left, mRectF1.bottom);
                mPath2.lineTo(mRectF1.right, mRectF1.bottom);
                mPath2.lineTo(mRectF1.right, padding + height - mOuterRadius);
                mPath2.quadTo(mRectF1.right, padding + height, mRectF1.right - mOuterRadius, padding + height);
                mPath2.lineTo(mRectF1.left + mOuterRadius, padding + height);
                mPath2.quadTo(mRectF1.left, padding + height, mRectF1.left, padding + height - mOuterRadius);
                mPath2.lineTo(mRectF1.left, mRectF1.bottom);
                mPath2.close();
            }
        } else if (mLayoutType == 3) {//3需要三组数字的点
            if (mIsVertical) {
                // Three columns of equal width, each with a gap-wide divider centred on the
                // one-third and two-thirds lines.
                float widthThreeOne = ((float) width) / 3;

                //第一列，
                mRectF1.left = widthThreeOne + padding - ((float) mGap) / 2;
                mRectF1.top = padding + 0;
                // With width 298, gap 2 and padding 52, one third is about 99.33, so the first
                // divider spans about 150.33 to 152.33.
                mRectF1.right = mRectF1.left + mGap;
                mRectF1.bottom = padding + height;

                //第二列，
                mRectF2.left = mRectF1.right + widthThreeOne;
                // The second divider starts one third after the first one ends, at about 251.67 in
                // the example, and ends at about 253.67.
                mRectF2.top = padding + 0;
                mRectF2.right = mRectF2.left + mGap;
                mRectF2.bottom = padding + height;

                // Key 1 is the left column and rounds its outer-left corners, from the panel's
                // left edge up to the first divider.
                mPath1.reset();
                //第一列左边到最左边
                mPath1.moveTo(mRectF1.left, mRectF1.top);
                mPath1.lineTo(mRectF1.left, mRectF1.bottom);
                mPath1.lineTo(padding + mOuterRadius, mRectF1.bottom);
                mPath1.quadTo(padding, mRectF1.bottom, padding, mRectF1.bottom - mOuterRadius);
                mPath1.lineTo(padding, mRectF1.top + mOuterRadius);
                mPath1.quadTo(padding, mRectF1.top, padding + mOuterRadius, mRectF1.top);
                mPath1.lineTo(mRectF1.left, mRectF1.top);
                mPath1.close();

                // The middle key has no rounded corners. Its right edge, mRectF1.right +
                // widthThreeOne, lands exactly on mRectF2.left, so it fills the space between the
                // dividers.
                mPath2.reset();
                //第一列右边累计到宽度的三分之二
                mPath2.moveTo(mRectF1.right, mRectF1.top);
                mPath2.lineTo(mRectF1.right + widthThreeOne, mRectF1.top);
                mPath2.lineTo(mRectF1.right + widthThreeOne, padding + height);
                mPath2.lineTo(mRectF1.right, padding + height);
                mPath2.lineTo(mRectF1.right, mRectF1.top);
                mPath2.close();

                mPath3.reset();
                //第二列右边累计到宽度的最右边
                mPath3.moveTo(mRectF2.right, mRectF2.top);
                mPath3.lineTo(padding + width - mOuterRadius, mRectF2.top);
                mPath3.quadTo(padding + width, mRectF2.top, padding + width, mRectF2.top + mOuterRadius);
                mPath3.lineTo(padding + width, padding + height - mOuterRadius);
                mPath3.quadTo(padding + width, padding + height, padding + width - mOuterRadius, padding + height);
                mPath3.lineTo(mRectF2.right, padding + height);
                mPath3.lineTo(mRectF2.right, mRectF2.top);
                mPath3.close();
            } else {
                // Three rows mirroring the vertical case, with dividers centred on one third and
                // two thirds of the height.
                float heightThreeOne = ((float) height) / 3;

                //第一行，
                mRectF1.left = padding + 0;
                mRectF1.top = padding + heightThreeOne - ((float) mGap) / 2;
                mRectF1.right = padding + width;
                mRectF1.bottom = mRectF1.top + mGap;
                //第二行，
                mRectF2.left = padding + 0;
                mRectF2.top = mRectF1.top + heightThreeOne;
                mRectF2.right = padding + width;
                mRectF2.bottom = mRectF2.top + mGap;

                mPath1.reset();
                //第一行上边到顶部
                mPath1.moveTo(mRectF1.left, mRectF1.top);
                mPath1.lineTo(mRectF1.right, mRectF1.top);
                mPath1.lineTo(mRectF1.right, padding + mOuterRadius);
                mPath1.quadTo(mRectF1.right, padding, mRectF1.right - mOuterRadius, padding);
                mPath1.lineTo(mRectF1.left + mOuterRadius, padding);
                mPath1.quadTo(mRectF1.left, padding, mRectF1.left, padding + mOuterRadius);
                mPath1.lineTo(mRectF1.left, mRectF1.top);
                mPath1.close();

                mPath2.reset();
                //第一行下边到三分之二高
                mPath2.moveTo(mRectF1.left, mRectF1.bottom);
                mPath2.lineTo(mRectF1.right, mRectF1.bottom);
                // The middle row ends at mRectF1.bottom + heightThreeOne - mGap, which equals
                // mRectF2.top, so it meets the second divider exactly.
                mPath2.lineTo(mRectF1.right, mRectF1.bottom + heightThreeOne - mGap);
                mPath2.lineTo(mRectF1.left, mRectF1.bottom + heightThreeOne - mGap);
                mPath2.lineTo(mRectF1.left, mRectF1.bottom);
                mPath2.close();

                mPath3.reset();
                //第二行下边到底部
                mPath3.moveTo(mRectF2.left, mRectF2.bottom);
                mPath3.lineTo(mRectF2.right, mRectF2.bottom);
                mPath3.lineTo(mRectF2.right, padding + height - mOuterRadius);
                mPath3.quadTo(mRectF2.right, padding + height, mRectF2.right - mOuterRadius, padding + height);
                mPath3.lineTo(mRectF2.left + mOuterRadius, padding + height);
                mPath3.quadTo(mRectF2.left, padding + height, mRectF2.left, padding + height - mOuterRadius);
                mPath3.lineTo(mRectF2.left, mRectF2.bottom);
                mPath3.close();
            }
        } else if (mLayoutType == 4) {//4需要四组数字
            // A two-by-two grid. mRectF1 is the horizontal band and mRectF2 the vertical band, and
            // both are centred, so each quadrant rounds only the corner that lies on the panel's
            // edge.
            mRectF1.left = padding + 0;
            mRectF1.top = padding + (float) (height - mGap) / 2;
            mRectF1.right = padding + width;
            mRectF1.bottom = padding + (float) (height + mGap) / 2;

            mRectF2.left = padding + (float) (width - mGap) / 2;
            mRectF2.top = padding + 0;
            mRectF2.right = mRectF2.left + mGap;
            mRectF2.bottom = padding + height;

            // Top-left quadrant, bounded on the right by the vertical band and below by the
            // horizontal band. Keys 2 to 4 follow clockwise-left-to-right, row by row.
            mPath1.reset();
            //与中点汇合
            mPath1.moveTo(mRectF1.left, mRectF1.top);
            mPath1.lineTo(mRectF2.left, mRectF1.top);
            mPath1.lineTo(mRectF2.left, padding + 0);
            mPath1.lineTo(mRectF1.left + mOuterRadius, padding + 0);
            mPath1.quadTo(mRectF1.left, padding + 0, mRectF1.left, padding + mOuterRadius);
            mPath1.lineTo(mRectF1.left, mRectF1.top);
            mPath1.close();

            mPath2.reset();
            //从中点继续，向右延伸
            mPath2.moveTo(mRectF2.right, mRectF1.top);
            mPath2.lineTo(mRectF1.right, mRectF1.top);
            mPath2.lineTo(mRectF1.right, padding + mOuterRadius);
            mPath2.quadTo(mRectF1.right, padding, mRectF1.right - mOuterRadius, padding);
            mPath2.lineTo(mRectF2.right, padding + 0);
            mPath2.lineTo(mRectF2.right, mRectF1.top);
            mPath2.close();

            mPath3.reset();
            //从左下角继续
            mPath3.moveTo(mRectF1.left, mRectF1.bottom);
            mPath3.lineTo(mRectF2.left, mRectF1.bottom);
            mPath3.lineTo(mRectF2.left, padding + height);
            mPath3.lineTo(mRectF1.left + mOuterRadius, padding + height);
            mPath3.quadTo(mRectF1.left, padding + height, mRectF1.left, padding + height - mOuterRadius);
            mPath3.lineTo(mRectF1.left, mRectF1.bottom);
            mPath3.close();

            mPath4.reset();
            //从中下角继续
            mPath4.moveTo(mRectF2.right, mRectF1.bottom);
            mPath4.lineTo(mRectF1.right, mRectF1.bottom);
            mPath4.lineTo(mRectF1.right, padding + height - mOuterRadius);
            mPath4.quadTo(mRectF1.right, padding + height, mRectF1.right - mOuterRadius, padding + height);
            mPath4.lineTo(mRectF2.right, padding + height);
            mPath4.lineTo(mRectF2.right, mRectF1.bottom);
            mPath4.close();
        } else if (mLayoutType == 6) {//6需要六组数字
            // Two rows of three. One horizontal band sits at half height and two vertical bands
            // sit at the thirds; only keys 1, 3, 4 and 6 touch panel corners and get rounded.
            float halfHeight = ((float) height) / 2;
            float widthThreeOne = ((float) width) / 3;
            mRectF1.left = padding + 0;
            mRectF1.top = padding + halfHeight - ((float) mGap) / 2;
            mRectF1.right = padding + width;
            mRectF1.bottom = mRectF1.top + mGap;

            mRectF2.left = padding + widthThreeOne - ((float) mGap) / 2;
            mRectF2.top = padding + 0;
            mRectF2.right = mRectF2.left + mGap;
            mRectF2.bottom = padding + height;

            // The second vertical band starts one third after the first band's left edge, so the
            // middle column is one third wide minus the gap.
            mRectF3.left = mRectF2.left + widthThreeOne;
            mRectF3.top = padding + 0;
            mRectF3.right = mRectF3.left + mGap;
            mRectF3.bottom = padding + height;

            mPath1.reset();
            //与中点汇合
            mPath1.moveTo(mRectF1.left, mRectF1.top);
            mPath1.lineTo(mRectF2.left, mRectF1.top);
            mPath1.lineTo(mRectF2.left, padding + 0);
            mPath1.lineTo(mRectF1.left + mOuterRadius, padding + 0);
            mPath1.quadTo(mRectF1.left, padding + 0, mRectF1.left, padding + mOuterRadius);
            mPath1.lineTo(mRectF1.left, mRectF1.top);
            mPath1.close();

            mPath2.reset();
            //从中点继续，向右延伸宽度三分之一
            mPath2.moveTo(mRectF2.right, mRectF1.top);
            // Middle top key: a plain rectangle between the two vertical bands, from the panel top
            // down to the horizontal band.
            mPath2.lineTo(mRectF3.left, mRectF1.top);
            mPath2.lineTo(mRectF3.left, padding + 0);
            mPath2.lineTo(mRectF2.right, padding + 0);
            mPath2.lineTo(mRectF2.right, mRectF1.top);
            mPath2.close();

            mPath3.reset();
            //从三分之一继续，向右延伸到最右边
            mPath3.moveTo(mRectF3.right, mRectF1.top);
            mPath3.lineTo(padding + width, mRectF1.top);
            mPath3.lineTo(padding + width, padding + mOuterRadius);
            mPath3.quadTo(padding + width, padding, padding + width - mOuterRadius, padding);
            mPath3.lineTo(mRectF3.right, padding + 0);
            mPath3.lineTo(mRectF3.right, mRectF1.top);
            mPath3.close();

            mPath4.reset();
            //从左下角继续
            mPath4.moveTo(mRectF1.left, mRectF1.bottom);
            mPath4.lineTo(mRectF2.left, mRectF1.bottom);
            mPath4.lineTo(mRectF2.left, padding + height);
            mPath4.lineTo(mRectF1.left + mOuterRadius, padding + height);
            mPath4.quadTo(mRectF1.left, padding + height, mRectF1.left, padding + height - mOuterRadius);
            mPath4.lineTo(mRectF1.left, mRectF1.bottom);
            mPath4.close();

            mPath5.reset();
            //从中下角继续
            mPath5.moveTo(mRectF2.right, mRectF1.bottom);
            mPath5.lineTo(mRectF3.left, mRectF1.bottom);
            mPath5.lineTo(mRectF3.left, padding + height);
            mPath5.lineTo(mRectF2.right, padding + height);
            mPath5.lineTo(mRectF2.right, mRectF1.bottom);
            mPath5.close();

            //从三分之一继续，向右延伸到最右边
            mPath6.reset();
            mPath6.moveTo(mRectF3.right, mRectF1.bottom);
            mPath6.lineTo(padding + width, mRectF1.bottom);
            mPath6.lineTo(padding + width, padding + height - mOuterRadius);
            mPath6.quadTo(padding + width, padding + height, padding + width - mOuterRadius, padding + height);
            mPath6.lineTo(mRectF3.right, padding + height);
            mPath6.lineTo(mRectF3.right, mRectF1.bottom);
            mPath6.close();
        } else if (mLayoutType == 8) {//8需要八组数字
            // The eight-key layout is two separate stacked halves, each a two-by-two grid, with a
            // band of mStrokeWidth between the halves. With height 201 and a 1 px stroke, each row
            // is (201 - 1) / 4 = 50 high.
            float heightFourOne = ((float) height - mStrokeWidth) / 4;
            float widthTwoOne = ((float) width) / 2;
            mRectF1.left = padding + 0;
            mRectF1.top = padding + heightFourOne - ((float) mGap) / 2;
            mRectF1.right = padding + width;
            mRectF1.bottom = mRectF1.top + mGap;

            mRectF2.left = padding + 0;
            // The lower horizontal divider sits half a row into the lower half, which starts
            // mStrokeWidth below the upper half. In the example its top is mRectF1.top + 101.
            mRectF2.top = mRectF1.top + heightFourOne * 2 + mStrokeWidth;
            mRectF2.right = padding + width;
            mRectF2.bottom = mRectF2.top + mGap;

            mRectF3.left = padding + widthTwoOne - ((float) mGap) / 2;
            mRectF3.top = padding + 0;
            mRectF3.right = mRectF3.left + mGap;
            // The upper vertical divider stops at the bottom of the upper half, so the band
            // between halves stays divider-free.
            mRectF3.bottom = mRectF3.top + heightFourOne * 2;

            // The lower vertical divider is aligned with the upper one and spans the lower half
            // down to the panel bottom.
            mRectF4.left = mRectF3.left;
            mRectF4.top = padding + heightFourOne * 2 + mStrokeWidth;
            mRectF4.right = mRectF3.left + mGap;
            mRectF4.bottom = padding + height;

            //计算中间的高度
            float bottomValue = padding + ((float) (height - mStrokeWidth) / 2);
            // bottomValue is the bottom edge of the upper half, padding + (height - stroke) / 2,
            // which is padding + 100 in the example. It matches the upper background drawn in
            // drawBackground, so keys 3 and 4 get rounded bottom corners there.
            mPath1.reset();
            //与中点汇合
            mPath1.moveTo(mRectF1.left, mRectF1.top);
            mPath1.lineTo(mRectF3.left, mRectF1.top);
            mPath1.lineTo(mRectF3.left, padding + 0);
            mPath1.lineTo(mRectF1.left + mOuterRadius, padding + 0);
            mPath1.quadTo(mRectF1.left, padding + 0, mRectF1.left, padding + mOuterRadius);
            mPath1.lineTo(mRectF1.left, mRectF1.top);
            mPath1.close();

            mPath2.reset();
            //从中点继续，
            mPath2.moveTo(mRectF3.right, mRectF1.top);
            mPath2.lineTo(padding + width, mRectF1.top);
            mPath2.lineTo(padding + width, padding + mOuterRadius);
            mPath2.quadTo(padding + width, padding, padding + width - mOuterRadius, padding);
            mPath2.lineTo(mRectF3.right, padding + 0);
            mPath2.lineTo(mRectF3.right, mRectF1.top);
            mPath2.close();

            mPath3.reset();
            //从左下角继续
            mPath3.moveTo(mRectF1.left, mRectF1.bottom);
            mPath3.lineTo(mRectF3.left, mRectF1.bottom);
            mPath3.lineTo(mRectF3.left, bottomValue);
            mPath3.lineTo(mRectF1.left + mOuterRadius, bottomValue);
            mPath3.quadTo(mRectF1.left, bottomValue, mRectF1.left, bottomValue - mOuterRadius);
            mPath3.lineTo(mRectF1.left, mRectF1.bottom);
            mPath3.close();

            mPath4.reset();
            //从中下角继续
            mPath4.moveTo(mRectF3.right, mRectF1.bottom);
            mPath4.lineTo(padding + width, mRectF1.bottom);
            mPath4.lineTo(padding + width, bottomValue - mOuterRadius);
            mPath4.quadTo(padding + width, bottomValue, padding + width - mOuterRadius, bottomValue);
            mPath4.lineTo(mRectF3.right, bottomValue);
            mPath4.lineTo(mRectF3.right, mRectF1.bottom);
            mPath4.close();


            //计算中间的高度
            float topLeftValue = padding + ((float) (height + mStrokeWidth) / 2);
            // topLeftValue is the top edge of the lower half, padding + (height + stroke) / 2,
            // which is padding + 101 in the example. Keys 5 and 6 round their top corners there,
            // leaving the stroke-wide band between them and keys 3 and 4.
            mPath5.reset();
            //中上
            mPath5.moveTo(mRectF2.left, mRectF2.top);
            mPath5.lineTo(mRectF4.left, mRectF2.top);
            mPath5.lineTo(mRectF4.left, topLeftValue);
            mPath5.lineTo(mRectF2.left + mOuterRadius, topLeftValue);
            // Here the curve runs downwards from the half's top edge, because key 5 is the
            // top-left cell of the lower grid.
            mPath5.quadTo(mRectF2.left, topLeftValue, mRectF2.left, topLeftValue + mOuterRadius);
            mPath5.lineTo(mRectF2.left, mRectF2.top);
            mPath5.close();

            mPath6.reset();
            mPath6.moveTo(mRectF4.right, mRectF2.top);
            mPath6.lineTo(padding + width, mRectF2.top);
            mPath6.lineTo(padding + width, topLeftValue + mOuterRadius);
            mPath6.quadTo(padding + width, topLeftValue, padding + width - mOuterRadius, topLeftValue);
            mPath6.lineTo(mRectF4.right, topLeftValue);
            mPath6.lineTo(mRectF4.right, mRectF2.top);
            mPath6.close();

            mPath7.reset();
            //从中下角继续
            mPath7.moveTo(mRectF2.left, mRectF2.bottom);
            mPath7.lineTo(mRectF4.left, mRectF2.bottom);
            mPath7.lineTo(mRectF4.left, padding + height);
            mPath7.lineTo(mRectF2.left + mOuterRadius, padding + height);
            mPath7.quadTo(mRectF2.left, padding + height, mRectF2.left, padding + height - mOuterRadius);
            mPath7.lineTo(mRectF2.left, mRectF2.bottom);
            mPath7.close();

            mPath8.reset();
            //从右下角继续，
            mPath8.moveTo(mRectF4.right, mRectF2.bottom);
            mPath8.lineTo(padding + width, mRectF2.bottom);
            mPath8.lineTo(padding + width, padding + height - mOuterRadius);
            mPath8.quadTo(padding + width, padding + height, padding + width - mOuterRadius, padding + height);
            mPath8.lineTo(mRectF4.right, padding + height);
            mPath8.lineTo(mRectF4.right, mRectF2.bottom);
            mPath8.close();
        } else if (mLayoutType == 9) {//9需要九组数字
            // A three-by-three grid. Two horizontal and two vertical dividers are centred on the
            // thirds; only keys 1, 3, 7 and 9 are rounded, and the rest are plain rectangles.
            float heightThreeOne = ((float) height) / 3;
            float widthThreeOne = ((float) width) / 3;
            mRectF1.left = padding + 0;
            mRectF1.top = padding + heightThreeOne - ((float) mGap) / 2;
            mRectF1.right = padding + width;
            mRectF1.bottom = mRectF1.top + mGap;

            mRectF2.left = padding + 0;
            mRectF2.top = mRectF1.top + heightThreeOne;
            mRectF2.right = padding + width;
            mRectF2.bottom = mRectF2.top + mGap;

            mRectF3.left = padding + widthThreeOne - ((float) mGap) / 2;
            mRectF3.top = padding + 0;
            mRectF3.right = mRectF3.left + mGap;
            mRectF3.bottom = padding + height;

            mRectF4.left = mRectF3.left + widthThreeOne;
            mRectF4.top = padding + 0;
            mRectF4.right = mRectF4.left + mGap;
            mRectF4.bottom = padding + height;

            mPath1.reset();
            //与中点汇合
            mPath1.moveTo(mRectF1.left, mRectF1.top);
            mPath1.lineTo(mRectF3.left, mRectF1.top);
            mPath1.lineTo(mRectF3.left, padding + 0);
            mPath1.lineTo(mRectF1.left + mOuterRadius, padding + 0);
            mPath1.quadTo(mRectF1.left, padding + 0, mRectF1.left, padding + mOuterRadius);
            mPath1.lineTo(mRectF1.left, mRectF1.top);
            mPath1.close();

            mPath2.reset();
            //从中点继续，向右延伸宽度三分之一
            mPath2.moveTo(mRectF3.right, mRectF1.top);
            mPath2.lineTo(mRectF4.left, mRectF1.top);
            mPath2.lineTo(mRectF4.left, padding + 0);
            mPath2.lineTo(mRectF3.right, padding + 0);
            mPath2.lineTo(mRectF3.right, mRectF1.top);
            mPath2.close();

            mPath3.reset();
            //从三分之一继续，向右延伸到最右边
            mPath3.moveTo(mRectF4.right, mRectF1.top);
            mPath3.lineTo(padding + width, mRectF1.top);
            mPath3.lineTo(padding + width, padding + mOuterRadius);
            mPath3.quadTo(padding + width, padding, padding + width - mOuterRadius, padding);
            mPath3.lineTo(mRectF4.right, padding + 0);
            mPath3.lineTo(mRectF4.right, mRectF1.top);
            mPath3.close();

            mPath4.reset();
            //从左下角继续
            mPath4.moveTo(mRectF1.left, mRectF1.bottom);
            mPath4.lineTo(mRectF3.left, mRectF1.bottom);
            // Middle-row keys run from the first horizontal divider's bottom for heightThreeOne -
            // mGap, which ends exactly at mRectF2.top.
            mPath4.lineTo(mRectF3.left, mRectF1.bottom + heightThreeOne - mGap);
            mPath4.lineTo(mRectF1.left, mRectF1.bottom + heightThreeOne - mGap);
            mPath4.lineTo(mRectF1.left, mRectF1.bottom);
            mPath4.close();

            mPath5.reset();
            //从中下角继续
            mPath5.moveTo(mRectF3.right, mRectF1.bottom);
            mPath5.lineTo(mRectF4.left, mRectF1.bottom);
            mPath5.lineTo(mRectF4.left, mRectF1.bottom + heightThreeOne - mGap);
            mPath5.lineTo(mRectF3.right, mRectF1.bottom + heightThreeOne - mGap);
            mPath5.lineTo(mRectF3.right, mRectF1.bottom);
            mPath5.close();

            mPath6.reset();
            //从三分之一继续，向右延伸到最右边
            mPath6.moveTo(mRectF4.right, mRectF1.bottom);
            mPath6.lineTo(padding + width, mRectF1.bottom);
            mPath6.lineTo(padding + width, mRectF1.bottom + heightThreeOne - mGap);
            mPath6.lineTo(mRectF4.right, mRectF1.bottom + heightThreeOne - mGap);
            mPath6.lineTo(mRectF4.right, mRectF1.bottom);
            mPath6.close();

            mPath7.reset();
            //从左边继续
            mPath7.moveTo(mRectF2.left, mRectF2.bottom);
            mPath7.lineTo(mRectF3.left, mRectF2.bottom);
            mPath7.lineTo(mRectF3.left, padding + height);
            mPath7.lineTo(mRectF2.left + mOuterRadius, padding + height);
            mPath7.quadTo(mRectF2.left, padding + height, mRectF2.left, padding + height - mOuterRadius);
            mPath7.lineTo(mRectF2.left, mRectF2.bottom);
            mPath7.close();

            mPath8.reset();
            //从中下角继续
            mPath8.moveTo(mRectF3.right, mRectF2.bottom);
            mPath8.lineTo(mRectF4.left, mRectF2.bottom);
            mPath8.lineTo(mRectF4.left, mRectF2.bottom + heightThreeOne - mGap);
            mPath8.lineTo(mRectF3.right, mRectF2.bottom + heightThreeOne - mGap);
            mPath8.lineTo(mRectF3.right, mRectF2.bottom);
            mPath8.close();

            // Bottom-right key, rounding only its bottom-right corner.
            mPath9.reset();
            //从三分之一继续，向右延伸到最右边
            mPath9.moveTo(mRectF4.right, mRectF2.bottom);
            mPath9.lineTo(padding + width, mRectF2.bottom);
            mPath9.lineTo(padding + width, padding + height - mOuterRadius);
            mPath9.quadTo(padding + width, padding + height, padding + width - mOuterRadius, padding + height);
            mPath9.lineTo(mRectF4.right, padding + height);
            mPath9.lineTo(mRectF4.right, mRectF2.bottom);
            mPath9.close();
        }
    }

    /**
     * Paints in layers, from back to front: the outline and shadowed background, the dividers, the
     * pressed-key highlight and then the labels. Drawing the labels last keeps the white label
     * text readable on top of the highlight.
     */
    @Override
    public void onDraw(Canvas canvas) {
        //绘制背景
        mPaint.setStyle(Paint.Style.FILL);
        // drawBackground leaves mPaint with FILL style and no shadow layer, which the highlight
        // below relies on.
        drawBackground(canvas);

        //画主题色
        mPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        // Only the pressed key is highlighted. A key number whose Path the current layout never
        // built draws nothing, because reset Paths are empty.
        switch (getPressKeyPosition()) {
            case 1:
                canvas.drawPath(mPath1, mPaint);
                break;
            case 2:
                canvas.drawPath(mPath2, mPaint);
                break;
            case 3:
                canvas.drawPath(mPath3, mPaint);
                break;
            case 4:
                canvas.drawPath(mPath4, mPaint);
                break;
            case 5:
                canvas.drawPath(mPath5, mPaint);
                break;
            case 6:
                canvas.drawPath(mPath6, mPaint);
                break;
            case 7:
                canvas.drawPath(mPath7, mPaint);
                break;
            case 8:
                canvas.drawPath(mPath8, mPaint);
                break;
            case 9:
                canvas.drawPath(mPath9, mPaint);
                break;
            default:
                break;
        }


        //写字
        if (isEnabled()) {
            // Alpha is set on every frame because mTextPaint keeps its last value. The disabled
            // value 80 out of 255 is about 0.3 opacity.
            mTextPaint.setAlpha(255);
        } else {
            //按钮不可用时使用 0.3f 的透明度
            mTextPaint.setAlpha(80);
        }

        // 计算 Baseline 的位置，让文字垂直居中
        Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
        // Ascent is negative, so descent - ascent is the full glyph box height used to centre the
        // baseline in drawItemText.
        float fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;

        //获取除了阴影和描边的中心点，剩下的可以放置文字的宽高
        int offsets = mOffsets + mStrokeWidth;
        // These are the same inner dimensions onMeasure used for the Paths, assuming the laid-out
        // size equals the measured size.
        float contentHeight = getHeight() - 2 * offsets;
        float contentWidth = getWidth() - 2 * offsets;
        // 每一个数字,最后占用的 高度 和 宽度
        float itemHeight = 0;
        float itemWidth = 0;

        // Row height per layout; layout 8 is handled with its width below because its rows exclude
        // the band between halves.
        if (mLayoutType == 1) {
            itemHeight = contentHeight;
        } else if (mLayoutType == 2) {
            if (mIsVertical) {
                itemHeight = contentHeight;
            } else {
                itemHeight = contentHeight / 2;
            }
        } else if (mLayoutType == 3) {
            if (mIsVertical) {
                itemHeight = contentHeight;
            } else {
                itemHeight = contentHeight / 3;
            }
        } else if (mLayoutType == 4 || mLayoutType == 6) {
            itemHeight = contentHeight / 2;
        } else if (mLayoutType == 9) {
            itemHeight = contentHeight / 3;
        }

        if (mLayoutType == 1) {
            itemWidth = contentWidth;
        } else if (mLayoutType == 2) {
            if (mIsVertical) {
                itemWidth = contentWidth / 2;
            } else {
                itemWidth = contentWidth;
            }
        } else if (mLayoutType == 3) {
            if (mIsVertical) {
                itemWidth = contentWidth / 3;
            } else {
                itemWidth = contentWidth;
            }
        } else if (mLayoutType == 4) {
            itemWidth = contentWidth / 2;
        } else if (mLayoutType == 6) {
            itemWidth = contentWidth / 3;
        } else if (mLayoutType == 8) {
            itemWidth = contentWidth / 2;
            // Matches heightFourOne in onMeasure. For example (200 - 1) / 4 = 49.75 per row, and
            // drawItemText later pushes rows 2 and 3 down by mStrokeWidth.
            itemHeight = (contentHeight - mStrokeWidth) / 4f;
        } else if (mLayoutType == 9) {
            itemWidth = contentWidth / 3;
        }

        // The third and fourth arguments are the column and row index of each key's cell, counted
        // from 0. The cell's origin is offsets plus index times item size.
        if (mLayoutType == 1) {
            //画所有文字
            drawItemText(canvas, 1, 0, 0, mLabel1, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
        } else if (mLayoutType == 2) {
            if (mIsVertical) {
                //画所有文字
                drawItemText(canvas, 1, 0, 0, mLabel1, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
                // In the vertical two-key layout, key 2 is column 1 of row 0, so its text is
                // centred at offsets + 1.5 * itemWidth.
                drawItemText(canvas, 2, 1, 0, mLabel2, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            } else {
                //画所有文字
                drawItemText(canvas, 1, 0, 0, mLabel1, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
                drawItemText(canvas, 2, 0, 1, mLabel2, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            }
        } else if (mLayoutType == 3) {
            if (mIsVertical) {
                //画所有文字
                drawItemText(canvas, 1, 0, 0, mLabel1, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
                drawItemText(canvas, 2, 1, 0, mLabel2, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
                drawItemText(canvas, 3, 2, 0, mLabel3, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            } else {
                //画所有文字
                drawItemText(canvas, 1, 0, 0, mLabel1, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
                drawItemText(canvas, 2, 0, 1, mLabel2, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
                drawItemText(canvas, 3, 0, 2, mLabel3, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            }
        } else if (mLayoutType == 4) {
            //画所有文字
            drawItemText(canvas, 1, 0, 0, mLabel1, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 2, 1, 0, mLabel2, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 3, 0, 1, mLabel3, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 4, 1, 1, mLabel4, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
        } else if (mLayoutType == 6) {
            //画所有文字
            drawItemText(canvas, 1, 0, 0, mLabel1, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 2, 1, 0, mLabel2, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 3, 2, 0, mLabel3, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 4, 0, 1, mLabel4, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 5, 1, 1, mLabel5, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 6, 2, 1, mLabel6, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
        } else if (mLayoutType == 8) {
            //画所有文字
            drawItemText(canvas, 1, 0, 0, mLabel1, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 2, 1, 0, mLabel2, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 3, 0, 1, mLabel3, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 4, 1, 1, mLabel4, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 5, 0, 2, mLabel5, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 6, 1, 2, mLabel6, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 7, 0, 3, mLabel7, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 8, 1, 3, mLabel8, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
        } else if (mLayoutType == 9) {
            //画所有文字
            drawItemText(canvas, 1, 0, 0, mLabel1, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 2, 1, 0, mLabel2, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 3, 2, 0, mLabel3, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 4, 0, 1, mLabel4, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 5, 1, 1, mLabel5, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 6, 2, 1, mLabel6, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 7, 0, 2, mLabel7, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 8, 1, 2, mLabel8, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
            drawItemText(canvas, 9, 2, 2, mLabel9, itemWidth, itemHeight, offsets, fontTotalHeight, fontMetrics);
        }
    }

    //positionX是横向第几个，positionY是纵向第几个
    private void drawItemText(Canvas canvas, int keyCode, int positionX, int positionY, String text, float itemWidth,
                              float itemHeight, int offsets, float fontTotalHeight, Paint.FontMetricsInt fontMetrics) {
        // A null or empty label draws nothing, but its key can still be highlighted and hit
        // tested.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        float textWidth = mTextPaint.measureText(text);
        // Labels wider than their cell are cut with a trailing ellipsis. textWidth is then
        // measured again so the horizontal centring uses the shortened text.
        if (itemWidth < textWidth) {
            //超出区域后，以 ... 结尾
            text = TextUtils.ellipsize(text, mTextPaint, itemWidth, TextUtils.TruncateAt.END).toString();
            textWidth = mTextPaint.measureText(text);
        }

        // The baseline sits at the cell's vertical centre plus half the glyph box, minus descent.
        // For ascent -40 and descent 10, that is centre + 15, so the glyphs span centre - 25 to
        // centre + 25.
        float textY = offsets + (positionY * itemHeight) + itemHeight / 2 + fontTotalHeight / 2 - fontMetrics.descent;
        //如果是 8 键，且纵行大于1，将坐标往下移动一个描边宽度
        if (mLayoutType == 8 && positionY > 1) {
            // In layout 8, rows 2 and 3 are in the lower half, which starts mStrokeWidth lower
            // than a plain four-row split would place it.
            textY += mStrokeWidth;
        }
        // A missing flag counts as not selected in the colour lookup below.
        Boolean isSelected = mStateSelect.get(keyCode);
        //如果被触摸，颜色写成白色
        if (getPressKeyPosition() == keyCode) {
            mTextPaint.setColor(Color.WHITE);
        } else {
            // Non-pressed labels take the state-list colour for their selected flag, falling back
            // to the list's default colour when no entry matches.
            mTextPaint.setColor(mColor.getColorForState(isSelected != null && isSelected ? STATE_SELECTED : STATE_NOT_SELECTED, mColor.getDefaultColor()));
        }

        // The text is centred horizontally in its cell. For a 148 px cell at column 1 with offsets
        // 52 and text 40 px wide, x = 52 + 148 + 54 = 254.
        canvas.drawText(text, offsets + (positionX * itemWidth) + (itemWidth - textWidth) / 2, textY, mTextPaint);
    }

    private void drawBackground(Canvas canvas) {
        // Layout 8 fills the whole box with the stroke colour, then covers it with two separate
        // background halves. The uncovered ring and the band between the halves show as the
        // outline and the gap.
        if (mLayoutType == 8) {
            //8键比较特殊，在键盘间有一个缝隙
            /*----------------------------描边----------------------------*/
            //描边颜色
            mBoundsF.left = mOffsets;
            mBoundsF.top = mOffsets;
            mBoundsF.right = getWidth() - mOffsets;
            mBoundsF.bottom = getHeight() - mOffsets;
            mPaint.setColor(mStrokeColor);
            //无阴影
            mPaint.clearShadowLayer();
            mPaint.setStyle(Paint.Style.FILL);
            // The filled outer box ends at the shadow margin, so its outer edge matches the stroke
            // outline used by the other layouts.
            canvas.drawRoundRect(mBoundsF, mRadius, mRadius, mPaint);

            /*----------------------------上方背景----------------------------*/
            //上方的背景
            mBoundsF.left = mOffsets + mStrokeWidth;
            mBoundsF.top = mOffsets + mStrokeWidth;
            mBoundsF.right = getWidth() - mOffsets - mStrokeWidth;
            // The upper half ends at (getHeight() - mStrokeWidth) / 2, which equals bottomValue
            // from onMeasure, so the key shapes and the background line up.
            mBoundsF.bottom = (getHeight() - mStrokeWidth) / 2f;
            mPaint.setColor(mBackgroundColor);
            // The same rectangle is drawn three times with shadows of different radius and offset,
            // so the shadows stack into one softer shadow. Each pass also repaints the fill on top
            // of the previous shadow.
            mPaint.setShadowLayer(mShadowRadiusLarge, 0, mShadowOffsetLarge, 0x0825334B);
            canvas.drawRoundRect(mBoundsF, mOuterRadius, mOuterRadius, mPaint);
            mPaint.setShadowLayer(mShadowRadiusMedium, 0, mShadowOffsetMedium, 0x1025334B);
            canvas.drawRoundRect(mBoundsF, mOuterRadius, mOuterRadius, mPaint);
            mPaint.setShadowLayer(mShadowRadiusSmall, 0, mShadowOffsetSmall, 0x0225334B);
            canvas.drawRoundRect(mBoundsF, mOuterRadius, mOuterRadius, mPaint);

            /*----------------------------下方背景----------------------------*/
            //下方的背景
            mBoundsF.left = mOffsets + mStrokeWidth;
            // The lower half starts mStrokeWidth below the upper half's bottom, at the same point
            // as topLeftValue in onMeasure.
            mBoundsF.top = (getHeight() + mStrokeWidth) / 2f;
            mBoundsF.right = getWidth() - mOffsets - mStrokeWidth;
            mBoundsF.bottom = getHeight() - mOffsets - mStrokeWidth;
            mPaint.setShadowLayer(mShadowRadiusLarge, 0, mShadowOffsetLarge, 0x0825334B);
            canvas.drawRoundRect(mBoundsF, mOuterRadius, mOuterRadius, mPaint);
            mPaint.setShadowLayer(mShadowRadiusMedium, 0, mShadowOffsetMedium, 0x1025334B);
            canvas.drawRoundRect(mBoundsF, mOuterRadius, mOuterRadius, mPaint);
            mPaint.setShadowLayer(mShadowRadiusSmall, 0, mShadowOffsetSmall, 0x0225334B);
            canvas.drawRoundRect(mBoundsF, mOuterRadius, mOuterRadius, mPaint);

        } else {
            /*-------------描边-----------*/
            float widthDp1 = mStrokeWidth / 2f;
            // A stroke is centred on its geometry, so insetting by half the stroke width puts the
            // outline's outer edge exactly at mOffsets.
            mBoundsF.left = mOffsets + widthDp1;
            mBoundsF.top = mOffsets + widthDp1;
            mBoundsF.right = getWidth() - mOffsets - widthDp1;
            mBoundsF.bottom = getHeight() - mOffsets - widthDp1;
            //无阴影
            mPaint.setColor(mStrokeColor);
            mPaint.clearShadowLayer();
            // The stroke style must be set here because onDraw sets FILL before calling in, and
            // the fill style set below must be restored for the highlight drawn afterwards.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            canvas.drawRoundRect(mBoundsF, mRadius, mRadius, mPaint);


            /*-------------背景版-----------*/
            mPaint.setStyle(Paint.Style.FILL);
            // The stroke width is reset so the fill passes and later divider and highlight fills
            // are not affected by the outline width.
            mPaint.setStrokeWidth(0);
            mPaint.setColor(mBackgroundColor);
            mBoundsF.left = mOffsets + mStrokeWidth;
            mBoundsF.top = mOffsets + mStrokeWidth;
            mBoundsF.right = getWidth() - mOffsets - mStrokeWidth;
            mBoundsF.bottom = getHeight() - mOffsets - mStrokeWidth;
            // The fill starts inside the full stroke width and uses the smaller mOuterRadius, so
            // it meets the outline's inner edge.
            mPaint.setShadowLayer(mShadowRadiusLarge, 0, mShadowOffsetLarge, 0x0825334B);
            canvas.drawRoundRect(mBoundsF, mOuterRadius, mOuterRadius, mPaint);
            mPaint.setShadowLayer(mShadowRadiusMedium, 0, mShadowOffsetMedium, 0x1025334B);
            canvas.drawRoundRect(mBoundsF, mOuterRadius, mOuterRadius, mPaint);
            mPaint.setShadowLayer(mShadowRadiusSmall, 0, mShadowOffsetSmall, 0x0225334B);
            canvas.drawRoundRect(mBoundsF, mOuterRadius, mOuterRadius, mPaint);
        }
        //画分割线
        mPaint.clearShadowLayer();
        // The shadow is cleared first so the dividers, and the pressed-key highlight that reuses
        // this paint after the call, are drawn without shadows.
        mPaint.setColor(mFillColor);
        // Divider rectangles the layout never allocated stay null and are skipped. Allocated ones
        // hold whatever the last onMeasure put in them.
        if (mRectF1 != null) {
            canvas.drawRect(mRectF1, mPaint);
        }
        if (mRectF2 != null) {
            canvas.drawRect(mRectF2, mPaint);
        }
        if (mRectF3 != null) {
            canvas.drawRect(mRectF3, mPaint);
        }
        if (mRectF4 != null) {
            canvas.drawRect(mRectF4, mPaint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The redraw lets the labels reflect the new view state.
        super.setSelected(selected);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The redraw is needed because onDraw picks the label alpha from isEnabled().
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    public int getPositionAt(int x, int y) {
        // Returns the first key, in number order, whose Path contains the point, or 0 for points
        // on dividers, in the margins or in layouts with no Paths. These are fresh objects on each
        // call, so concurrent calls share nothing.
        RectF rectF = new RectF();
        Region r = new Region();
        Region clip = new Region();
        //F(1)
        if (mLayoutType == 1) {
            //计算矩形区域
            mPath1.computeBounds(rectF, true);
            //区域设置
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            // Region.setPath needs a clip. Using the Path's own bounds, truncated to whole pixels,
            // turns the shape into a pixel region, so a fractional right or bottom edge at 251.67
            // is cut at 251.
            clip.setPath(mPath1, r);
            // Points are in view coordinates, the same space the Paths were built in during
            // onMeasure.
            if (clip.contains(x, y)) {
                return 1;
            }
        }
        //F(2)
        else if (mLayoutType == 2) {
            //计算矩形区域
            mPath1.computeBounds(rectF, true);
            //区域设置
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath1, r);
            if (clip.contains(x, y)) {
                return 1;
            }
            // The same rectangle and regions are reused for each key, and every step overwrites
            // them completely before the test.
            mPath2.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath2, r);
            if (clip.contains(x, y)) {
                return 2;
            }
            //F(3)
        } else if (mLayoutType == 3) {
            mPath1.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath1, r);
            if (clip.contains(x, y)) {
                return 1;
            }
            mPath2.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath2, r);
            if (clip.contains(x, y)) {
                return 2;
            }
            mPath3.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath3, r);
            if (clip.contains(x, y)) {
                return 3;
            }
            //F(4)
        } else if (mLayoutType == 4) {
            mPath1.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath1, r);
            if (clip.contains(x, y)) {
                return 1;
            }
            mPath2.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath2, r);
            if (clip.contains(x, y)) {
                return 2;
            }
            mPath3.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath3, r);
            if (clip.contains(x, y)) {
                return 3;
            }
            mPath4.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath4, r);
            if (clip.contains(x, y)) {
                return 4;
            }
            //F(6)
        } else if (mLayoutType == 6) {
            mPath1.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath1, r);
            if (clip.contains(x, y)) {
                return 1;
            }
            mPath2.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath2, r);
            if (clip.contains(x, y)) {
                return 2;
            }
            mPath3.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath3, r);
            if (clip.contains(x, y)) {
                return 3;
            }
            mPath4.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath4, r);
            if (clip.contains(x, y)) {
                return 4;
            }
            mPath5.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath5, r);
            if (clip.contains(x, y)) {
                return 5;
            }
            mPath6.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath6, r);
            if (clip.contains(x, y)) {
                return 6;
            }
            //F(8)
        } else if (mLayoutType == 8) {
            mPath1.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath1, r);
            if (clip.contains(x, y)) {
                return 1;
            }
            mPath2.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath2, r);
            if (clip.contains(x, y)) {
                return 2;
            }
            mPath3.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath3, r);
            if (clip.contains(x, y)) {
                return 3;
            }
            mPath4.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath4, r);
            if (clip.contains(x, y)) {
                return 4;
            }
            mPath5.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath5, r);
            if (clip.contains(x, y)) {
                return 5;
            }
            mPath6.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath6, r);
            if (clip.contains(x, y)) {
                return 6;
            }
            mPath7.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath7, r);
            if (clip.contains(x, y)) {
                return 7;
            }
            mPath8.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath8, r);
            if (clip.contains(x, y)) {
                return 8;
            }
            //F(9)
        } else if (mLayoutType == 9) {
            mPath1.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath1, r);
            if (clip.contains(x, y)) {
                return 1;
            }
            mPath2.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath2, r);
            if (clip.contains(x, y)) {
                return 2;
            }
            mPath3.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath3, r);
            if (clip.contains(x, y)) {
                return 3;
            }
            mPath4.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath4, r);
            if (clip.contains(x, y)) {
                return 4;
            }
            mPath5.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath5, r);
            if (clip.contains(x, y)) {
                return 5;
            }
            mPath6.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath6, r);
            if (clip.contains(x, y)) {
                return 6;
            }
            mPath7.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath7, r);
            if (clip.contains(x, y)) {
                return 7;
            }
            mPath8.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath8, r);
            if (clip.contains(x, y)) {
                return 8;
            }
            mPath9.computeBounds(rectF, true);
            r.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            clip.setPath(mPath9, r);
            if (clip.contains(x, y)) {
                return 9;
            }
        }
        // No key matched: the point is outside every key shape, for example on a divider or in the
        // shadow margin.
        return 0;
    }
}
