// Stand-in for the AndroidProject widget module (com.hjq.widget.swipelayout): a swipe-to-reveal row.
// The last child is the surface; dragging it to the left reveals the child before it, which sits at
// the right edge (e.g. a delete button).
package com.hjq.widget.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    private static final int STATUS_CLOSE = 0;
    private static final int STATUS_MIDDLE = 1;
    private static final int STATUS_OPEN = 2;

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private boolean swipeEnabled = true;
    /** a horizontally scrolling ancestor (a ViewPager, say) that must not take the swipe */
    private ViewGroup horizontalScrollParent;
    private int status = STATUS_CLOSE;
    /** how far the surface is moved to the left, from 0 (closed) to the bottom view's width (open) */
    private int offset;
    /** left of the surface when closed */
    private int surfaceLeft;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setCanHorizontalScrollParentView(ViewGroup parent) {
        horizontalScrollParent = parent;
    }

    public void open(boolean smooth) {
        moveTo(true, smooth);
    }

    public void close(boolean smooth) {
        moveTo(false, smooth);
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getBottomWidth() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 2).getMeasuredWidth() : 0;
    }

    private void moveTo(boolean open, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int target = open ? getBottomWidth() : 0;
        if (smooth && isLaidOut()) {
            if (dragHelper.smoothSlideViewTo(surface, surfaceLeft - target, surface.getTop())) {
                postInvalidateOnAnimation();
            }
            return;
        }
        // Before the first layout the width is unknown; onLayout places the surface from the status.
        dragHelper.abort();
        surface.offsetLeftAndRight(offset - target);
        offset = target;
        setStatus(open ? STATUS_OPEN : STATUS_CLOSE);
    }

    private void setStatus(int newStatus) {
        if (newStatus == status) {
            return;
        }
        int oldStatus = status;
        status = newStatus;
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            if (oldStatus == STATUS_CLOSE) {
                listener.onStartOpen(this);
            }
            if (newStatus == STATUS_OPEN) {
                listener.onOpen(this);
            } else if (newStatus == STATUS_CLOSE) {
                listener.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (getChildCount() > 1) {
            View bottomView = getChildAt(getChildCount() - 2);
            int end = getWidth() - getPaddingRight();
            bottomView.layout(end - bottomView.getMeasuredWidth(), bottomView.getTop(), end, bottomView.getBottom());
        }
        if (status == STATUS_OPEN) {
            offset = getBottomWidth();
        } else if (status == STATUS_CLOSE) {
            offset = 0;
        }
        surfaceLeft = surface.getLeft();
        surface.offsetLeftAndRight(-offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && horizontalScrollParent != null) {
            horizontalScrollParent.requestDisallowInterceptTouchEvent(true);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return swipeEnabled && child == getSurfaceView() && getBottomWidth() > 0;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getBottomWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(surfaceLeft - getBottomWidth(), Math.min(surfaceLeft, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            offset = surfaceLeft - left;
            int width = getBottomWidth();
            setStatus(offset <= 0 ? STATUS_CLOSE : offset >= width ? STATUS_OPEN : STATUS_MIDDLE);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float fling = dragHelper.getMinVelocity();
            boolean open = xvel < -fling || (xvel <= fling && offset > getBottomWidth() / 2);
            if (dragHelper.settleCapturedViewAt(surfaceLeft - (open ? getBottomWidth() : 0), releasedChild.getTop())) {
                postInvalidateOnAnimation();
            }
        }
    }
}
