/*
 * Turns raw touch events on a TextView into press and click events on spans that implement
 * SpanStateListener. The span hit on ACTION_DOWN is kept as pressedSpan for the rest of the
 * gesture. It is dropped if a move leaves it and clicked on ACTION_UP, and the buffer's selection
 * mirrors the pressed span meanwhile. Widgets that implement TouchSpanHitListener are told after
 * each event whether a span holds the touch.
 */
package app.timeline.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import app.config.AppConfig;

public class LinkTouchHandler {

    /**
     * Holds one pressed span per handler; a handler shared between widgets shares this state as
     * well.
     */
    private SpanStateListener pressedSpan;

    /**
     * @return {@code true} if the event was handled.
     */
    public boolean onTouchEvent(TextView widget, Spannable buffer,
            MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Marks the span as pressed and selects its character range in the buffer.
            pressedSpan = findTouchedSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setSelected(true);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
            if (widget instanceof TouchSpanHitListener) {
                ((TouchSpanHitListener)widget).setTouchSpanHit(pressedSpan != null);
            }
            return pressedSpan != null;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            SpanStateListener touchedSpan = findTouchedSpan(widget, buffer, event);
            // Sliding onto other text or onto a different span cancels the press; moving within
            // the same span keeps it.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setSelected(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }

            if (widget instanceof TouchSpanHitListener) {
                ((TouchSpanHitListener)widget).setTouchSpanHit(pressedSpan != null);
            }
            return pressedSpan != null;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean touchSpanHint = false;
            if (pressedSpan != null) {
                touchSpanHint = true;
                pressedSpan.setSelected(false);
                // setSelected(false) runs before onClick, so the span is already unselected when
                // its click handler runs.
                pressedSpan.onClick(widget);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);

            if (widget instanceof TouchSpanHitListener) {
                ((TouchSpanHitListener)widget).setTouchSpanHit(touchSpanHint);
            }
            return touchSpanHint;
        }

        // Any other action, such as ACTION_CANCEL, clears the pressed state and the selection and
        // reports no hit.
        if (pressedSpan != null) {
            pressedSpan.setSelected(false);
        }
        if (widget instanceof TouchSpanHitListener) {
            ((TouchSpanHitListener)widget).setTouchSpanHit(false);
        }
        Selection.removeSelection(buffer);
        return false;
    }

    public SpanStateListener findTouchedSpan(TextView widget,
            Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates into layout coordinates by removing padding and adding scroll.
        // A touch at x 50, with 10 of left padding and a scroll of 0, becomes 40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = -1;
        try {
            off = layout.getOffsetForHorizontal(line, x);
            // Touches past a line's left or right edge get offset -1, so they are not matched to
            // the nearest character.
            if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                off = -1;
            }
            SpanStateListener[] link = buffer.getSpans(off, off, SpanStateListener.class);
            SpanStateListener touchedSpan = null;
            if (link.length > 0) {
                // When several spans cover the offset, the first one returned is used.
                touchedSpan = link[0];
            }
            return touchedSpan;
        } catch (IndexOutOfBoundsException e) {
            if (AppConfig.DEBUG) {
                Log.d(toString(), "getPressedSpan", e);
            }
        }
        return null;
    }
}
