/*
 * Renders a horizontal row of TextView tabs that follows a ViewPager: setTitles builds one tab per
 * title, and setupViewpager registers a page listener and selects the first page. While a page is
 * dragged, onPageScrolled blends text colours between the page on the left and the next one. When
 * a page settles, onPageSelected restyles every tab and starts a size animation that grows the new
 * tab and shrinks the previous one. currentItem, lastItem and sizeDelta hold the selection and
 * animation progress shared by these paths, and tab clicks go back through the pager, which fires
 * the same listener.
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

public class ViewPagerIndicator extends LinearLayout {
    // 颜色渐变器
    private ArgbEvaluator colorEvaluator = null;
    private int selectedColor;
    private int normalColor = AppApplication.getInstance().getThemeColor(R.attr.textColor2);
    private int selectedTextSize;
    private int normalTextSize;
    private int tabHeight;
    private int paddingLeft;
    private int paddingRight;
    private boolean equalWidth;
    private ViewPager viewPager;
    /**
     * Also decides which tab setTitles styles as selected, so setting it before setTitles changes
     * the initial styling.
     */
    private int currentItem; // 当前项索引
    /**
     * Holds the tab that was selected before the latest page change; the size animation shrinks
     * this tab.
     */
    private int lastItem; // 上一项索引
    private SizeAnimator sizeAnimator;
    private TabClickListener clickListener;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Theme colour used as the default unless the XML attribute overrides it below.
        selectedColor = AppApplication.getInstance().getThemeColor(R.attr.textColor1);
        sizeDelta = 0;
        // Without attrs nothing is read, so the text sizes, tab height and paddings stay 0 and
        // equalWidth stays false.
        TypedArray ta = null;
        if (attrs != null){
            ta = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        }

        if(ta != null) {
            // Styleable entries are read by index; each dimension falls back to 15 px and is
            // rounded to the nearest int, e.g. 15.6 becomes 16.
            normalTextSize = (int) (ta.getDimension(7, 15) + 0.5f);
            selectedTextSize = (int) (ta.getDimension(5, 15) + 0.5f);
            selectedColor = ta.getColor(4, selectedColor);
            normalColor = ta.getColor(6, normalColor);
            equalWidth = ta.getBoolean(0, true);
            tabHeight = (int) (ta.getDimension(1, 15) + 0.5f);
            paddingLeft = (int) (ta.getDimension(2, 15) + 0.5f);
            paddingRight = (int) (ta.getDimension(3, 15) + 0.5f);

            // The TypedArray must be recycled once the values have been copied into fields.
            ta.recycle();
        }

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        this.colorEvaluator = new ArgbEvaluator();
    }

    private void startSizeAnimation() {
        // The animator stores the newly selected index as startValue and the previous index as
        // endValue, so the update listener can find both tabs.
        sizeAnimator = new SizeAnimator(currentItem, lastItem);
        // One value runs from normalTextSize to selectedTextSize; the new tab uses it directly and
        // the old tab uses its mirror image.
        sizeAnimator.setIntValues(normalTextSize, selectedTextSize);
        sizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        sizeAnimator.setDuration(200);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                TextView currentTab = null;
                TextView lastTab = null;

                for (int i = 0; i < getChildCount(); i++) {
                    TextView tab = (TextView) getChildAt(i);
                    // Only the two tabs captured in the animator are resized, so every other tab
                    // keeps its size.
                    if (i == sizeAnimator.startValue) {
                        currentTab = tab;
                    } else if (i == sizeAnimator.endValue) {
                        lastTab = tab;
                    }
                }
                // Frames whose rounded value is unchanged are skipped; sizeDelta keeps its value
                // between animations, so the first frame of a new run still applies.
                if (value - normalTextSize == sizeDelta) {
                    return;
                }
                // Example with normal 15 and selected 20: value 17 gives delta 2, so the new tab
                // is 17 px and the previous one 20 - 2 = 18 px.
                sizeDelta = value - normalTextSize;

                Log.i("indicator", "animatorDifference:" + sizeDelta);

                if (currentTab != null) {
                    float currentTextSize = normalTextSize + sizeDelta;
                    currentTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
                    Log.i("indicatorSize", "currentTextSize:" + currentTextSize);
                }
                if (lastTab != null) {
                    float lastTextSize = selectedTextSize - sizeDelta;
                    lastTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize - sizeDelta);
                    Log.i("indicatorSize", "lastTextSize:" + lastTextSize);
                }
            }
        });
        sizeAnimator.start();
    }

    // 设置标题列表
    public void setTitles(String[] titles) {
        // Old tabs are cleared first, so repeated calls replace the row; null titles leave it
        // empty.
        removeAllViews();
        if (titles == null) {
            return;
        }
        for (int i = 0; i < titles.length; i++) {
            TextView textView = new TextView(getContext());
            textView.setText(titles[i]);

            // A single listener instance is shared by all tabs; it reads the page index from each
            // view's tag.
            if (clickListener == null) {
                clickListener = new TabClickListener();
            }
            if (currentItem == i) {
                textView.setTextColor(selectedColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                textView.setTypeface(Typeface.DEFAULT_BOLD);

            } else {
                textView.setTextColor(normalColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                textView.setTypeface(Typeface.DEFAULT);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(paddingLeft, 0, paddingRight, 0);
            // The tag stores the tab index, which TabClickListener passes to the pager.
            textView.setTag(i);
            textView.setOnClickListener(clickListener);
            LayoutParams layoutParams;
            // Equal-width tabs split the row by weight 1 each; otherwise each tab wraps its text.
            // In both cases the height is forced to tabHeight.
            if (equalWidth) {
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                layoutParams.height = tabHeight;
            }
            else {
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                layoutParams.height = tabHeight;
            }
            addView(textView, layoutParams);
        }
    }

    // 设置ViewPager
    public void setupViewpager(ViewPager viewPager){
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                private int pageIndex;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // An offset of 0 means the pager is at rest, so colours are left for
                    // onPageSelected to set.
                    if (positionOffset != 0) {
                        //1 表示结束, 0表示开始
                        Log.i("indicator", "position:" + position + " positionOffset:" + positionOffset);
                        // position is always the page on the left of the drag, so this tab fades
                        // from the selected colour to the normal one as positionOffset rises
                        // toward 1.
                        TextView currentTab = (TextView) getChildAt(position);
                        if (currentTab == null) {
                            return;
                        }
                        // For example, an offset of 0.5 gives the midpoint between the two
                        // colours, and the next tab gets the same midpoint from the opposite
                        // direction.
                        int currentColor = (Integer) colorEvaluator.evaluate(positionOffset, selectedColor, normalColor);
                        currentTab.setTextColor(currentColor);

                        // There is no tab after the last one, so only one tab is recoloured there.
                        TextView nextTab = (TextView) getChildAt(position + 1);
                        if (nextTab == null) {
                            return;
                        }
                        int nextColor = (Integer) colorEvaluator.evaluate(positionOffset, normalColor, selectedColor);
                        nextTab.setTextColor(nextColor);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The order matters: the old index has to be saved before it is overwritten,
                    // or the animation could not find the tab to shrink.
                    lastItem = currentItem;
                    currentItem = position;
                    Log.i("indicatorPage", "onPageSelected currentItem:" + currentItem);
                    // Selecting the page that is already current restyles nothing and starts no
                    // animation.
                    if (currentItem != lastItem) {
                        for (int i = 0; i < getChildCount(); i++) {
                            TextView tab = (TextView) getChildAt(i);
                            if (i == currentItem) {
                                tab.setTextColor(selectedColor);
                                tab.setTypeface(Typeface.DEFAULT_BOLD);
                            } else {
                                tab.setTextColor(normalColor);
                                tab.setTypeface(Typeface.DEFAULT);
                            }
                        }
                        // Colour and weight change at once; only the text size is animated.
                        startSizeAnimation();
                    }
                }
            });
        }
        // Always selects page 0 after binding, even when viewPager is null.
        selectItem(0);
    }  //将标题绑定到ViewPager

    public void setCurrentItem(int currentItem) {
       selectItem(currentItem);
    }

    public void selectItem(int currentItem) {
        if (viewPager != null){
            // Moving the pager may fire onPageSelected at once, which restyles the tabs before the
            // index is stored below.
            viewPager.setCurrentItem(currentItem);
        }
        this.currentItem = currentItem;
        if (getChildCount() > 0){
            // Only the chosen tab is restyled here; an index outside the tab range gives null and
            // is skipped.
            TextView currentTab = (TextView) getChildAt(currentItem);
            if (currentTab != null) {
                currentTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                currentTab.setTextColor(selectedColor);
                currentTab.setTypeface(Typeface.DEFAULT_BOLD); // 设置粗体字
            }
        }
    }

    /**
     * Offset in px of the animated size above normalTextSize, kept as a field so the listener can
     * detect repeated frames.
     */
    private int sizeDelta;

    /**
     * ValueAnimator that also carries the two tab indices for one size transition.
     */
    public class SizeAnimator extends ValueAnimator {
        public int startValue;
        public int endValue;

        public SizeAnimator(int startValue, int endValue) {
            this.startValue = startValue;
            this.endValue = endValue;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent state is stored in the Bundle next to the two indices, and
        // onRestoreInstanceState reads it back by the same key.
        Bundle bundle = new Bundle();
        Parcelable superData = super.onSaveInstanceState();
        bundle.putParcelable("super_data", superData);
        bundle.putInt("currentItem", currentItem);
        bundle.putInt("lastItem", lastItem);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle produced by onSaveInstanceState; only the indices are restored, and
        // tab styling is not reapplied here.
        Bundle bundle = (Bundle) state;
        Parcelable superData = bundle.getParcelable("super_data");
        currentItem = bundle.getInt("currentItem");
        lastItem = bundle.getInt("lastItem");
        super.onRestoreInstanceState(superData);
    }

    public class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (viewPager != null){
                // Reads the index set by setTitles; the pager then fires onPageSelected, which
                // does the restyling.
                int currentItem = (int) v.getTag();
                viewPager.setCurrentItem(currentItem);
            }
        }
    }
}
