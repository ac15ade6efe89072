/*
 * Draws a horizontal range selector with two draggable thumbs over a rounded track, filling the
 * span between them with the theme colour and printing each thumb's value and the min/max scale
 * labels. Positions live as fractions progress1/progress2 of trackWidth: touch handling changes
 * these fractions, updateValues turns them into integers in [minValue, maxValue], and onDraw turns
 * them into pixel centres that the next hit test reads back. onMeasure must run before touch and
 * draw maths give sensible results, because it sets the track rectangle and trackWidth that every
 * fraction/pixel conversion uses. Listeners get the lower and upper value, since the thumbs may
 * cross.
 */
package com.veltaren.phone.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

/**
 * @desc : 双滑块调节器，调节区间
 */
public class SectionSeekBar extends View {
    /* 进度总个数 */
    private float progressRange;
    /**
     * Inclusive bounds of the selectable values; updateValues clamps both thumb values into them
     * and onDraw prints them as the end scale labels.
     */
    private int minValue;
    private int maxValue;
    /**
     * Integer values of the two thumbs, not kept in order: thumb 1 can be dragged past thumb 2,
     * which is why listeners receive Math.min and Math.max of the pair.
     */
    private int value1;
    private int value2;
    /* 背景滑道的宽度 */
    private float trackWidth;
    /**
     * Fill colour of the whole background track, read from the theme once at construction.
     */
    private int secondaryColor;
    /**
     * Y where the thumbs start, leaving room above them for the value label or thumb drawable plus
     * thumbTextPadding; set in initPaints and used by hit tests, drawing and measuring.
     */
    private int thumbTop;
    /* 进度文字的大小 */
    private float progressTextSize;
    /* 进度文字的偏移量 */
    private float progressTextOffset;
    /* 进度显示文字的颜色 */
    private int progressTextColor;
    /* 刻度文字的大小 */
    private float scaleTextSize;
    /* 刻度文字的颜色 */
    private int scaleTextColor;
    /**
     * Pixel centres of the thumbs as computed in the last onDraw; hit tests read these, so they
     * follow progress changes only after the view redraws.
     */
    private float thumb1X;
    private float thumb2X;
    /**
     * Thumb positions as fractions of trackWidth, held in 0..1; values and pixel positions are
     * both derived from them.
     */
    private float progress1;
    private float progress2;

    /**
     * Full track and the selected span between thumbs; their vertical extent is set in onMeasure
     * and the span's left and right edges in onDraw.
     */
    private RectF trackRect;
    private RectF progressRect;
    private Paint bgPaint;
    private Paint textPaint;
    private Paint thumbPaint;

    /**
     * Outline width of the thumb stroke; the constructor assigns it twice and the dp_2 dimension
     * is the value initPaints applies.
     */
    private float strokeWidth;
    /**
     * Extra pixels added around each thumb's box when deciding whether a touch grabs it.
     */
    private int touchPadding;

    /**
     * 滑块上显示的文字的上边距
     */
    private float thumbTextPadding;
    /**
     * 刻度文字的高度
     */
    private int labelTextHeight;
    /**
     * 滑块上的文字高度
     */
    private int progressTextHeight;
    /**
     * 刻度文字和进度条之间的距离
     */
    private float scaleTextPadding;
    /**
     * 刻度底部标签高度
     */
    private int bottomLabelHeight;
    /**
     * 进度文字占位宽度的一半，也是滑道的左右边距
     */
    private float labelHalfWidth;
    /**
     * Appended to every displayed number, thumb labels and scale labels alike, and included when
     * initPaints sizes labelHalfWidth.
     */
    private String suffix = "%";
    private String label1 = null;
    private String label2 = null;
    private RectF thumbRect;

    /**
     * True while the pointer that went down on that thumb drags it; ACTION_MOVE does nothing
     * unless one of them is set.
     */
    private boolean dragging1 = false;
    private boolean dragging2 = false;
    /**
     * Down position of the pointer that owns each thumb; -1 marks no owner, which the move path
     * checks before using downX1 or downX2.
     */
    private float downX1;
    private float downY1;
    private float downX2;
    private float downY2;
    /**
     * Pointer ids bound to thumb 1 and thumb 2, so multi-touch events look each finger up by id
     * rather than by index.
     */
    private int pointerId1 = -1;
    private int pointerId2 = -1;
    private float dragOffset1; // 滑块1在拖动开始时在滑道上的位置
    private float dragOffset2; // 滑块2在拖动开始时在滑道上的位置
    /**
     * Set on ACTION_DOWN and cleared on the first move that reaches a listener, so
     * onStartTrackingTouch fires once per gesture.
     */
    private boolean touchStarted;
    private SeekBarChangeListener listener;
    private int touchSlop;

    /* 渐变色 */
    private int[] gradientColors = new int[]{0xFF76BAFD, 0xFFFFA273};
    /**
     * 进度文字的背景图
     */
    private Drawable thumbDrawable;
    /**
     * Also used as the corner radius of the thumb rectangle in onDraw, which rounds the thumb ends
     * fully.
     */
    private float thumbWidth;// 滑块宽度
    private float thumbHeight;// 滑块高度
    /**
     * Corner radius of the track, and also its height: onMeasure makes the track exactly
     * cornerRadius tall.
     */
    private float cornerRadius;

    public SectionSeekBar(Context context) {
        this(context, null);
    }

    public SectionSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads sizes, colours, range and thumb drawable from the TemperatureSeekBar styleable, each
     * with a dp default. Without attrs nothing is read, so those fields keep Java's zero defaults,
     * minValue and maxValue included.
     */
    public SectionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = null;
        if (attrs != null) {
            //获取自定义属性
            array = getContext().obtainStyledAttributes(attrs, R.styleable.TemperatureSeekBar);
        }

        if (array != null) {
            thumbWidth = array.getDimension(R.styleable.TemperatureSeekBar_thumb_width, dpToPx(26));
            thumbHeight = array.getDimension(R.styleable.TemperatureSeekBar_thumb_height, dpToPx(26));
            cornerRadius = array.getDimension(R.styleable.TemperatureSeekBar_corner_radius, dpToPx(12));

            progressTextSize = array.getDimension(R.styleable.TemperatureSeekBar_progress_text_size, dpToPx(12));
            // Default text colours come from the current theme through AppApplication, so the
            // application instance must exist when the view is built.
            progressTextColor = array.getColor(R.styleable.TemperatureSeekBar_progress_text_color, AppApplication.getInstance().getThemeColor(R.attr.textColor4));
            thumbDrawable = array.getDrawable(R.styleable.TemperatureSeekBar_thumb_drawable);
            // Min and max default to 0 and 100 when the attributes are absent; progressRange is
            // derived from them after this block.
            minValue = array.getInt(R.styleable.TemperatureSeekBar_min_value, 0);
            maxValue = array.getInt(R.styleable.TemperatureSeekBar_max_value, 100);
            scaleTextSize = array.getDimension(R.styleable.TemperatureSeekBar_scale_text_size, dpToPx(10));
            scaleTextColor = array.getColor(R.styleable.TemperatureSeekBar_scale_text_color, AppApplication.getInstance().getThemeColor(R.attr.textColor2));
            progressTextOffset = array.getDimension(R.styleable.TemperatureSeekBar_progress_text_offset, dpToPx(11));
            thumbTextPadding = array.getDimension(R.styleable.TemperatureSeekBar_thumb_text_padding, dpToPx(8));
            scaleTextPadding = array.getDimension(R.styleable.TemperatureSeekBar_scale_text_padding, dpToPx(4));
        }
        secondaryColor = AppApplication.getInstance().getThemeColor(R.attr.secondaryColor9);
        strokeWidth = dpToPx(4);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trackRect = new RectF();
        progressRect = new RectF();
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_2);
        touchPadding = getResources().getDimensionPixelSize(R.dimen.dp_10);
        // progressRange must be set before any setValues or touch, since both convert through it.
        getTotalProgress();
        //初始化
        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // Creates the paints and fixes the vertical layout: thumbTop and labelHalfWidth depend on
        // whether a usable thumb drawable exists, bottomLabelHeight on the scale text size.
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        thumbPaint = new Paint();
        thumbPaint.setStrokeWidth(strokeWidth);
        thumbPaint.setAntiAlias(true);
        // A drawable with zero intrinsic width or height is treated as absent and the text metrics
        // are used instead.
        if (thumbDrawable == null || thumbDrawable.getIntrinsicWidth() == 0 || thumbDrawable.getIntrinsicHeight() == 0) {
            textPaint.setTextSize(progressTextSize);
            Paint.FontMetrics progressFontMetrics = textPaint.getFontMetrics();
            // Full height from font top to bottom, not just the ascent, so descenders fit above
            // the thumb.
            progressTextHeight = (int) (progressFontMetrics.bottom - progressFontMetrics.top);
            //加上进度数值内容间距
            thumbTop = (int) (progressTextHeight + thumbTextPadding);
            // The wider of the min and max labels decides the half-width, e.g. a 40 px and a 24 px
            // label give labelHalfWidth 20, the track margin that keeps a centred label inside the
            // view at either end.
            @SuppressLint("DrawAllocation")
            int progressTextHolderWidth = (int) Math.max(
                    textPaint.measureText(minValue + suffix),
                    textPaint.measureText(maxValue + suffix)
            );
            labelHalfWidth = progressTextHolderWidth / 2f;
        } else {
            // With a drawable, its intrinsic height and width take the place of the text metrics
            // in the same roles.
            thumbTop = (int) (thumbDrawable.getIntrinsicHeight() + thumbTextPadding);
            @SuppressLint("DrawAllocation")
            int progressTextHolderWidth = thumbDrawable.getIntrinsicWidth();
            labelHalfWidth = progressTextHolderWidth / 2f;
        }

        // Scale text height plus padding gives the strip reserved below the thumbs in onMeasure.
        textPaint.setTextSize(scaleTextSize);
        Paint.FontMetrics scaleFontMetrics = textPaint.getFontMetrics();
        labelTextHeight = (int) (scaleFontMetrics.bottom - scaleFontMetrics.top);
        bottomLabelHeight = (int) (labelTextHeight + scaleTextPadding);
        thumbRect = new RectF();
    }

    /**
     * 设置最小值、最大值
     *
     * @param minValue 最小值
     * @param maxValue 最大值
     */
    public void setRange(int minValue, int maxValue) {
        // Only the bounds change: progress1/progress2 keep their fractions, so the thumbs stay put
        // and value1/value2 are recomputed only by the next touch; labelHalfWidth, sized from the
        // old bounds, is not recomputed and no redraw is requested.
        this.minValue = minValue;
        this.maxValue = maxValue;
        getTotalProgress();// 区域范围总个数，区域个数等于进度间隔总数
    }

    private void getTotalProgress() {
        // Span of values across the full track, e.g. 0..100 gives 100, so a fraction of 0.37 maps
        // to value 37.
        progressRange = (float) (maxValue - minValue);
    }

    /**
     * 设置区域颜色
     *
     * @param gradientColors 颜色数组
     */
    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    /**
     * 设置触点移动范围
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //设置不可用时直接返回
        if (!isEnabled()) {
            // Returning false leaves the event unconsumed, so a disabled bar does not take the
            // gesture.
            return false;
        }
        // 拖动方式一：在seekbar的不同部分拖动进度条实现1滑块和2滑块的拖动
        // 拖动方式二：通过在seekbar的thumb1X、thumb2X滑动实现
        int index;
        // Masking strips the pointer index bits so a second finger's pointer-down and pointer-up
        // match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // New gesture: every ownership field is reset so ids and down points from the
                // previous gesture cannot match.
                touchStarted = true;
                index = event.getActionIndex();
                float x = event.getX(index);
                float y = event.getY(index);
                // 手指初次触摸位置
                downX1 = -1;
                downY1 = -1;
                downX2 = -1;
                downY2 = -1;
                pointerId1 = -1;
                pointerId2 = -1;

                // 判断是否按下在 thumb1 上面
                if (x >= thumb1X - thumbWidth / 2 - touchPadding && x <= thumb1X + thumbWidth / 2 + touchPadding && y >= thumbTop && y - touchPadding <= thumbTop + thumbHeight + touchPadding) {
                    // Grabs thumb 1 when x lies within thumbWidth/2 + touchPadding of its centre
                    // and y runs from thumbTop to 2×touchPadding below the thumb bottom, e.g.
                    // centre 100, width 26, padding 10 accepts x 77..123. Thumb 1 is tested first,
                    // so it wins when the thumbs overlap.
                    dragging1 = true;
                    dragging2 = false;
                    downX1 = x;
                    downY1 = y;
                    pointerId1 = event.getPointerId(index);
                    // The thumb's pixel offset at down is kept so moves add the finger's
                    // displacement to it and the thumb does not jump under the finger.
                    dragOffset1 = progress1 * trackWidth;
                    break;
                }
                // 判断是否按下在 thumb2 上面
                if (x >= thumb2X - thumbWidth / 2 - touchPadding && x <= thumb2X + thumbWidth / 2 + touchPadding && y >= thumbTop && y - touchPadding <= thumbTop + thumbHeight + touchPadding) {
                    dragging1 = false;
                    dragging2 = true;
                    downX2 = x;
                    downY2 = y;
                    pointerId2 = event.getPointerId(index);
                    dragOffset2 = progress2 * trackWidth;
                    break;
                }
                // A background touch starts no drag; it only binds the pointer to one thumb so
                // that a short tap on release can move that thumb there.
                dragging1 = false;
                dragging2 = false;
                // 手指点击在背景情况
                // 点在左半边
                if (x <= getWidth() / 2.0f) {
                    downX1 = x;
                    downY1 = y;
                    dragOffset1 = progress1 * trackWidth;
                    pointerId1 = event.getPointerId(index);

                } else {// 点在右半边
                    downX2 = x;
                    downY2 = y;
                    dragOffset2 = progress2 * trackWidth;
                    pointerId2 = event.getPointerId(index);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves act only after a thumb grab; a background touch leaves both flags false
                // and is handled on release alone.
                if (dragging1 || dragging2) {
                    // Stops a scrolling parent from taking the gesture during a drag; released
                    // again when a finger lifts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    int index1 = event.findPointerIndex(pointerId1);
                    int index2 = event.findPointerIndex(pointerId2);
                    // Both fingers tracked, so both thumbs follow their own pointers in the same
                    // event.
                    if (index1 != -1 && index2 != -1) {
                        float offsetX = event.getX(index1) - downX1;
                        // New fraction is start offset plus finger displacement over track width,
                        // e.g. trackWidth 320 and progress 0.25 give dragOffset 80; moving 48 px
                        // right gives (48 + 80) / 320 = 0.4.
                        progress1 = (offsetX + dragOffset1) / trackWidth;
                        // Clamped at 0 below, and snapped to 1 from 0.995 up, so anything within
                        // half a percent of the end lands exactly on the end.
                        if (progress1 < 0) {
                            progress1 = 0;
                        } else if (progress1 >= 0.995) {
                            progress1 = 1;
                        }

                        Log.i("SectionSeekBar", "progress1:" + progress1);
                        offsetX = event.getX(index2) - downX2;
                        progress2 = (offsetX + dragOffset2) / trackWidth;
                        if (progress2 < 0) {
                            progress2 = 0;
                        } else if (progress2 >= 0.995) {
                            progress2 = 1;
                        }
                        Log.i("SectionSeekBar", "progress2:" + progress2);
                    } else {
                        float offsetX;
                        // With one id not found, only a thumb whose pointer is present and has a
                        // recorded down point moves.
                        if (index1 != -1 && downX1 != -1) {
                            offsetX = event.getX(index1) - downX1;
                            progress1 = (offsetX + dragOffset1) / trackWidth;
                            if (progress1 < 0) {
                                progress1 = 0;
                            } else if (progress1 >= 0.995) {
                                progress1 = 1;
                            }
                            Log.i("SectionSeekBar", "progress1:" + progress1);
                        }
                        if (index2 != -1 && downX2 != -1) {
                            offsetX = event.getX(index2) - downX2;
                            progress2 = (offsetX + dragOffset2) / trackWidth;
                            if (progress2 < 0) {
                                progress2 = 0;
                            } else if (progress2 >= 0.995) {
                                progress2 = 1;
                            }
                            Log.i("SectionSeekBar", "progress2:" + progress2);
                        }
                    }

                    // Values are refreshed from the new fractions before the redraw and the
                    // callbacks, so listeners get numbers matching the new thumb positions.
                    updateValues();
                    invalidate();
                    if (listener != null) {
                        if (touchStarted) {
                            touchStarted = false;
                            listener.onStartTrackingTouch();
                        }
                        // Reported as lower then upper, because the thumbs may have crossed.
                        listener.onProgressChanged(Math.min(value1, value2), Math.max(value1, value2));
                    }
                }
                break;
            // A second finger follows the same rules as the first, except that the other thumb's
            // id and down point are kept, which is what lets two thumbs be dragged at once.
            case MotionEvent.ACTION_POINTER_DOWN:
                index = event.getActionIndex();
                float newDownX = event.getX(index);
                float newDownY = event.getY(index);
                if (newDownX >= thumb1X - thumbWidth / 2 - touchPadding && newDownX <= thumb1X + thumbWidth / 2 + touchPadding && newDownY >= thumbTop && newDownY - touchPadding <= thumbTop + thumbHeight + touchPadding) {
                    dragging1 = true;
                    dragging2 = false;
                    downX1 = newDownX;
                    downY1 = newDownY;
                    pointerId1 = event.getPointerId(index);
                    dragOffset1 = progress1 * trackWidth;
                    break;
                }
                if (newDownX >= thumb2X - thumbWidth / 2 - touchPadding && newDownX <= thumb2X + thumbWidth / 2 + touchPadding && newDownY >= thumbTop && newDownY - touchPadding <= thumbTop + thumbHeight + touchPadding) {
                    dragging1 = false;
                    dragging2 = true;
                    downX2 = newDownX;
                    downY2 = newDownY;
                    pointerId2 = event.getPointerId(index);
                    dragOffset2 = progress2 * trackWidth;
                    break;
                }
                // A second finger on the background clears both drag flags, so moves are ignored
                // until a thumb is grabbed again, even if the first finger held one.
                dragging1 = false;
                dragging2 = false;
                if (newDownX <= getWidth() / 2.0f) {
                    downX1 = newDownX;
                    downY1 = newDownY;
                    dragOffset1 = progress1 * trackWidth;
                    pointerId1 = event.getPointerId(index);

                } else {
                    downX2 = newDownX;
                    downY2 = newDownY;
                    dragOffset2 = progress2 * trackWidth;
                    pointerId2 = event.getPointerId(index);
                }
                break;
            // Release of any finger; for ACTION_POINTER_UP the lifted pointer is still part of the
            // event, so its index can be found here.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                int index1 = event.findPointerIndex(pointerId1);
                int index2 = event.findPointerIndex(pointerId2);
                // Both ids found: each pointer that moved at most 2 dp from its down point counts
                // as a tap and its thumb jumps under it; values are then recomputed and reported
                // whether or not a tap occurred.
                if (index1 != -1 && index2 != -1) {
                    //拖动滑块的点击事件
                    float moveX = Math.abs(event.getX(index1) - downX1);
                    float moveY = Math.abs(event.getY(index1) - downY1);
                    // Tap test by straight-line distance, e.g. 1 px right and 1 px down is about
                    // 1.41 px, a tap whenever 2 dp is at least that many pixels.
                    if (Math.sqrt(Math.pow(moveX, 2) + Math.pow(moveY, 2)) <= dpToPx(2)) {
                        // Unlike dragging, a tap maps the absolute x onto the track by removing
                        // the left margin: labelHalfWidth 20, trackWidth 320 and a tap at 180 give
                        // 0.5.
                        progress1 = (event.getX(index1) - labelHalfWidth) / trackWidth;
                        if (progress1 < 0) {
                            progress1 = 0;
                        } else if (progress1 >= 0.995) {
                            progress1 = 1;
                        }
                        Log.i("SectionSeekBar", "progress1:" + progress1);
                    }
                    //拖动滑块的点击事件
                    float moveX2 = Math.abs(event.getX(index2) - downX2);
                    float moveY2 = Math.abs(event.getY(index2) - downY2);
                    if (Math.sqrt(Math.pow(moveX2, 2) + Math.pow(moveY2, 2)) <= dpToPx(2)) {
                        progress2 = (event.getX(index2) - labelHalfWidth) / trackWidth;
                        if (progress2 < 0) {
                            progress2 = 0;
                        } else if (progress2 >= 0.995) {
                            progress2 = 1;
                        }
                        Log.i("SectionSeekBar", "progress2:" + progress2);
                    }
                    updateValues();
                    invalidate();
                    if (listener != null) {
                        // The click sound plays only together with the callback, when a listener
                        // is set.
                        playSoundEffect(SoundEffectConstants.CLICK);
                        listener.onValueSelected(Math.min(value1, value2), Math.max(value1, value2));
                    }
                } else {
                    // With only one id found, a thumb is moved and reported only when its pointer
                    // released as a tap.
                    if (index1 != -1) {
                        float moveX = Math.abs(event.getX(index1) - downX1);
                        float moveY = Math.abs(event.getY(index1) - downY1);
                        if (Math.sqrt(Math.pow(moveX, 2) + Math.pow(moveY, 2)) <= dpToPx(2)) {
                            progress1 = (event.getX(index1) - labelHalfWidth) / trackWidth;
                            if (progress1 < 0) {
                                progress1 = 0;
                            } else if (progress1 >= 0.995) {
                                progress1 = 1;
                            }
                            Log.i("SectionSeekBar", "progress1:" + progress1);
                            updateValues();
                            invalidate();
                            if (listener != null) {
                                playSoundEffect(SoundEffectConstants.CLICK);
                                listener.onValueSelected(Math.min(value1, value2), Math.max(value1, value2));
                            }
                        }
                    }
                    if (index2 != -1) {
                        float moveX2 = Math.abs(event.getX(index2) - downX2);
                        float moveY2 = Math.abs(event.getY(index2) - downY2);
                        if (Math.sqrt(Math.pow(moveX2, 2) + Math.pow(moveY2, 2)) <= dpToPx(2)) {
                            progress2 = (event.getX(index2) - labelHalfWidth) / trackWidth;
                            if (progress2 < 0) {
                                progress2 = 0;
                            } else if (progress2 >= 0.995) {
                                progress2 = 1;
                            }
                            Log.i("SectionSeekBar", "progress2:" + progress2);
                            updateValues();
                            invalidate();
                            if (listener != null) {
                                playSoundEffect(SoundEffectConstants.CLICK);
                                listener.onValueSelected(Math.min(value1, value2), Math.max(value1, value2));
                            }
                        }
                    }
                }

                // Hands interception back to the parent after any finger lifts.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                // Other actions, such as cancel, are consumed without changing any state.
                return true;
        }
        return true;
    }


    //新的滑块数值
    private void updateValues() {
        // Fraction to value is min plus the rounded share of the range, e.g. min 10, max 30,
        // progress 0.42 gives 10 + round(8.4) = 18; the clamps keep the result within bounds even
        // if a fraction left 0..1.
        value1 = minValue + Math.round(progress1 * progressRange);
        if (value1 < minValue) {
            value1 = minValue;
        }
        if (value1 > maxValue) {
            value1 = maxValue;
        }

        value2 = minValue + Math.round(progress2 * progressRange);
        if (value2 < minValue) {
            value2 = minValue;
        }
        if (value2 > maxValue) {
            value2 = maxValue;
        }
    }

    /**
     * Draws back to front: track, selected span, each thumb with its optional drawable, the two
     * value labels, then the scale labels. It also stores the thumb centres the next hit test
     * uses, so touch follows what is on screen.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public synchronized void onDraw(Canvas canvas) {
        // 绘制进度底条
        bgPaint.setColor(secondaryColor);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, bgPaint);
        // Pixel x is left margin plus fraction of the track, e.g. 20 + 320 × 0.5 = 180.
        float progressLeft = labelHalfWidth + (trackWidth * progress1);
        thumb1X = progressLeft;
        float progressRight = labelHalfWidth + (trackWidth * progress2);
        thumb2X = progressRight;
        progressRect.left = progressLeft;
        progressRect.right = progressRight;
        // 绘制两个滑块之间的选中区间
        bgPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        // The span takes its vertical extent from onMeasure and its horizontal extent from the two
        // thumb centres just computed.
        canvas.drawRect(progressRect, bgPaint);

        // 绘制滑块1背景
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);
        //RectF对象来定义一个矩形的“左、上、右、下”四个边界点
        thumbRect.left = thumb1X - thumbWidth / 2 + strokeWidth / 2;
        thumbRect.top = thumbTop + strokeWidth / 2;
        thumbRect.right = thumb1X + thumbWidth / 2 - strokeWidth / 2;
        thumbRect.bottom = thumbRect.top + thumbHeight - strokeWidth / 2;
        // Fill and outline reuse the same rect, switching the paint colour and style between the
        // two calls.
        canvas.drawRoundRect(thumbRect, thumbWidth, thumbWidth, thumbPaint);

        thumbPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        thumbPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(thumbRect, thumbWidth, thumbWidth, thumbPaint);
        //绘制进度thumbDrawable
        int progressTextBgLeft;
        int progressTextBgRight;
        if (thumbDrawable != null) {
            // The drawable sits at the top of the view, centred over the thumb, in the space above
            // thumbTop.
            progressTextBgLeft = (int) (thumb1X - thumbDrawable.getIntrinsicWidth() / 2);
            progressTextBgRight = (int) (thumb1X + thumbDrawable.getIntrinsicWidth() / 2);
            // 绘制水珠背景
            thumbDrawable.setBounds(
                    progressTextBgLeft,
                    0,
                    progressTextBgRight,
                    thumbDrawable.getIntrinsicHeight()
            );
            thumbDrawable.draw(canvas);
        }

        // 绘制滑块2背景
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbRect.left = thumb2X - thumbWidth / 2 + strokeWidth / 2;
        thumbRect.top = thumbTop + strokeWidth / 2;
        thumbRect.right = thumb2X + thumbWidth / 2 - strokeWidth / 2;
        thumbRect.bottom = thumbRect.top + thumbHeight - strokeWidth / 2;
        canvas.drawRoundRect(thumbRect, thumbWidth, thumbWidth, thumbPaint);

        thumbPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        thumbPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(thumbRect, thumbWidth, thumbWidth, thumbPaint);

        if (thumbDrawable != null) {
            progressTextBgLeft = (int) (thumb2X - thumbDrawable.getIntrinsicWidth() / 2);
            progressTextBgRight = (int) (thumb2X + thumbDrawable.getIntrinsicWidth() / 2);
            // 绘制水珠背景
            thumbDrawable.setBounds(
                    progressTextBgLeft,
                    0,
                    progressTextBgRight,
                    thumbDrawable.getIntrinsicHeight()
            );
            thumbDrawable.draw(canvas);
        }
      /*
       * value1为0时按最小值显示，
       * 此赋值不影响实际seek bar滑块的位置。
       */
        value1 = value1 == 0 ? minValue : value1;
        label1 = value1 + suffix;
        textPaint.setTextSize(progressTextSize);
        textPaint.setColor(progressTextColor);
        // The label is centred on the thumb by subtracting half its measured width.
        int textX1 = (int) (thumb1X - textPaint.measureText(label1) / 2);

        // A baseline of -ascent plus the offset puts the text top about progressTextOffset below
        // the view's top edge.
        canvas.drawText(
                label1,
                textX1,
                -textPaint.getFontMetrics().ascent + progressTextOffset,
                textPaint
        );
      /*
       * value2为0时按最小值显示，
       * 此赋值不影响实际seek bar滑块的位置。
       */
        value2 = value2 == 0 ? minValue : value2;
        label2 = value2 + suffix;
        textPaint.setTextSize(progressTextSize);
        textPaint.setColor(progressTextColor);
        int textX2 = (int) (thumb2X - textPaint.measureText(label2) / 2);
        canvas.drawText(
                label2,
                textX2,
                -textPaint.getFontMetrics().ascent + progressTextOffset,
                textPaint
        );
        // 绘制刻度文字
        textPaint.setTextSize(scaleTextSize);
        textPaint.setColor(scaleTextColor);
        // Scale labels sit on the bottom edge with the baseline raised by the descent so
        // descenders stay visible; the min label starts at the left margin and the max label ends
        // at the right margin.
        String scaleMin = minValue + suffix;
        canvas.drawText(
                scaleMin,
                labelHalfWidth,
                (float) (getHeight())
                        - textPaint.getFontMetrics().descent,
                textPaint
        );
        String scaleMax = maxValue + suffix;
        canvas.drawText(
                scaleMax,
                getWidth() - textPaint.measureText(scaleMax) - labelHalfWidth,
                (float) (getHeight())
                        - textPaint.getFontMetrics().descent,
                textPaint
        );
    }

    /**
     * Width comes from the parent's spec through super; height is always computed from thumb,
     * label and scale sizes, whatever the height spec says.
     */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultWidth = getMeasuredWidth();

        // E.g. thumbTop 24, thumbHeight 26 and bottomLabelHeight 18 give a height of 68 px.
        int defaultHeight = (int) (thumbTop + thumbHeight + bottomLabelHeight);

        //在初始化了各种高度宽度之后才能测量高度
        setMeasuredDimension(defaultWidth, defaultHeight);

        // 滑道背景左右留出边距，让两个滑块可以完全伸缩到最左、最右
        trackRect.left = labelHalfWidth;
        trackRect.right = defaultWidth - labelHalfWidth;
        // The track is cornerRadius tall and centred on the thumb: thumbHeight 26 and cornerRadius
        // 12 place it from thumbTop + 7 to thumbTop + 19.
        trackRect.top = thumbTop + (thumbHeight - cornerRadius) / 2;
        trackRect.bottom = trackRect.top + cornerRadius;
        progressRect.top = thumbTop + (thumbHeight - cornerRadius) / 2;
        progressRect.bottom = progressRect.top + cornerRadius;
        // Every fraction/pixel conversion in the touch and draw code uses this; before the first
        // measure it still holds the float default 0.
        trackWidth = trackRect.width();
    }

    /**
     * 设置两个滑块的数值
     *
     * @param value1 滑块1的数值
     * @param value2 滑块2的数值
     */
    public void setValues(int value1, int value2) {
        // Values are stored as given while the fractions are clamped: with 0..100, setValues(150,
        // 40) keeps value1 at 150 but puts thumb 1 at the end until the next updateValues. Only a
        // redraw is requested; no listener is called.
        this.value1 = value1;
        progress1 = ((float) value1 - minValue) / progressRange;
        if (progress1 < 0) {
            progress1 = 0;
        } else if (progress1 > 1) {
            progress1 = 1;
        }
        this.value2 = value2;
        progress2 = ((float) value2 - minValue) / progressRange;
        if (progress2 < 0) {
            progress2 = 0;
        } else if (progress2 > 1) {
            progress2 = 1;
        }
        invalidate();
    }

    /**
     * Raw thumb 1 value, which may exceed getValue2 when the thumbs have crossed.
     */
    public int getValue1() {
        return value1;
    }

    public int getValue2() {
        return value2;
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener changeListener) {
        listener = changeListener;
    }

    /**
     * Scales by the pixel size of the dp_1 dimension and truncates, e.g. 2.75 px per dp and 26 dp
     * give 71.
     */
    public int dpToPx(final float dp) {
        return (int) (getResources().getDimension(R.dimen.dp_1) * dp);
    }

    /**
     * Callbacks from onTouchEvent: onStartTrackingTouch at the first drag move of a gesture,
     * onProgressChanged on every drag move, onValueSelected when a release updates the values;
     * each pair is passed as lower then upper value.
     */
    public interface SeekBarChangeListener {
        void onStartTrackingTouch();

        void onValueSelected(int minValue, int maxValue);

        void onProgressChanged(int minValue, int maxValue);
    }
}
