/*
 * Lays out RecyclerView items in rows of equal-width cells, centres a last row that holds one or
 * two items, and scrolls vertically. onMeasure creates, measures and positions every item in one
 * pass, keeping each view and its Rect by adapter position. onLayoutChildren then places the views
 * at those Rects, and scrollVerticallyBy shifts all of them within the content height. All items
 * stay attached with no recycling while scrolling, so onMeasure must run for the current item
 * count before onLayoutChildren.
 */
package com.veltaren.phone.manager;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CenterFlowLayoutManager extends RecyclerView.LayoutManager {
    private final String TAG = getClass().getName();
    /**
     * The constructor sets both gaps to 0, and nothing here changes them, so items sit edge to
     * edge.
     */
    private int horizontalSpacing, verticalSpacing;
    //申明容器用于保存所有子view
    private SparseArray<View> childViews = new SparseArray<>();
    //申明容器用于保存所有子view对应位置的Rect
    private SparseArray<Rect> childRects = new SparseArray<>();
    //当前已经滑动的距离（偏移量）
    private int scrollOffset;
    //内容的总高度
    private int contentHeight;
    //测量得到的布局宽度
    private int contentWidth;
    // viewport自身的高度，也是每屏空间的高度
    private int viewportHeight;
    /**
     * Used only for the last-row centring checks; the row width is always at most three item
     * widths, whatever this is.
     */
    private int spanCount;

    public CenterFlowLayoutManager(Context context, int spanCount) {
        super();
        this.spanCount = spanCount;
        this.horizontalSpacing = 0;
        this.verticalSpacing = 0;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }

    /**
     * Relies on onMeasure having filled childViews and childRects for every position below
     * getItemCount(); a missing entry would be null here.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //遍历所有元素。
        for (int i = 0; i < getItemCount(); i++) {
            View child = childViews.get(i);
            Rect rect = childRects.get(i);
            // The Rects are unscrolled positions, which is why the offset is reset to 0 after
            // placing them.
            layoutDecorated(child, rect.left, rect.top, rect.right, rect.bottom);
        }
        //这里需要对mOffset做一下清理
        scrollOffset = 0;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //水平方向不移动子view
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Reports all of dx as consumed while moving no child, so horizontal drags do not shift
        // the content.
        return dx;
    }

    /**
     * Clamps the requested travel so the offset stays in 0..contentHeight − viewportHeight, moves
     * the children, and returns the distance actually used. Example: content 1000, viewport 400,
     * offset 550 and dy 100 give 650 > 600, so travel becomes 50 and the offset becomes 600.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        Log.i("devtag", "mOffset:" + scrollOffset);
        //实际要滑动的距离，手指是向上移动，内容应当向上滚动，偏移增加
        int travel = dy;
        //只有内容高度超出可视区域时才滚动
        if (contentHeight - viewportHeight > 0) {
            if (scrollOffset + travel < 0) {
                travel = -scrollOffset; //只能滑动到描点（0）位置
            } else if (scrollOffset + travel > (contentHeight - viewportHeight)) {
                //不能滚动超出content应有的高度
                travel = (contentHeight - viewportHeight) - scrollOffset;
            }
            // A positive travel scrolls the content up, which means moving the children by a
            // negative amount.
            offsetChildrenVertical(-travel);
            //记录偏移量
            scrollOffset += travel;
        } else {
            // When the content fits the viewport, nothing moves and 0 is reported as consumed.
            travel = 0;
        }
        return travel;
    }

    //是否支持横向滚动
    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    //是否支持纵向滚动
    @Override
    public boolean canScrollVertically() {
        return true;
    }

    //适配器变更时移除所有子view
    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Dropping the views forces the next onMeasure to rebuild every item from the new adapter.
        removeAllViews();
    }

    //核心，需要测量所有子view的宽高，并记录其所在的位置
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        //拿到测量的宽高的模式和大小
        int selfHeight;
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            Log.d(TAG, "WidthMode is unspecified.");
        }
        //在填充之前，将所有的子View先回收掉
        removeAndRecycleAllViews(recycler);
        //清理缓存
        recycler.clear();
        //清理数据
        childViews.clear();

        //初始化已使用高度为0
        contentHeight = 0;
        //因为内容视图的坐标系原点是布局的左上角，而非填充区域的左上角，所以填充过程中，要把内边距考虑进去
        //游标，从paddingLeft，paddingTop开始，往后排列每一个View
        int initCursorX = getPaddingLeft();
        int initCursorY = getPaddingTop();
        int cursorX = initCursorX, cursorY = initCursorY;
        //下一行的起始位置
        int maxCursorY = initCursorY;
        // Each position gets a real attached view now; the placement loop below reads these back
        // from childViews.
        for (int i = 0; i < getItemCount(); i++) {
            //拿到对应的view
            View v = recycler.getViewForPosition(i);
            //首先将view添加到当前的布局中
            addView(v);
            //测量该view，此时应当将外间距考虑进去
            measureChildWithMargins(v, 0, 0);
            childViews.put(i, v);

        }

        for (int i = 0; i < getItemCount(); i++) {
            View v = childViews.get(i);
            int measuredWidth = getDecoratedMeasuredWidth(v);
            int measuredHeight = getDecoratedMeasuredHeight(v);
            // The width is recomputed per item as min(itemCount, 3) item widths plus horizontal
            // padding, which assumes all items share one width. For example, with 5 items of width
            // 100 and no padding, the width is 300.
            int n = getItemCount() <= 3 ? getItemCount() : 3;
            contentWidth = measuredWidth * (n) + getPaddingRight() + getPaddingLeft();
            // count = itemCount − i, the number of items from i to the end: 1 for the last item
            // and 2 for the second-to-last.
            int num = (i - 1);
            int count = getItemCount() - 1 - num;
            Rect rect;
            // For the last item when rows do not divide evenly: with a remainder of 1, it starts a
            // new row centred. With a remainder of 2, it follows the centred second-to-last item.
            // Example: 7 items, spanCount 3, width 100 and no padding put item 6 at x = (300 −
            // 100) / 2 = 100.
            if (count == 1 && getItemCount() % spanCount != 0) {
                // When one item remains after the full rows, the lone item is centred on a new
                // row. Otherwise it follows the second-to-last item on the same
                // row.
                if (getItemCount() % spanCount == 1) {
                    cursorX = (int) ((contentWidth - measuredWidth) / (double) 2);
                    cursorY = maxCursorY;
                }
                rect = new Rect(cursorX, cursorY, cursorX + measuredWidth, cursorY + measuredHeight);
                childRects.put(i, rect);
                cursorX += measuredWidth;
            } else if (count == 2 && getItemCount() % spanCount == 2) {
                cursorX = (int) ((contentWidth - measuredWidth * 2) / (double) 2);
                cursorY = maxCursorY;
                rect = new Rect(cursorX, cursorY, cursorX + measuredWidth, cursorY + measuredHeight);
                childRects.put(i, rect);
                cursorX += measuredWidth;
            } else if (i == 0) {
                rect = new Rect(cursorX, cursorY, cursorX + measuredWidth, cursorY + measuredHeight);
                childRects.put(i, rect);
                cursorX += measuredWidth;
            } else if (horizontalSpacing + measuredWidth > (contentWidth - cursorX)) {
                cursorX = getPaddingLeft();
                cursorY = maxCursorY;
                rect = new Rect(cursorX, cursorY, cursorX + measuredWidth, cursorY + measuredHeight);
                childRects.put(i, rect);

                cursorX += measuredWidth;
            } else {
                cursorX += horizontalSpacing;
                rect = new Rect(cursorX, cursorY, cursorX + measuredWidth, cursorY + measuredHeight);
                childRects.put(i, rect);
                cursorX += measuredWidth;
            }
            // maxCursorY tracks the bottom of the tallest item in the current row, plus the
            // vertical gap, and becomes the top of the next row.
            if (cursorY + measuredHeight >= maxCursorY) {
                maxCursorY = cursorY + measuredHeight + verticalSpacing;
            }
        }
        //最后将使用的高度更新一下，算上paddingTop和paddingBottom
        contentHeight = (maxCursorY - getPaddingTop());
        // Full height including padding. With no items, contentHeight is 0 and contentWidth keeps
        // its previous value, which is 0 on the first measure.
        selfHeight = contentHeight + getPaddingTop() + getPaddingBottom();
        // AT_MOST caps the height at the offered size, EXACTLY takes the offered size, and
        // UNSPECIFIED keeps the full content height.
        if (heightMode == View.MeasureSpec.AT_MOST) {
            selfHeight = selfHeight > heightSize ? heightSize : selfHeight;
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            selfHeight = heightSize;
        } else if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            selfHeight = contentHeight + getPaddingTop() + getPaddingBottom();
        }
        // The visible content height, which scrollVerticallyBy compares with contentHeight; the
        // measured width ignores widthSpec and is always contentWidth.
        viewportHeight = selfHeight - getPaddingTop() - getPaddingBottom();
        //设置元素自己占位大小
        setMeasuredDimension(contentWidth, selfHeight);
    }
}
