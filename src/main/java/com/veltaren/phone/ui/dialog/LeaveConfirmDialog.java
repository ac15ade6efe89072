/*
 * Builds the dialog shown before leaving a screen, using CommonDialog.Builder with a custom layout
 * whose only own view is the message. onClick calls autoDismiss first and then passes confirm or
 * cancel, chosen by view id, to the listener if one is set.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veltaren.phone.R;

import app.scene.dialog.CommonDialog;

import com.hjq.base.BaseDialog;

/**
 * Asks before leaving a screen with unsaved changes.
 */
public final class LeaveConfirmDialog {

    public interface Listener {

        void onConfirm(BaseDialog dialog);

        void onCancel(BaseDialog dialog);
    }

    @SuppressWarnings("UnusedReturnValue")
    public static final class Builder extends CommonDialog.Builder<Builder> {

        private final TextView messageView;

        @Nullable
        private Listener listener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.leave_confirm_dialog);
            // Looked up once after setCustomView so setMessage can write to it directly.
            messageView = findViewById(R.id.tv_leave_confirm_message);
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Comes before the null check, so a tap without a listener still goes through
            // autoDismiss.
            autoDismiss();
            if (listener == null) {
                return;
            }
            // Any id other than confirm and cancel triggers no callback.
            if (viewId == R.id.tv_ui_confirm) {
                listener.onConfirm(getDialog());
            } else if (viewId == R.id.tv_ui_cancel) {
                listener.onCancel(getDialog());
            }
        }
    }
}
