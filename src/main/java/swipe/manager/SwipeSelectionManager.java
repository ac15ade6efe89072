package swipe.manager;

import com.hjq.widget.swipelayout.SwipeLayout;

import java.util.List;

import swipe.mode.SwipeModes;

/**
 * Tracks swipe layouts and which items are open or selected.
 */
public interface SwipeSelectionManager {

    /**
     * Open the ViewItem with the given itemId
     */
    void openItem(int itemId);

    /**
     * Add a new swipe layout to the manager
     */
    void addSwipeLayout(SwipeLayout swipeLayout);

    /**
     * Removes the given swipe layout from the manager
     */
    void removeSwipeLayout(SwipeLayout swipeLayout);

    /**
     * Closes every swipe layout the manager tracks.
     */
    void closeAll();

    /**
     * Select the item with the given itemId
     */
    void selectPosition(int itemId);

    /**
     * Set the swipe mode
     */
    void setMode(SwipeModes.SwipeMode mode);

    /**
     * Return true if the item with the given itemId is opened
     */
    boolean isPositionOpen(int itemId);

    /**
     * Return the list of all swipe layouts
     */
    List<SwipeLayout> getSwipeLayouts();

    /**
     * Returns the selection mode
     */
    SwipeModes.SwipeMode getMode();

    /**
     * Return a list with all selected items
     */
    List<Integer> getSelectedPositions();

}
