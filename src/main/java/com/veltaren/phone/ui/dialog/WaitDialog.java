/*
 * Builds the waiting dialog on top of BaseDialog.Builder. The constructor inflates the wait layout
 * and keeps its message view, and setMessage fills that view or hides it.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltaren.phone.R;

import com.hjq.base.BaseDialog;

/**
 * Progress circle with an optional message, shown while a request runs.
 */
public final class WaitDialog {

    @SuppressWarnings("UnusedReturnValue")
    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView messageView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.wait_dialog);
            // The view is looked up once here, so setMessage can change it on every later call.
            messageView = findViewById(R.id.tv_wait_message);
        }

        /**
         * An empty or null message shows the progress circle alone.
         */
        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            // GONE also drops the view's space, so the dialog shrinks to the progress circle.
            messageView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return this;
        }
    }
}
