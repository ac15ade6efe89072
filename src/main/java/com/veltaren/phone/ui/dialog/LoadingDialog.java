/*
 * Builds a loading dialog from BaseDialog.Builder with a fixed layout and a message taken from a
 * string resource. No click handling or listener is set up, so nothing in this builder dismisses
 * it.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.veltaren.phone.R;

import com.hjq.base.BaseDialog;

/**
 * Loading icon (R.id.icon_wait, which the caller may animate) above a message.
 */
public final class LoadingDialog {

    @SuppressWarnings("UnusedReturnValue")
    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView messageView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.loading_dialog);
            messageView = findViewById(R.id.tv_loading_message);
        }

        /**
         * Takes a resource id only, so a text that is not in the resources cannot be shown here.
         */
        public Builder setMessage(@StringRes int id) {
            messageView.setText(id);
            return this;
        }
    }
}
