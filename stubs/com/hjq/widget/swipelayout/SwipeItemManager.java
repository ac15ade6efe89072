// Stand-in for the AndroidProject widget module (com.hjq.widget.swipelayout): remembers which rows of
// a BaseSwipeAdapter are open, keyed by the adapter's item id, and puts recycled layouts back in the
// right state on bind. In Single mode opening a row closes the others.
package com.hjq.widget.swipelayout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import swipe.manager.SwipeSelectionManager;
import swipe.mode.SwipeModes;

public class SwipeItemManager implements SwipeSelectionManager {

    private final BaseSwipeAdapter adapter;
    private SwipeModes.SwipeMode mode = SwipeModes.SwipeMode.Single;
    /** item ids of the open rows */
    private final Set<Integer> openItems = new LinkedHashSet<>();
    /** the layouts bound so far and the item id each one shows now */
    private final Map<SwipeLayout, Integer> layouts = new HashMap<>();

    private final SwipeListener memoryListener = new SwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            Integer itemId = layouts.get(layout);
            if (itemId == null) {
                return;
            }
            if (mode == SwipeModes.SwipeMode.Single) {
                closeAllExcept(layout);
            }
            openItems.add(itemId);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            Integer itemId = layouts.get(layout);
            if (itemId != null) {
                openItems.remove(itemId);
            }
        }
    };

    public SwipeItemManager(BaseSwipeAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Ties the row's SwipeLayout to the item at this position and shows it open or closed as stored.
     */
    public void bindView(View itemView, int position) {
        SwipeLayout swipeLayout = itemView.findViewById(adapter.getSwipeLayoutResourceId(position));
        addSwipeLayout(swipeLayout);
        int itemId = adapter.resolveItemId(position);
        layouts.put(swipeLayout, itemId);
        if (openItems.contains(itemId)) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
    }

    public void closeItem(int itemId) {
        openItems.remove(itemId);
        for (Map.Entry<SwipeLayout, Integer> entry : layouts.entrySet()) {
            if (Integer.valueOf(itemId).equals(entry.getValue())) {
                entry.getKey().close(true);
            }
        }
    }

    /**
     * Closes every row but the one shown by this layout.
     */
    public void closeAllExcept(SwipeLayout layout) {
        Integer keep = layouts.get(layout);
        boolean keepOpen = keep != null && openItems.contains(keep);
        openItems.clear();
        if (keepOpen) {
            openItems.add(keep);
        }
        for (SwipeLayout other : layouts.keySet()) {
            if (other != layout) {
                other.close(true);
            }
        }
    }

    @Override
    public void openItem(int itemId) {
        selectPosition(itemId);
        for (Map.Entry<SwipeLayout, Integer> entry : layouts.entrySet()) {
            if (Integer.valueOf(itemId).equals(entry.getValue())) {
                entry.getKey().open(true);
            } else if (mode == SwipeModes.SwipeMode.Single) {
                entry.getKey().close(true);
            }
        }
    }

    @Override
    public void addSwipeLayout(SwipeLayout swipeLayout) {
        if (!layouts.containsKey(swipeLayout)) {
            layouts.put(swipeLayout, null);
            swipeLayout.addSwipeListener(memoryListener);
        }
    }

    @Override
    public void removeSwipeLayout(SwipeLayout swipeLayout) {
        layouts.remove(swipeLayout);
    }

    @Override
    public void closeAll() {
        openItems.clear();
        for (SwipeLayout layout : layouts.keySet()) {
            layout.close(true);
        }
    }

    /**
     * Marks the item open without moving any layout; bound layouts follow on the next bind.
     */
    @Override
    public void selectPosition(int itemId) {
        if (mode == SwipeModes.SwipeMode.Single) {
            openItems.clear();
        }
        openItems.add(itemId);
    }

    @Override
    public void setMode(SwipeModes.SwipeMode mode) {
        this.mode = mode;
    }

    @Override
    public boolean isPositionOpen(int itemId) {
        return openItems.contains(itemId);
    }

    @Override
    public List<SwipeLayout> getSwipeLayouts() {
        return new ArrayList<>(layouts.keySet());
    }

    @Override
    public SwipeModes.SwipeMode getMode() {
        return mode;
    }

    @Override
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(openItems);
    }
}
