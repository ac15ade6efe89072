// Stand-in for the AndroidProject widget module (com.hjq.widget.swipelayout): callbacks of a
// SwipeLayout; override the ones needed.
package com.hjq.widget.swipelayout;

public interface SwipeListener {

    /**
     * The surface starts to move away from the closed position.
     */
    default void onStartOpen(SwipeLayout layout) {
    }

    /**
     * The bottom view is fully revealed.
     */
    default void onOpen(SwipeLayout layout) {
    }

    /**
     * The surface is back in the closed position.
     */
    default void onClose(SwipeLayout layout) {
    }
}
