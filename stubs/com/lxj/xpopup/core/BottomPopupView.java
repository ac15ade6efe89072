// Stand-in for XPopup (com.lxj.xpopup.core): a sheet at the bottom of the window that holds
// getImplLayoutId(), slides in from below and, with enableDrag, can be dragged down to close.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.animator.TranslateAlphaAnimator;
import com.lxj.xpopup.enums.PopupAnimation;

public class BottomPopupView extends BasePopupView {

    private final int touchSlop;
    private float downY;
    private boolean downInContent;
    private boolean dragging;

    public BottomPopupView(@NonNull Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    View createContent() {
        FrameLayout container = new FrameLayout(getContext());
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        LayoutInflater.from(getContext()).inflate(getImplLayoutId(), container, true);
        return container;
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return new TranslateAlphaAnimator(getPopupContentView(), getAnimationDuration(), PopupAnimation.TranslateAlphaFromBottom);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downInContent = isInContent(event);
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(event)) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            dragging = startsDrag(event);
        }
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        View content = getPopupContentView();
        float distance = Math.max(0, event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(distance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A drag past a third of the sheet closes it; a shorter one lets it spring back.
                if (distance > content.getHeight() / 3f) {
                    dismiss();
                } else {
                    content.animate().translationY(0).setDuration(getAnimationDuration() / 2).start();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean startsDrag(MotionEvent event) {
        View content = getPopupContentView();
        return popupInfo.enableDrag && downInContent && content != null
                && event.getY() - downY > touchSlop
                && !canScrollUp(content, event.getX() - content.getLeft(), downY - content.getTop());
    }

    /**
     * Whether a view under the point can still scroll its content down, so the gesture belongs
     * to it and not to the sheet.
     */
    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            Rect rect = new Rect();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                child.getHitRect(rect);
                if (child.getVisibility() == VISIBLE && rect.contains((int) x, (int) y)
                        && canScrollUp(child, x - child.getLeft(), y - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }
}
