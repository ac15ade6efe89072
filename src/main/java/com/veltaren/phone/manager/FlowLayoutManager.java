/*
 * Lays out all items at once in onLayoutChildren, tracking the running x, the row top and the
 * tallest item in the current row, then keeps the total content height for scrolling. Scrolling
 * moves every child by the same amount and keeps the offset between zero and the content height
 * minus the visible height.
 */
package com.veltaren.phone.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out left to right and starts a new row when the next item does not fit the width,
 * like words in a paragraph. Every item is laid out, so it suits short lists such as tags.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /** true: the RecyclerView takes the height of its rows when its own height is wrap_content */
    private final boolean autoMeasure;
    //当前已经滑动的距离
    private int scrollOffset;
    //所有行的总高度
    private int contentHeight;

    public FlowLayoutManager(Context context, boolean autoMeasure) {
        this.autoMeasure = autoMeasure;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return autoMeasure;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All views are detached first, so each layout pass rebuilds the rows from item 0.
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int width = getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
            int height = getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin;
            // 放不下就换行，一行的第一个总是放在行首
            if (x > left && x + width > right) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            layoutDecoratedWithMargins(child, x, y, x + width, y + height);
            x += width;
            rowHeight = Math.max(rowHeight, height);
        }
        contentHeight = y + rowHeight - getPaddingTop();
        // 数据变少后，已滑动的距离不能超过新的可滑动范围
        int offset = Math.min(scrollOffset, getScrollRange());
        // The children were just placed at unscrolled positions, so the offset is zeroed and then
        // reapplied within the new range: an old offset of 500 with a new range of 200 restores
        // 200.
        scrollOffset = 0;
        scrollVerticallyBy(offset, recycler, state);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // 只在 0 到可滑动范围之间滑动
        int travel = Math.max(-scrollOffset, Math.min(dy, getScrollRange() - scrollOffset));
        offsetChildrenVertical(-travel);
        scrollOffset += travel;
        return travel;
    }

    private int getScrollRange() {
        // Example: 1500 of content in a 1000 visible area gives 500; shorter content gives 0, so
        // there is no scrolling.
        return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }
}
