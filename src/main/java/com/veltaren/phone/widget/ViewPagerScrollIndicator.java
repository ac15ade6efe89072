/*
 * Shows a ViewPager's pages as a horizontally scrolling row of text tabs, and marks the selected
 * tab with a color, a bold typeface and a larger text size. Titles become TextViews inside one
 * horizontal LinearLayout. setupViewpager registers a page-change listener that scrolls the strip
 * while pages are dragged and restyles the tabs when a page is selected. currentItem and lastItem
 * are shared by that listener, selectTab, the size animator and the saved state, and halfWidth
 * from onMeasure keeps the followed tab near the center. Tab clicks go through the ViewPager,
 * whose selection callback then updates the strip.
 */
package com.veltaren.phone.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import java.util.List;

/**
 * Header indicator decorative for ViewPager
 */
public class ViewPagerScrollIndicator extends HorizontalScrollView {
    /**
     * Sole child of this scroll view; a tab's index always equals its child index, and every
     * lookup by position relies on that.
     */
    private LinearLayout tabContainer;
    private int unselectedTextSize, selectedTextSize;
    private int tabHeight;
    private int paddingLeft;
    private int paddingRight;
    private ViewPager viewPager;
    /**
     * The previous positionOffsetPixels, compared with the new one to tell which way a drag is
     * moving.
     */
    private int lastOffsetPixels;
    private int currentItem;

    /**
     * Content-space x of the point being followed: a tab's left edge shifted by the dragged
     * fraction of its width.
     */
    private int moveX; //移动的X坐标

    /**
     * Set in onMeasure; it stays zero until the first measure, so any scroll before that puts the
     * tab's left edge at the strip's start.
     */
    private int halfWidth;
    /**
     * Previously selected page, set in onPageSelected; the size animation shrinks this tab back.
     */
    private int lastItem;
    private int lastPosition;
    private IndicatorAnimator animator;
    /**
     * How far the animated size currently sits above unselectedTextSize, kept between frames so
     * repeated values can be skipped.
     */
    private int animatorDifference;

    private int unselectedTextColor;
    private int selectedTextColor;

    private ArgbEvaluator argbEvaluator = null;

    /**
     * A ValueAnimator that carries the two tab indices fixed when it starts, so each frame resizes
     * those tabs even if currentItem changes during the 200 ms run.
     */
    public class IndicatorAnimator extends ValueAnimator {
        public int currentItem;
        public int lastItem;

        public IndicatorAnimator(int currentItem, int lastItem) {
            this.currentItem = currentItem;
            this.lastItem = lastItem;
        }
    }

    public ViewPagerScrollIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerScrollIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerScrollIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Theme colors from the application singleton are the defaults.
        unselectedTextColor = AppApplication.getInstance().getThemeColor(R.attr.textColor2);
        selectedTextColor = AppApplication.getInstance().getThemeColor(R.attr.textColor1);
        currentItem = 0;
        animatorDifference = 0;
        // With no attrs the array holds no values, so the fallbacks below apply.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);

        if (null != ta) {
            // Attributes are read by styleable index, and each falls back to 15 px when it is
            // absent; the int cast drops fractional pixels.
            unselectedTextSize = (int) ta.getDimension(7, 15);
            selectedTextSize = (int) ta.getDimension(5, 15);
            paddingLeft = (int) ta.getDimension(2, 15);
            paddingRight = (int) ta.getDimension(3, 15);
            // Colors given in XML override the theme colors read above.
            unselectedTextColor = ta.getColor(6, unselectedTextColor);
            selectedTextColor = ta.getColor(4, selectedTextColor);
            tabHeight = (int) ta.getDimension(1, 15);
            ta.recycle();
        }
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(getContext());
        // The container is full width with wrapped height; as the only child it is the content
        // that scrollTo moves across.
        addView(tabContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabContainer.setGravity(Gravity.CENTER_VERTICAL);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        argbEvaluator = new ArgbEvaluator();
    }

    /**
     * Animates an integer pixel size from unselected to selected. Each frame grows the new tab by
     * the difference and shrinks the old tab by the same amount, so the two sizes cross. Example:
     * sizes 15 and 21 at value 18 give difference 3, so both tabs are at 18; at the end they are
     * 21 and 15.
     */
    private void startTextSizeAnimation() {
        animator = new IndicatorAnimator(currentItem, lastItem);
        animator.setIntValues(unselectedTextSize, selectedTextSize);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                TextView currentTextView = null;
                TextView lastTextView = null;
                IndicatorAnimator animator = (IndicatorAnimator) valueAnimator;
                int animatedValue = (int) valueAnimator.getAnimatedValue();


                // Both tabs are found by child index; an index with no child leaves its view null,
                // and that tab is skipped below.
                for (int i = 0; i < tabContainer.getChildCount(); i++) {
                    TextView childTextView = (TextView) tabContainer.getChildAt(i);
                    Log.i("hqwhqw", "mValueAnimator.currentItem:" + animator.currentItem + " mValueAnimator.lastItem:" + animator.lastItem);
                    if (i == animator.currentItem) {
                        currentTextView = childTextView;
                    } else if (i == animator.lastItem) {
                        lastTextView = childTextView;
                    }
                }
                // Frames whose int value matches the last applied one return early. If the two
                // sizes are equal, the difference stays 0 and every frame returns here.
                if (((animatedValue - unselectedTextSize) == animatorDifference)) {
                    return;
                }
                animatorDifference = animatedValue - unselectedTextSize;
                Log.i("hqw", "animatorDifference:" + animatorDifference);

                if (null != currentTextView) {
                    float currentTextSize = unselectedTextSize + animatorDifference;
                    currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
                    Log.i("hqwhqw", "currentTextSize:" + currentTextSize);
                }
                if (null != lastTextView) {
                    float lastTextSize = selectedTextSize - animatorDifference;
                    lastTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize - animatorDifference);
                    Log.i("hqwhqw", "lastTextSize:" + lastTextSize);
                }
            }

        });
        animator.start();
    }

    /**
     * Only stores the color; existing tabs keep their old color until updateTextColors,
     * onPageSelected, selectTab or new titles repaint them.
     */
    public void setUnselectedTextColor(@ColorInt int textColor) {
        unselectedTextColor = textColor;
    }

    public void setSelectedTexColor(@ColorInt int textColor) {
        selectedTextColor = textColor;
    }

    /**
     * Stores both colors and repaints every tab right away, giving the selected color to the child
     * at currentItem.
     */
    public void updateTextColors(@ColorInt int unselectedTextColor, @ColorInt int selectedTexColor) {
        this.unselectedTextColor = unselectedTextColor;
        this.selectedTextColor = selectedTexColor;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView childTextView = (TextView) tabContainer.getChildAt(i);
            if (i == currentItem) {
                childTextView.setTextColor(selectedTexColor);
            } else {
                childTextView.setTextColor(unselectedTextColor);
            }
        }
    }

    /**
     * Set tab titles
     *
     * @param titles tab titles
     */
    public void setTitles(String[] titles) {
        // Old tabs are always removed first, so a null array leaves the strip empty.
        tabContainer.removeAllViews();
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                addTab(titles[i], i);
            }
        }
    }

    /**
     * Set tab titles
     *
     * @param titleList tab titles
     */
    public void setTitleList(List<String> titleList) {
        // Same as setTitles, from a List.
        tabContainer.removeAllViews();
        if (titleList != null) {
            for (int i = 0; i < titleList.size(); i++) {
                addTab(titleList.get(i), i);
            }
        }
    }

    /**
     * Add tab
     *
     * @param name            tab text
     * @param index           tab index
     */
    private void addTab(String name, int index) {
        // Style is chosen from currentItem at the moment the tab is created, so titles added after
        // a selection show it at once.
        TextView tabTextView = new TextView(getContext());
        tabTextView.setText(name);
        // One listener instance is created lazily and shared by all tabs; it tells tabs apart by
        // the tag set below.
        if (tabClickListener == null) {
            tabClickListener = new TabClickListener();
        }
        if (currentItem == index) {
            tabTextView.setTextColor(selectedTextColor);
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            tabTextView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            tabTextView.setTextColor(unselectedTextColor);
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize);
            tabTextView.setTypeface(Typeface.DEFAULT);
        }

        tabTextView.setGravity(Gravity.CENTER);
        tabTextView.setTag(index);
        tabTextView.setPadding(paddingLeft, 0, paddingRight, 0);
        tabTextView.setOnClickListener(tabClickListener);
        // Width matches the parent, and the height is then replaced by the configured tabHeight.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.height = tabHeight;
        tabContainer.addView(tabTextView, layoutParams);
    }

    /**
     * Setup viewpager to indicator
     *
     * @param viewPager attached viewpager
     */
    public void setupViewpager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                private int lastPage;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // An offset of 0 means the pager is at rest; then only lastOffsetPixels is
                    // updated.
                    if (positionOffset != 0) {
                        Log.i("huqwhuqw", "position:" + position + " currentItem:" + currentItem + " positionOffset:" + positionOffset + " positionOffsetPixels:" + positionOffsetPixels);
                        // Both the tab at position and the next one must exist; on the last page
                        // there is no next tab, so nothing scrolls.
                        TextView currentTv = (TextView) tabContainer.getChildAt(position);
                        if (currentTv == null) {
                            return;
                        }
                        TextView nextTv = (TextView) tabContainer.getChildAt(position + 1);
                        if (nextTv == null) {
                            return;
                        }

                        boolean rightScroll = false;
                        boolean leftScroll = false;
                        // At the start of a drag the offset is tested against half the pager
                        // width; after that, a rising offset means moving toward the next page.
                        // Example: on a 1080 px pager a first offset of 100 counts as a right
                        // scroll, and one of 1000 (dragging back from the next page) counts as a
                        // left scroll.
                        if (lastOffsetPixels == 0) {
                            rightScroll = positionOffsetPixels < viewPager.getWidth() / 2.0f;
                            leftScroll = positionOffsetPixels > viewPager.getWidth() / 2.0f;
                        } else {
                            rightScroll = lastOffsetPixels < positionOffsetPixels;
                            leftScroll = lastOffsetPixels > positionOffsetPixels;
                        }
                        // The followed point is the tab's left edge plus offset times its width.
                        // Example: a tab at x 300, width 200, offset 0.5 gives moveX 400; with
                        // halfWidth 540 that is not greater, so the strip scrolls back to 0 if it
                        // was scrolled.
                        if (rightScroll
                                || currentItem == position) {
                            View current = tabContainer.getChildAt(position);
                            int width = current.getWidth();
                            int x = (int) (width * positionOffset);
                            moveX = (int) (current.getX() + x);
                            Log.i("huqwqw", "moveX:" + moveX + "=current.getX():" + current.getX() + "+x:" + x);

                            Log.i("huqwqw", "last scrollX:" + getScrollX());
                            if (moveX > halfWidth) {
                                int scrollX = moveX - halfWidth;
                                Log.i("huqwqw", "scrollX:" + scrollX);
                                // Puts the followed point at the strip's center;
                                // HorizontalScrollView clamps scrollTo to the content range.
                                scrollTo(scrollX, 0);
                            } else {
                                if (getScrollX() > 0) {
                                    int scrollX = 0;
                                    Log.i("huqwqw", "scrollX:" + scrollX);
                                    scrollTo(scrollX, 0);
                                }
                            }
                        } else if (leftScroll
                                || position < currentItem) {
                            lastPosition = position;
                            View current = tabContainer.getChildAt(position + 1);
                            Log.i("huqwqw", "last scrollX:" + getScrollX());

                            if (getScrollX() > 0) {
                                int width = current.getWidth();
                                int x = (int) (width * (1 - positionOffset));
                                moveX = (int) (current.getX() - x);
                                Log.i("huqwqw", "moveX:" + moveX + "=current.getX():" + current.getX() + "-x:" + x);
                                int scrollX = moveX - halfWidth;
                                Log.i("huqwqw", "scrollX:" + scrollX);
                                scrollTo(scrollX, 0);
                            }
                        }
                    }
                    // Stored on every callback, including 0 at rest, so the next drag starts again
                    // with the half-width test.
                    lastOffsetPixels = positionOffsetPixels;
                }

                @Override
                public void onPageSelected(int position) {
                    lastItem = currentItem;
                    currentItem = position;
                    Log.i("huqwqw", "onPageSelected currentItem:" + currentItem);
                    if (currentItem != lastItem) {
                        for (int i = 0; i < tabContainer.getChildCount(); i++) {
                            TextView childTextView = (TextView) tabContainer.getChildAt(i);
                            if (i == currentItem) {
                                childTextView.setTextColor(selectedTextColor);
                                childTextView.setTypeface(Typeface.DEFAULT_BOLD);
                            } else {
                                childTextView.setTextColor(unselectedTextColor);
                                childTextView.setTypeface(Typeface.DEFAULT);
                            }
                        }
                        startTextSizeAnimation();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // Select current tab
        selectTab(currentItem);
    }

    /**
     * Select a tab
     *
     * @param position select tab
     */
    public void selectTab(int position) {
        // With no tabs nothing happens, and currentItem changes only if the requested position has
        // a child.
        if (tabContainer.getChildCount() > 0) {
            TextView currentTextView = (TextView) tabContainer.getChildAt(currentItem);
            if (null != currentTextView) {
                currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize);
                currentTextView.setTextColor(unselectedTextColor);
                currentTextView.setTypeface(Typeface.DEFAULT);
            }
            TextView newCurrentTextView = (TextView) tabContainer.getChildAt(position);
            if (null != newCurrentTextView) {
                newCurrentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                newCurrentTextView.setTextColor(selectedTextColor);
                newCurrentTextView.setTypeface(Typeface.DEFAULT_BOLD);
                // Posted so that the tab's x is laid out before scrolling. Because currentItem is
                // set before this runs, the pager's onPageSelected then sees no change and starts
                // no size animation; the sizes were already set directly here.
                newCurrentTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        int scrollX = (int) newCurrentTextView.getX();
                        // Puts the tab's left edge at the strip's center.
                        scrollTo(scrollX - halfWidth, 0);
                        if (viewPager != null) {
                            viewPager.setCurrentItem(position);
                        }
                    }
                });

                currentItem = position;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Half the measured width, the target column for the followed tab.
        halfWidth = getMeasuredWidth() / 2;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable superData = super.onSaveInstanceState();
        bundle.putParcelable("super_data", superData);
        bundle.putInt("currentItem", currentItem);
        bundle.putInt("lastItem", lastItem);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the Bundle produced by onSaveInstanceState above.
        Bundle bundle = (Bundle) state;
        Parcelable superData = bundle.getParcelable("super_data");
        currentItem = bundle.getInt("currentItem");
        lastItem = bundle.getInt("lastItem");
        super.onRestoreInstanceState(superData);
    }

    /**
     * Index as tracked here, updated by onPageSelected and selectTab.
     */
    public int getCurrentItem() {
        return currentItem;
    }

    private TabClickListener tabClickListener;

    /**
     * Reads the tab index from the view's tag and only asks the pager to switch; restyling follows
     * from onPageSelected. Without a pager, clicks do nothing.
     */
    public class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (viewPager != null) {
                int position = (int) view.getTag();
                viewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * Tab id and name
     */
    public static class TabItem {

        public String tabId;
        public String tabName;

        public TabItem(String tabId, String tabName) {
            this.tabId = tabId;
            this.tabName = tabName;
        }
    }
}
