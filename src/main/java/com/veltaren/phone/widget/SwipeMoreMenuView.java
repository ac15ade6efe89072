/*
 * Places an inflated content view over an inflated menu view so that a horizontal swipe slides the
 * content aside to reveal the menu on the left or right. The constructor reads the side and both
 * layout ids from styled attributes, stacks the menu under a content container, and sets up a
 * GestureDetector whose onScroll moves the container's translationX within the menu's width.
 * dispatchTouchEvent passes events to that detector, snaps the container fully open or shut when
 * the finger lifts, and while the menu is open lets touches over the menu reach its children.
 * bindClickListeners then sends clicks on chosen menu views to one listener.
 */
package com.veltaren.phone.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.phone.R;

public class SwipeMoreMenuView extends FrameLayout {
    // 0：菜单在左侧，1：菜单在右侧
    private int menuSide;
    private View menuView;
    private FrameLayout contentContainer;
    private GestureDetector gestureDetector;
    /**
     * Changed only when a release snaps the content; it decides whether touches over the menu are
     * dispatched to children.
     */
    private boolean menuOpen;
    private OnMenuClickListener menuListener;

    public SwipeMoreMenuView(@NonNull Context context) {
        super(context);
    }

    public SwipeMoreMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous position minus the current one, so subtracting it
                // moves the content with the finger; the clamp keeps it between closed at 0 and
                // fully open at the menu width, which is positive for a left menu and negative for
                // a right one.
                float translationX = contentContainer.getTranslationX() - distanceX;
                if (menuSide == 0) {
                    if (translationX < 0) {
                        translationX = 0;
                    } else if (translationX > menuView.getWidth()) {
                        translationX = menuView.getWidth();
                    }
                } else if (menuSide == 1) {
                    if (translationX > 0) {
                        translationX = 0;
                    } else if (translationX < -menuView.getWidth()) {
                        translationX = -menuView.getWidth();
                    }
                }
                contentContainer.setTranslationX(translationX);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on reporting scrolls for the rest
                // of the gesture.
                return true;
            }
        });
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwipeMoreMenuView, 0, 0);
        // Attributes are read by index in the SwipeMoreMenuView styleable: 0 is the container
        // background, 1 the content layout, 2 the menu layout and 3 the side, with the menu on the
        // right by default.
        menuSide = array.getInt(3, 1);
        int menuLayoutId = array.getResourceId(2, -1);
        int contentLayoutId = array.getResourceId(1, -1);
        menuView = View.inflate(context, menuLayoutId, null);
        View contentView = View.inflate(context, contentLayoutId, null);
        FrameLayout.LayoutParams menuLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuLp.gravity = Gravity.CENTER_VERTICAL
                | (menuSide == 0 ? Gravity.LEFT : Gravity.RIGHT);
        menuView.setLayoutParams(menuLp);
        // The menu is added before the container, so the container draws over it and hides it
        // until moved aside.
        addView(menuView);
        LayoutParams contentLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(contentLp);
        contentContainer = new FrameLayout(context);
        contentContainer.setBackgroundColor(array.getColor(0, Color.TRANSPARENT));
        contentContainer.setOnClickListener(v -> {
            // 消耗点击事件
        });
        addView(contentContainer);
        contentContainer.addView(contentView);
        // Posted so the menu's height is read later rather than during construction, when it is
        // still 0; the container then takes the menu's height.
        contentContainer.post(new Runnable() {
            @Override
            public void run() {
                contentContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuView.getHeight()));
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On release or cancel with the content moved, it snaps to the nearer end: with a 120 px
        // right menu, a translation of -70 passes -60 and animates to -120 (open), while -40
        // animates back to 0.
        if ((ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL)
                && contentContainer.getTranslationX() != 0) {
            float start = contentContainer.getTranslationX();
            float end = 0;
            if (menuSide == 0) {
                if (start >= menuView.getWidth() / 2f) {
                    end = menuView.getWidth();
                } else {
                    end = 0;
                }
            } else if (menuSide == 1) {
                if (start <= -menuView.getWidth() / 2f) {
                    end = -menuView.getWidth();
                } else {
                    end = 0;
                }

            }
            menuOpen = end != 0;
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentContainer, "translationX", start, end);
            animator.setDuration(200).start();
        }
        // While open, events over the menu go through normal dispatch so its children can be
        // clicked; for a right menu that is any x right of the menu's left edge.
        if (menuOpen) {
            if (menuSide == 0 && ev.getX() < menuView.getWidth()) {
                return super.dispatchTouchEvent(ev);
            } else if (menuSide == 1 && ev.getX() > menuView.getLeft()) {
                return super.dispatchTouchEvent(ev);
            }
        }
        // All other events reach only the gesture detector, so the content's children receive none
        // of them.
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * Each id must name a view in this layout tree, because the result of findViewById is used
     * directly; a later call replaces the listener for earlier ids as well, since every handler
     * reads the one field.
     */
    public void bindClickListeners(OnMenuClickListener menuListener, int... menuIds) {
        this.menuListener = menuListener;
        for (int id : menuIds) {
            findViewById(id).setOnClickListener(view -> notifyMenuClick(view));
        }
    }

    private void notifyMenuClick(View view) {
        menuListener.onClick(view);
    }

    public interface OnMenuClickListener {
        void onClick(View view);
    }
}
