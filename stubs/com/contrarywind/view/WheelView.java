// Stand-in for WheelView (com.contrarywind.view): a vertical picker wheel. It draws the items of
// its adapter around a centre line, turns by drag, fling or a tap on an item, and reports the
// item that settles in the centre to its OnItemSelectedListener (setCurrentItem reports nothing).
package com.contrarywind.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {

    private static final int TEXT_COLOR_OUT = 0xFFA8A8A8;
    /** How far a fling carries on, in seconds of its speed at release. */
    private static final float FLING_SECONDS = 0.2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic;
    private boolean alphaGradient;
    private int itemsVisibleCount = 7;
    private int gravity = Gravity.CENTER;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;
    private int currentItem;
    /** The item under the centre line, fractional while the wheel turns. */
    private float position;
    private float downY;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int currentItem) {
        stopSettling();
        this.currentItem = currentItem;
        this.position = currentItem;
        invalidate();
    }

    /**
     * The centred item, kept inside the adapter's range once it has items.
     */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return currentItem;
        }
        return Math.max(0, Math.min(currentItem, count - 1));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * A cyclic wheel runs from the last item round to the first.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /**
     * Items further from the centre are drawn fainter.
     */
    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        // The library's WheelView rounds an even count up to odd and adds two rows for the edges;
        // this one sizes itself to the count as given.
        this.itemsVisibleCount = count;
        requestLayout();
        invalidate();
    }

    /**
     * The colour of the two lines around the centred item; transparent draws none.
     */
    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    /**
     * The text size in pixels.
     */
    public void setTextSize(float size) {
        if (size > 0) {
            // The library's WheelView first multiplies size by the display density, so the same
            // number gives smaller text here on most screens.
            paint.setTextSize(size);
            requestLayout();
            invalidate();
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float getItemHeight() {
        return paint.getTextSize() * 2f;
    }

    private static String textOf(Object item) {
        if (item == null) {
            return "";
        }
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            textWidth = Math.max(textWidth, paint.measureText(textOf(adapter.getItem(i))));
        }
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(getItemHeight() * itemsVisibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        if (Color.alpha(dividerColor) != 0) {
            paint.setColor(dividerColor);
            canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
            canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        }
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float x;
        switch (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                paint.setTextAlign(Paint.Align.LEFT);
                x = getPaddingLeft();
                break;
            case Gravity.RIGHT:
                paint.setTextAlign(Paint.Align.RIGHT);
                x = getWidth() - getPaddingRight();
                break;
            default:
                paint.setTextAlign(Paint.Align.CENTER);
                x = getWidth() / 2f;
                break;
        }
        int half = itemsVisibleCount / 2 + 1;
        int first = (int) Math.floor(position) - half;
        for (int i = first; i <= first + 2 * half + 1; i++) {
            int index = cyclic ? Math.floorMod(i, count) : i;
            if (index < 0 || index >= count) {
                continue;
            }
            float distance = Math.abs(i - position);
            float y = centerY + (i - position) * itemHeight;
            paint.setColor(distance < 0.5f ? textColorCenter : TEXT_COLOR_OUT);
            if (alphaGradient) {
                paint.setAlpha((int) (paint.getAlpha() * Math.max(0f, 1f - distance / half)));
            }
            canvas.drawText(textOf(adapter.getItem(index)), x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemsCount();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettling();
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                position -= (event.getY() - lastY) / getItemHeight();
                lastY = event.getY();
                if (!cyclic) {
                    position = Math.max(0, Math.min(position, count - 1));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                float target;
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    // A tap turns the tapped item to the centre.
                    target = position + (event.getY() - getHeight() / 2f) / getItemHeight();
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    target = position - velocityTracker.getYVelocity() * FLING_SECONDS / getItemHeight();
                }
                settle(Math.round(target));
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                settle(Math.round(position));
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Turns the wheel to the given item, then selects it.
     */
    private void settle(int target) {
        int count = getItemsCount();
        final int end = cyclic ? target : Math.max(0, Math.min(target, count - 1));
        settleAnimator = ValueAnimator.ofFloat(position, end);
        settleAnimator.setDuration((long) Math.min(600, 150 + 50 * Math.abs(end - position)));
        settleAnimator.addUpdateListener(animation -> {
            position = (Float) animation.getAnimatedValue();
            invalidate();
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                int count = getItemsCount();
                if (!canceled && count > 0) {
                    select(Math.floorMod(end, count));
                }
            }
        });
        settleAnimator.start();
    }

    private void select(int index) {
        boolean changed = index != currentItem;
        currentItem = index;
        position = index;
        invalidate();
        // Only a changed item is reported, and at once; the library's WheelView posts its report
        // after a short delay, also when the item is unchanged.
        if (changed && onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(index);
        }
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }
}
