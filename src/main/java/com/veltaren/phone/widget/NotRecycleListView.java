/*
 * ListView that measures against an almost unbounded AT_MOST height, so it grows tall enough to
 * lay out all of its rows at once.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NotRecycleListView extends ListView {
    public NotRecycleListView(Context context) {
        super(context);
    }

    public NotRecycleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
        // fit.
        int maxHeightSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST
        );
        super.onMeasure(widthSpec, maxHeightSpec);
    }
}
