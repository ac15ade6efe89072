/*
 * Builds a hint dialog on CommonDialog.Builder with a message and a confirm button whose
 * background the caller can swap, for example to match the current theme. onClick calls
 * autoDismiss first and then, if a listener is set, reports confirm or cancel chosen by view id;
 * any other id reaches only autoDismiss.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.veltaren.phone.R;

import app.scene.dialog.CommonDialog;

import com.hjq.base.BaseDialog;

/**
 * Hint with a confirm button whose background can follow the chosen theme.
 */
public final class ConfirmHintDialog {

    public interface Listener {

        void onConfirm(BaseDialog dialog);

        void onCancel(BaseDialog dialog);
    }

    @SuppressWarnings("UnusedReturnValue")
    public static final class Builder extends CommonDialog.Builder<Builder> {

        /**
         * Both views are looked up once after setCustomView, so the setters can write to them
         * directly.
         */
        private final TextView messageView;
        private final TextView confirmView;

        @Nullable
        private Listener listener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.confirm_hint_dialog);
            messageView = findViewById(R.id.tv_confirm_hint_message);
            confirmView = findViewById(R.id.tv_ui_confirm);
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        /**
         * Also callable after create(): the shown button changes at once.
         */
        public Builder setConfirmBackground(@DrawableRes int id) {
            confirmView.setBackgroundResource(id);
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Runs before the listener check, so a tap goes through autoDismiss even when no
            // listener was set.
            autoDismiss();
            if (listener == null) {
                return;
            }
            // Confirm and cancel are told apart only by view id.
            if (viewId == R.id.tv_ui_confirm) {
                listener.onConfirm(getDialog());
            } else if (viewId == R.id.tv_ui_cancel) {
                listener.onCancel(getDialog());
            }
        }
    }
}
