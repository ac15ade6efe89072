/*
 * Builds a one-button tip dialog on BaseDialog.Builder. Pressing the button dismisses the dialog
 * and calls onConfirm; create attaches a cancel listener, so a back-key or outside-touch cancel
 * calls onCancel instead. The two paths are kept apart because dismiss and cancel reach the
 * listener by different routes.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.veltaren.phone.R;

import com.hjq.base.BaseDialog;

/**
 * A tip with one button.
 */
public final class TipDialog {

    public interface OnListener {

        /**
         * The button was pressed.
         */
        void onConfirm(BaseDialog dialog);

        /**
         * The dialog was cancelled with the back key or a touch outside.
         */
        void onCancel(BaseDialog dialog);
    }

    @SuppressWarnings("UnusedReturnValue")
    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView messageView;
        private final TextView confirmView;

        @Nullable
        private OnListener listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.tip_dialog);

            messageView = findViewById(R.id.tv_tip_message);
            confirmView = findViewById(R.id.tv_ui_confirm);
            // The confirm button is the only view registered, so onClick stands for that button
            // alone.
            setOnClickListener(confirmView);
        }

        public Builder setMessage(@StringRes int id) {
            // Takes a resource id only; a text not in the resources cannot be shown.
            messageView.setText(id);
            return this;
        }

        public Builder setConfirmText(CharSequence text) {
            confirmView.setText(text);
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public BaseDialog create() {
            BaseDialog dialog = super.create();
            // The lambda reads the field when the cancel happens, so a listener set after create
            // still gets the callback; it passes the created dialog rather than its own parameter.
            dialog.setOnCancelListener(d -> {
                if (listener != null) listener.onCancel(dialog);
            });
            return dialog;
        }

        @Override
        public void onClick(View view) {
            // Dismissed before onConfirm runs; dismiss does not go through the cancel listener set
            // in create.
            dismiss();
            if (listener != null) listener.onConfirm(getDialog());
        }
    }
}
