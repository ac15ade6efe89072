/*
 * Bottom sheet with three choices: camera, album and cancel. One click handler serves all three
 * text views, mapping the tapped view's id to a code for the listener. The constructor pins the
 * window to the bottom edge at full width and content height, which is what makes it look like a
 * sheet.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.veltaren.phone.R;

import com.hjq.base.BaseDialog;

/**
 * Sheet at the bottom of the screen: camera (1), album (2) and cancel (0). A tap only reports the
 * item; the listener decides when to dismiss.
 */
public class ActionSheetDialog extends BaseDialog implements View.OnClickListener {

    public interface OnItemClickListener {

        /**
         * @param position 1 camera, 2 album, 0 cancel
         */
        void onItemClick(int position);
    }

    /**
     * Null until setOnItemClickListener is called; taps before that are ignored.
     */
    @Nullable
    private OnItemClickListener listener;

    public ActionSheetDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.action_sheet_dialog);
        findViewById(R.id.tv_action_sheet_camera).setOnClickListener(this);
        findViewById(R.id.tv_action_sheet_album).setOnClickListener(this);
        findViewById(R.id.tv_action_sheet_cancel).setOnClickListener(this);

        // Full width with wrapped height plus bottom gravity lays the dialog along the lower
        // screen edge.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener a tap does nothing, not even dismiss.
        if (listener == null) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.tv_action_sheet_camera) {
            listener.onItemClick(1);
        } else if (viewId == R.id.tv_action_sheet_album) {
            listener.onItemClick(2);
        } else {
            listener.onItemClick(0);
        }
    }
}
