/*
 * Builds a message dialog on CommonDialog.Builder with an optional icon and cancel and confirm
 * buttons. The icon and message views are looked up once, and the setters write straight to them.
 * onClick calls autoDismiss first and then, if a listener is set, calls onConfirm or onCancel by
 * view id.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.veltaren.phone.R;

import app.scene.dialog.CommonDialog;

import com.hjq.base.BaseDialog;

/**
 * A message with a cancel and a confirm button.
 */
public final class MessageDialog {

    public interface OnListener {

        void onConfirm(BaseDialog dialog);

        void onCancel(BaseDialog dialog);
    }

    /**
     * Message with an optional icon. The setters change the shown views at once, so a created
     * dialog can be reused with another message.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static final class Builder extends CommonDialog.Builder<Builder> {

        private final ImageView iconView;
        private final TextView messageView;

        /**
         * Null until setListener; until then a tap only dismisses.
         */
        @Nullable
        private OnListener listener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.message_dialog);

            iconView = findViewById(R.id.iv_message_icon);
            messageView = findViewById(R.id.tv_message_message);
        }

        public Builder setMessage(@StringRes int id) {
            // Resolves the string through getString and reuses the text overload.
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        /**
         * @param id a theme attribute that names the icon (R.attr.icon_remind_*) or a drawable
         */
        public Builder setIcon(int id) {
            TypedValue value = new TypedValue();
            // resolveAttribute returns true only when the theme defines the id as an attribute,
            // and then id becomes the drawable it names; otherwise id is used as a drawable
            // resource unchanged, which is how both kinds of id work.
            if (getContext().getTheme().resolveAttribute(id, value, true)) {
                id = value.resourceId;
            }
            iconView.setImageResource(id);
            // Visible only after a setIcon call.
            iconView.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Runs before the listener check, so every tap goes through autoDismiss.
            autoDismiss();
            if (listener == null) {
                return;
            }
            if (viewId == R.id.tv_ui_confirm) {
                listener.onConfirm(getDialog());
            } else if (viewId == R.id.tv_ui_cancel) {
                listener.onCancel(getDialog());
            }
        }
    }
}
