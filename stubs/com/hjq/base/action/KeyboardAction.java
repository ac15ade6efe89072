// Stand-in for AndroidProject's base module (com.hjq.base.action): soft keyboard helpers.
package com.hjq.base.action;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

public interface KeyboardAction {

    Context getContext();

    default void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = ContextCompat.getSystemService(getContext(), InputMethodManager.class);
        if (manager == null) {
            return;
        }
        view.requestFocus();
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A null view (no focus) is ignored.
     */
    default void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = ContextCompat.getSystemService(getContext(), InputMethodManager.class);
        if (manager == null) {
            return;
        }
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
