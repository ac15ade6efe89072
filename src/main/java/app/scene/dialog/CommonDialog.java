/*
 * Builds the app's standard dialog from common_dialog, which has a title, a container for caller
 * content, and cancel and confirm buttons. Each setter returns the generic type B, so chains
 * started on a subclass builder keep that subclass type and can reach its own setters. Whether a
 * button click closes the dialog depends on the autoDismiss flag, which autoDismiss() checks.
 */
package app.scene.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.veltaren.phone.R;

import com.hjq.base.BaseDialog;

/**
 * 通用对话框
 */
public final class CommonDialog {

    /**
     * A title (hidden until set), the subclass's own view, and a cancel and a confirm button whose
     * clicks go to onClick(View).
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> extends BaseDialog.Builder<B> {

        private final TextView titleView;
        private final ViewGroup containerLayout;
        private final TextView cancelView;
        private final TextView confirmView;

        private boolean autoDismiss = true;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.common_dialog);

            titleView = findViewById(R.id.tv_ui_title);
            containerLayout = findViewById(R.id.ll_ui_container);
            cancelView = findViewById(R.id.tv_ui_cancel);
            confirmView = findViewById(R.id.tv_ui_confirm);
            // Registers both buttons with the base builder's click listener, so no setter has to
            // do it.
            setOnClickListener(cancelView, confirmView);
        }

        /**
         * 设置自定义布局，放在标题和按钮之间
         */
        public B setCustomView(@LayoutRes int id) {
            // attachToRoot is true, so the layout is added inside the container. Calling this
            // again appends a second layout instead of replacing the first.
            LayoutInflater.from(getContext()).inflate(id, containerLayout, true);
            return (B) this;
        }

        public B setTitle(@StringRes int id) {
            return setTitle(getString(id));
        }

        public B setTitle(CharSequence text) {
            titleView.setText(text);
            // The title stays hidden until text is set; any text, even empty, makes it visible.
            titleView.setVisibility(View.VISIBLE);
            return (B) this;
        }

        public B setCancel(CharSequence text) {
            cancelView.setText(text);
            return (B) this;
        }

        public B setConfirm(@StringRes int id) {
            return setConfirm(getString(id));
        }

        public B setConfirm(CharSequence text) {
            confirmView.setText(text);
            return (B) this;
        }

        /**
         * With true (the default) a button click dismisses the dialog before the listener runs.
         */
        public B setAutoDismiss(boolean dismiss) {
            autoDismiss = dismiss;
            return (B) this;
        }

        public void autoDismiss() {
            // Does nothing after setAutoDismiss(false), which leaves closing the dialog to the
            // caller.
            if (autoDismiss) {
                dismiss();
            }
        }
    }
}
