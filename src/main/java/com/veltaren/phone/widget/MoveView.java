/*
 * A LinearLayout that follows one active pointer through vertical drags and keeps a running offset
 * of upward movement. onInterceptTouchEvent and onTouchEvent both record the active pointer,
 * switching to the newest finger on each additional pointer down. Moves are read from that pointer
 * and ignored until they leave the system touch slop from where move tracking began. Velocity is
 * sampled on every touch event, and pointer lookups that throw IllegalArgumentException are caught
 * and the event reported as unhandled.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class MoveView extends LinearLayout {
    private float downY = 0;
    private float downX;

    private int activePointerId;
    /**
     * Taken from ViewConfiguration, so it scales with screen density.
     */
    private int touchSlop; //滑动的距离

    /**
     * Sum of vertical move deltas past the slop, never above 0, so it holds net upward movement.
     */
    private float scrollOffset;
    /**
     * 0 doubles as a no-baseline marker: the next move then re-seeds initialDownY, lastY and lastX
     * instead of measuring a delta.
     */
    private float lastY;
    private float lastX;

    private float initialDownY; // 记录第一个手指按下的 Y 位置
    /**
     * Obtained lazily on the first event and released on up or cancel.
     */
    private VelocityTracker velocityTracker;

    public MoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        try {
            trackVelocity(event);

            int actionIndex;
            // Masking drops the pointer index bits so ACTION_POINTER_DOWN compares directly.
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case (MotionEvent.ACTION_DOWN):
                    actionIndex = event.getActionIndex();
                    // 记录按下的手指 ID
                    activePointerId = event.getPointerId(actionIndex);
                    Log.i("MoveView", "onTouchEvent ACTION_DOWN:" + activePointerId);
                    break;
                case (MotionEvent.ACTION_MOVE): {
                    // 使用激活的指针 ID 查找指针索引
                    int activePointerIndex = event.findPointerIndex(activePointerId);
                    // The pointer at the action index becomes active, its Y becomes the baseline,
                    // and the event is consumed without moving.
                    if (activePointerIndex == -1) { // 如果找不到活动指针索引
                        activePointerIndex = event.getActionIndex();
                        activePointerId = event.getPointerId(activePointerIndex);
                        lastY = event.getY(activePointerIndex);
                        return true;
                    }
                    // The first move after a pointer down, up or cancel re-seeds the baseline
                    // rather than computing a delta.
                    if (lastY == 0) {
                        initialDownY = event.getY(activePointerIndex); // 初始 Y 位置
                        lastY = event.getY(activePointerIndex); // 最后 Y 位置
                        lastX = event.getX(activePointerIndex); // 最后 X 位置
                    } else {
                        float currentPositionX = event.getX(activePointerIndex); // 使用索引获取当前 X 位置
                        float currentPositionY = event.getY(activePointerIndex); // 使用索引获取当前 Y 位置

                        float timeDeltaX = Math.abs(currentPositionX - lastX); // 计算 X 轴移动距离
                        float timeDeltaY = Math.abs(currentPositionY - lastY); // 计算 Y 轴移动距离

                        // Velocity is computed in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        float xVelocity = velocityTracker.getXVelocity();
                        float yVelocity = velocityTracker.getYVelocity();

                        lastX = currentPositionX; // 更新最后 X 位置

                        Log.i("MoveView", "currentPosition:" + currentPositionY + "--lastPosition:" + lastY);
                        Log.i("MoveView", "currentPosition:" + currentPositionY + "--mInitialDownY:" + initialDownY);
                        Log.i("MoveView", "mTouchSlop:" + touchSlop);

                        float dy = currentPositionY - lastY;
                        lastY = currentPositionY;
                        // The slop is measured from initialDownY, not per step; lastY has already
                        // advanced, so movement inside the slop is dropped rather than saved up.
                        if (Math.abs(currentPositionY - initialDownY) <= touchSlop) {
                            return true;
                        }

                        // Downward movement that would push the offset above 0 is cut off, e.g.
                        // offset -10 plus dy 15 resets to 0.
                        scrollOffset = scrollOffset + dy;
                        if (scrollOffset > 0) {
                            scrollOffset = 0;
                            return true;
                        }
                    }
                    lastY = event.getY(activePointerIndex); // 更新最后 Y 位置
                    Log.i("MoveView", "getScrollY():" + getScrollY());
                    break;
                }
                // The new finger becomes active, and lastY = 0 makes its first move re-seed the
                // baseline, so the jump between fingers is not counted.
                case (MotionEvent.ACTION_POINTER_DOWN):
                    actionIndex = event.getActionIndex();
                    lastY = 0;
                    activePointerId = event.getPointerId(actionIndex);
                    Log.i("MoveView", "onTouchEvent ACTION_POINTER_DOWN:" + activePointerId);
                    break;
                case (MotionEvent.ACTION_UP):
                case (MotionEvent.ACTION_CANCEL):
                    // Ends the gesture by clearing the baseline and freeing the velocity tracker.
                    lastY = 0;
                    recycleVelocityTracker();
                    break;
            }
            // Claiming ACTION_DOWN makes the rest of the gesture's events arrive here even when
            // LinearLayout would not handle them.
            return super.onTouchEvent(event) || action == MotionEvent.ACTION_DOWN;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Release the velocity tracker.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            // Each obtained tracker comes from a pool and is handed back by recycleVelocityTracker
            // at gesture end.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            int pointerIndex;
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    pointerIndex = event.findPointerIndex(activePointerId);
                    break;
                case MotionEvent.ACTION_DOWN:
                    pointerIndex = event.getActionIndex();
                    // Both down actions store the touch position and make that pointer active, so
                    // onTouchEvent reads moves from the same finger.
                    downY = event.getY(pointerIndex);
                    downX = event.getX(pointerIndex);
                    activePointerId = event.getPointerId(pointerIndex);
                    Log.i("MoveView", "onInterceptTouchEvent ACTION_DOWN:" + activePointerId);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerIndex = event.getActionIndex();
                    downY = event.getY(pointerIndex);
                    downX = event.getX(pointerIndex);
                    activePointerId = event.getPointerId(pointerIndex);
                    Log.i("MoveView", "onInterceptTouchEvent ACTION_POINTER_DOWN:" + activePointerId);
                    break;
            }
            Log.i("MoveView", "super.onInterceptTouchEvent(com.veltaren.phone.event):" + super.onInterceptTouchEvent(event));
            // The intercept decision itself is left to LinearLayout; this method only tracks
            // pointers.
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }
    }


}
