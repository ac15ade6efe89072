/*
 * Movement method that lets LinkTouchHandler handle span presses first and falls back to
 * Touch.onTouchEvent for scrolling when no span takes the event; LinkMovementMethod's own touch
 * handling is bypassed.
 */
package app.timeline.span;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanLinkMovementMethod extends LinkMovementMethod {


    private static SpanLinkMovementMethod sharedInstance;
    /**
     * Static, so every TextView using this method shares one handler and its pressed-span state.
     */
    private static LinkTouchHandler touchHandler = new LinkTouchHandler();

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
            MotionEvent event) {
        return touchHandler.onTouchEvent(widget, buffer, event)
                || Touch.onTouchEvent(widget, buffer, event);
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static MovementMethod getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SpanLinkMovementMethod();
        }
        return sharedInstance;
    }
}
