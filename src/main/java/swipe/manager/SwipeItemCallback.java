package swipe.manager;

/**
 * Callback through which the selection logic reads item ids and triggers a redraw.
 */
public interface SwipeItemCallback {

    /**
     * Provide the itemID of the item at the given position
     * @param position  index of the element
     */
    int resolveItemId(int position);

    /**
     * Ask the adapter for a refresh on all items
     */
    void refresh();

}
