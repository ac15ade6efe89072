/*
 * Builds a bottom sheet that slides up from the bottom: a full-size black mask sits under a
 * vertical container holding a drag bar, the content a subclass supplies, and a 16dp spacer. The
 * constructor builds these pieces in a fixed order and then calls the two abstract hooks. Because
 * it does so while still inside this class's constructor, subclass field initializers have not run
 * yet when the hooks execute. A drag that starts on the bar moves the container down and fades the
 * mask; on release the sheet either closes or springs back. setVisibility is overridden so that
 * showing and hiding animate over 200ms.
 */
package com.veltaren.phone.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.phone.R;

import com.veltaren.phone.util.BarUtils;
import com.veltaren.phone.glide.GlideApp;
import com.veltaren.phone.util.DensityUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 底部滑出菜单的视图容器，界面为下层半透明背景，上层为LinearLayout，内布局 <br/>
 * 用法：
 * <pre>
 *     1.继承BasePopupView
 *     2.实现方法setupViews，简化view设置及与相应业务逻辑结合
 *     3.实现方法createContentView，创建实际内容视图
 * </pre>
 */
public abstract class BasePopupView extends FrameLayout {

    /**
     * Black layer behind the sheet, added first so it draws underneath; its alpha is the dim
     * level, kept between 0 and 0.7, and clicking it hides the popup.
     */
    private View maskView;

    /**
     * Anchored to the bottom; its translationY is the drag offset, where 0 means fully shown and
     * larger values mean pushed further down.
     */
    private LinearLayout popupContainer;

    /**
     * Full-width hit area for starting a drag, including the 16dp margins above and below the bar.
     */
    private FrameLayout indicatorContainer;

    private View indicatorView;

    private GestureDetector gestureDetector;

    /**
     * Set on ACTION_DOWN inside the indicator area and cleared on UP or CANCEL; while true, MOVE
     * events go to the gesture detector.
     */
    private boolean isDragging;

    public BasePopupView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BasePopupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The container must exist before the indicator and content are added to it, and the indicator
     * is added first so it sits above the content. setupViews runs last so findViewById can reach
     * the content.
     */
    private void init(Context context) {
        initGestureDetector(context);
        initMaskView(context);
        initContainer(context);
        initIndicator(context);
        initContent(context);
        setupViews(context);
    }

    private void initContent(Context context) {
        View content = createContentView(context);
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(cp);
        popupContainer.addView(content);

        // 底部小空隙
        View bottomView = new View(context);
        // Zero width, but the 16dp height pads the bottom of the sheet.
        bottomView.setLayoutParams(new LinearLayout.LayoutParams(0, DensityUtils.dpToPx(16)));
        popupContainer.addView(bottomView);
    }

    private void initIndicator(Context context) {
        indicatorContainer = new FrameLayout(context);
        indicatorContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        indicatorView = new View(context);
        // A 40x4dp bar with 16dp above and below, so the indicator row is 36dp tall.
        FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(DensityUtils.dpToPx(40), DensityUtils.dpToPx(4));
        ip.topMargin = DensityUtils.dpToPx(16);
        ip.bottomMargin = DensityUtils.dpToPx(16);
        ip.gravity = Gravity.CENTER_HORIZONTAL;
        indicatorView.setLayoutParams(ip);
        indicatorView.setBackgroundResource(R.drawable.bg_indicator_view);
        indicatorContainer.addView(indicatorView);
        popupContainer.addView(indicatorContainer);
    }

    private void initContainer(Context context) {
        popupContainer = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        popupContainer.setLayoutParams(lp);
        popupContainer.setOrientation(LinearLayout.VERTICAL);
        popupContainer.setBackgroundResource(R.drawable.bg_base_popup_radius);
        // The empty listener makes the container clickable, so taps on the sheet are consumed
        // there instead of falling through to the mask's hide-on-click.
        popupContainer.setOnClickListener(v -> {
        });
        addView(popupContainer);
    }

    private void initGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // y向下为正，向上位负，这里减等于向下移动的效果
                float value = popupContainer.getTranslationY() - distanceY;
                if (value < 0) {
                    value = 0;
                }
                popupContainer.setTranslationY(value);
                // 透明度发生相对变化
                float alpha = maskView.getAlpha();
                // Alpha changes by a fixed 0.01 per scroll event, whatever the distance. Example:
                // at 0.7, five downward events give 0.65, and the result stays within 0 to 0.7.
                if (distanceY > 0) {
                    alpha += 0.01f;
                } else {
                    alpha -= 0.01f;
                }
                if (alpha >= 0.7f) {
                    alpha = 0.7f;
                } else if (alpha <= 0f) {
                    alpha = 0f;
                }
                maskView.setAlpha(alpha);
                popupContainer.invalidate();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Shows the pressed bar drawable; the normal one is restored on UP or CANCEL.
                indicatorView.setBackgroundResource(R.drawable.bg_indicator_view_pre);
                return true;
            }

        });
    }

    private void initMaskView(Context context) {
        maskView = new View(context);
        FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(mp);
        maskView.setBackgroundColor(Color.BLACK);
        maskView.setClickable(true);
        maskView.setOnClickListener(view -> onMaskClick(view));
        addView(maskView);
    }

    private void onMaskClick(View view) {
        setVisibility(GONE);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN on the indicator is passed only to the detector, whose onDown returns
                // true, so it never reaches super or the children.
                if (isTouchInside(indicatorContainer, ev.getX(), ev.getY())) {
                    isDragging = true;
                    return gestureDetector.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // During a drag, MOVE events go only to the detector and the content does not see
                // them.
                if (isDragging) {
                    return gestureDetector.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    indicatorView.setBackgroundResource(R.drawable.bg_indicator_view);
                    // The threshold is half the container height. Example: with a height of 600,
                    // an offset of 301 closes the sheet and 300 springs it back.
                    int h = popupContainer.getHeight() / 2;
                    if (popupContainer.getTranslationY() > h) {
                        // 关闭
                        setVisibility(GONE);
                    } else {
                        // Restores both the position and the 0.7 dim together over the same 200ms.
                        ObjectAnimator.ofFloat(popupContainer,
                                "translationY",
                                popupContainer.getTranslationY(),
                                0).setDuration(200).start();
                        ObjectAnimator.ofFloat(maskView,
                                "alpha",
                                maskView.getAlpha(),
                                0.7f).setDuration(200).start();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setVisibility(final int visibility) {
        if (visibility == View.VISIBLE) {
            super.setVisibility(visibility);
            // An offset of 0 means a first show or an already shown sheet, so it starts off-screen
            // at screen height. After a hide, the offset is left at the view's height, and the
            // next show animates up from there.
            if (popupContainer.getTranslationY() == 0) {
                popupContainer.setTranslationY(BarUtils.getScreenHeight(getContext()));
            }
            ObjectAnimator.ofFloat(popupContainer,
                    "translationY",
                    popupContainer.getTranslationY(),
                    0).setDuration(200).start();
            // The mask always restarts from 0, whatever its current alpha.
            ObjectAnimator.ofFloat(maskView,
                    "alpha",
                    0,
                    0.7f).setDuration(200).start();
        } else {
            // Slides down by this view's own height and leaves translationY there for the next
            // show.
            ObjectAnimator.ofFloat(popupContainer,
                    "translationY",
                    popupContainer.getTranslationY(),
                    getHeight()).setDuration(200).start();
            ObjectAnimator.ofFloat(maskView,
                    "alpha",
                    maskView.getAlpha(),
                    0).setDuration(200).start();
            // The real visibility change waits 200ms to match the animations, so the view stays
            // visible while they play. Calling super avoids re-entering this override.
            maskView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BasePopupView.super.setVisibility(visibility);
                }
            }, 200);
        }
    }

    /**
     * Compares the point against the target's screen position and measured size, with edges
     * inclusive.
     */
    private boolean isTouchInside(View targetView, float x, float y) {
        if (targetView == null) {
            return false;
        }
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + targetView.getMeasuredWidth();
        int bottom = top + targetView.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left && x <= right;
    }


    /**
     * 设置视图容器，建议使用{@link BasePopupView#findViewById(int)}获取对应子view，必须实现
     */
    public abstract void setupViews(Context context);

    /**
     * 创建内容布局，在此初始化内容布局，在方法setupViews前调用，必须重写
     */
    public abstract View createContentView(Context context);

    /**
     * Source retention means the compiler discards this annotation, so it leaves no trace in class
     * files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PopupMarker {
    }

    /**
     * findViewById searches the whole popup tree, including the content; the cast fails if the id
     * is not an ImageView.
     */
    public void loadImageRes(int viewId, int resId) {
        GlideApp.with(getContext()).load(resId).into((ImageView) findViewById(viewId));
    }

    public void loadImageUrl(int viewId, String url) {
        GlideApp.with(getContext()).load(url).into((ImageView) findViewById(viewId));
    }

    public void setTextRes(int viewId, int textId) {
        TextView textview = findViewById(viewId);
        textview.setText(textId);
    }

    /**
     * The strings fill the format's placeholders in order. Example: "%s of %s" with "2" and "5"
     * gives "2 of 5".
     */
    public void setTextFormatRes(int viewId, int formatId, String... value) {
        TextView textview = findViewById(viewId);
        textview.setText(String.format(getResources().getString(formatId), value));
    }

    public void setTextFormat(int viewId, String format, String... value) {
        TextView textview = findViewById(viewId);
        textview.setText(String.format(format, value));
    }

    /**
     * findViewById returns null for an unknown id, so this and the other helpers would then throw
     * NullPointerException.
     */
    public void setViewVisibility(int viewId, int visibility) {
        View view = findViewById(viewId);
        view.setVisibility(visibility);
    }

    public int getViewVisibility(int viewId) {
        View view = findViewById(viewId);
        return view.getVisibility();
    }
}
