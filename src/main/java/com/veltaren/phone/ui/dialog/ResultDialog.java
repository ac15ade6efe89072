/*
 * Builds a result dialog on BaseDialog.Builder with an icon, a message, a smaller line below it
 * and a button that closes it. The views are looked up once after the layout is set, the setters
 * write straight to them, and only the confirm button is registered for clicks. There is no
 * listener, so the caller learns nothing of the tap.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;

import com.veltaren.phone.R;

import com.hjq.base.BaseDialog;

/**
 * Shows the result of an operation: an icon, a message, a smaller line below it (R.id.tv_content)
 * and a button that closes the dialog.
 */
public final class ResultDialog {

    @SuppressWarnings("UnusedReturnValue")
    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final ImageView iconView;
        private final TextView messageView;
        private final TextView subMessageView;
        private final TextView confirmView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.result_dialog);

            iconView = findViewById(R.id.iv_result_icon);
            messageView = findViewById(R.id.tv_result_message);
            subMessageView = findViewById(R.id.tv_content);
            confirmView = findViewById(R.id.tv_ui_confirm);
            // This is the only view registered, so onClick runs only for the confirm button.
            setOnClickListener(confirmView);
        }

        /**
         * @param id a theme attribute that names the icon, e.g. R.attr.icon_remind_correct
         */
        public Builder setIcon(@AttrRes int id) {
            TypedValue value = new TypedValue();
            // The boolean result is ignored, so a theme without the attribute leaves
            // value.resourceId at the fresh TypedValue's initial value.
            getContext().getTheme().resolveAttribute(id, value, true);
            // Unlike the confirm dialog's icon, this one is never made visible here, so it shows
            // only as the layout has it.
            iconView.setImageResource(value.resourceId);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        /**
         * Fills R.id.tv_content below the main message.
         */
        public Builder setSubMessage(CharSequence text) {
            subMessageView.setText(text);
            return this;
        }

        public Builder setConfirmText(CharSequence text) {
            confirmView.setText(text);
            return this;
        }

        public Builder setButtonBackground(@DrawableRes int id) {
            // Takes a drawable resource, for example to match the current theme.
            confirmView.setBackgroundResource(id);
            return this;
        }

        @Override
        public void onClick(View view) {
            // Closes the dialog with no callback.
            dismiss();
        }
    }
}
