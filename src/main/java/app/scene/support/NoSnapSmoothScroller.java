package app.scene.support;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller that scrolls only until the target is visible, instead of snapping it to an
 * edge.
 */
public class NoSnapSmoothScroller extends LinearSmoothScroller {
    public NoSnapSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int getHorizontalSnapPreference() {
        // -1 is SNAP_TO_START, which aligns the target with the start edge.
        return -1;
    }

    @Override
    public int getVerticalSnapPreference() {
        return -1;
    }
}
