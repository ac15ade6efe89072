/*
 * Holds the listener interfaces and a builder for a confirm dialog built on CommonDialog.Builder,
 * with a message, an optional icon, a confirm button with a changeable background and an optional
 * text at the top right. The builder looks up its views once after setting its custom layout, and
 * every setter writes straight to those views. onClick first calls autoDismiss and then routes by
 * view id to the confirm, cancel or top-right listener, whichever is set.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.veltaren.phone.R;

import app.scene.dialog.CommonDialog;

import com.hjq.base.BaseDialog;

/**
 * Asks the user to confirm or cancel.
 */
public final class ConfirmDialog {

    /**
     * Both methods receive the dialog returned by getDialog() at the time of the click.
     */
    public interface ConfirmDialogListener {

        void onConfirm(BaseDialog dialog);

        void onCancel(BaseDialog dialog);
    }

    /**
     * Click of the text at the top right, a third choice beside the two buttons.
     */
    public interface RightEndClickListener {

        /**
         * Called with the dialog returned by getDialog() when the top-right text is tapped.
         */
        void onAccept(BaseDialog dialog);
    }

    /**
     * Message with an optional icon and top-right text. The dialog may be created once and reused:
     * each setter changes the shown view at once.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static final class ConfirmDialogBuilder extends CommonDialog.Builder<ConfirmDialogBuilder> {

        /**
         * setRightEndText makes this text visible; nothing in the builder hides it again.
         */
        private final TextView rightEndView;
        private final ImageView iconView;
        private final TextView messageView;
        private final TextView confirmView;

        @Nullable
        private ConfirmDialogListener listener;
        @Nullable
        private RightEndClickListener rightEndListener;

        public ConfirmDialogBuilder(Context context) {
            super(context);
            setCustomView(R.layout.confirm_dialog);

            rightEndView = findViewById(R.id.tv_confirm_right_end);
            iconView = findViewById(R.id.iv_confirm_icon);
            messageView = findViewById(R.id.tv_confirm_message);
            confirmView = findViewById(R.id.tv_ui_confirm);
            // Only the top-right text is registered here, while onClick also handles the confirm
            // and cancel ids.
            setOnClickListener(rightEndView);
        }

        public ConfirmDialogBuilder setMessage(@StringRes int id) {
            // Resolves the resource through getString and reuses the text overload.
            return setMessage(getString(id));
        }

        public ConfirmDialogBuilder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        /**
         * @param id a theme attribute that names the icon, e.g. R.attr.icon_remind_hint
         */
        public ConfirmDialogBuilder setIcon(@AttrRes int id) {
            TypedValue value = new TypedValue();
            // Passing true follows references, so value.resourceId is the drawable the current
            // theme assigns to the attribute; the boolean result is not checked.
            getContext().getTheme().resolveAttribute(id, value, true);
            iconView.setImageResource(value.resourceId);
            // The icon becomes visible only through this call.
            iconView.setVisibility(View.VISIBLE);
            return this;
        }

        public ConfirmDialogBuilder setButtonBackground(@DrawableRes int id) {
            confirmView.setBackgroundResource(id);
            return this;
        }

        public ConfirmDialogBuilder setRightEndText(CharSequence text) {
            rightEndView.setText(text);
            rightEndView.setVisibility(View.VISIBLE);
            return this;
        }

        public ConfirmDialogBuilder setRightEndClick(RightEndClickListener listener) {
            rightEndListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setListener(ConfirmDialogListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Runs before any callback, whichever id was tapped.
            autoDismiss();
            if (viewId == R.id.tv_ui_confirm) {
                if (listener != null) listener.onConfirm(getDialog());
            } else if (viewId == R.id.tv_ui_cancel) {
                if (listener != null) listener.onCancel(getDialog());
            } else if (viewId == R.id.tv_confirm_right_end) {
                // Without a top-right listener the tap reaches only autoDismiss.
                if (rightEndListener != null) rightEndListener.onAccept(getDialog());
            }
        }
    }
}
