/*
 * Attach-style popup with two text choices: tapping either one dismisses the popup and then
 * reports a type code to the listener set through setDialogClickListener, 1 for the tv_meet_all
 * view and 2 for the tv_meet_one view.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.lxj.xpopup.core.AttachPopupView;

public class SelectDecideTypeDialog extends AttachPopupView {

    private TextView meetAllView;
    private TextView meetOneView;

    /**
     * Read at tap time and may stay null, in which case a tap only dismisses the popup.
     */
    private DecideTypeListener dialogClickListener;

    public SelectDecideTypeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_select_decide_type;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The views are looked up here, after super.onCreate, not in the constructor.
        meetAllView = findViewById(R.id.tv_meet_all);
        meetOneView = findViewById(R.id.tv_meet_one);

        meetAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is requested before the callback, so the listener runs while the popup
                // is already closing.
                dismiss();
                if (dialogClickListener != null) {
                    dialogClickListener.onDecideTypeSelected(1);
                }
            }
        });

        meetOneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogClickListener != null) {
                    dialogClickListener.onDecideTypeSelected(2);
                }
            }
        });
    }


    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public int getPopupHeight() {
        return 0;
    }

    @Override
    public void doAfterShow() {
        super.doAfterShow();
    }

    @Override
    public void beforeDismiss() {
        super.beforeDismiss();
    }

    /**
     * The latest listener set before a tap is the one called; passing null stops the reports.
     */
    public void setDialogClickListener(@Nullable DecideTypeListener listener) {
        this.dialogClickListener = listener;
    }

    /**
     * type is 1 or 2, the only values sent by the two click handlers.
     */
    public interface DecideTypeListener {
        void onDecideTypeSelected(int type);
    }
}
