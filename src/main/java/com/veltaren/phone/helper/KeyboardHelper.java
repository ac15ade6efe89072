/*
 * Detects the soft keyboard on every layout pass of the activity's content view by checking how
 * much of the bottom of the window is not visible. It reports only changes between shown and
 * hidden, to one listener.
 */
package com.veltaren.phone.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's layout for the soft keyboard opening and closing.
 */
public final class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardListener {

        /**
         * @param keyboardHeight the height the keyboard covers, in pixels
         */
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    public static KeyboardHelper attach(Activity activity) {
        return new KeyboardHelper(activity);
    }

    private final View contentView;
    private OnKeyboardListener listener;
    private boolean keyboardShown;

    private KeyboardHelper(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        // Listening starts here, so the helper works as soon as attach returns, and a listener set
        // later gets only the changes after that.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        View rootView = contentView.getRootView();
        // Example: a 2000 px root whose visible frame ends at 1200 gives 800, which is above 500,
        // so the keyboard counts as shown.
        int keyboardHeight = rootView.getHeight() - visible.bottom;
        // Less than a quarter of the window is taken to be the navigation bar, not a keyboard.
        boolean shown = keyboardHeight > rootView.getHeight() / 4;
        if (shown == keyboardShown) {
            return;
        }
        // The state is stored even when there is no listener, so this change is never reported
        // later.
        keyboardShown = shown;
        if (listener == null) {
            return;
        }
        if (shown) {
            listener.onKeyboardShown(keyboardHeight);
        } else {
            listener.onKeyboardHidden();
        }
    }
}
