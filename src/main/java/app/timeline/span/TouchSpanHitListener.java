/*
 * Implemented by TextViews that need to know whether a touch landed on a span.
 */
package app.timeline.span;

public interface TouchSpanHitListener {
    /**
     * called when a touch event occurs.
     *
     * @param hit whether the Span has been hit.
     */
    void setTouchSpanHit(boolean hit);
}
