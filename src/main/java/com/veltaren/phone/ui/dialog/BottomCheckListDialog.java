/*
 * Shows a caller-supplied RecyclerView adapter in a bottom sheet under an optional label, with a
 * save button that notifies a listener. The adapter and label may be set before or after the view
 * is created. The setters store the value and apply it at once if the views exist, and onCreate
 * applies whatever was stored.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.lxj.xpopup.core.BottomPopupView;

/**
 * 底部有个按钮栏
 */
public class BottomCheckListDialog extends BottomPopupView {
    private RecyclerView.Adapter adapter;
    private String label;
    private TextView labelView;
    private RecyclerView recyclerView;
    private View saveView;
    /**
     * Optional; when it is null, tapping save does nothing.
     */
    private OnSaveClickListener dialogClickListener;

    public interface OnSaveClickListener {
        void onSaveClick();
    }

    public BottomCheckListDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_check_recycler_view;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        labelView = findViewById(R.id.tv_label);
        recyclerView = findViewById(R.id.recycler_view);
        saveView = findViewById(R.id.btn_save);
        saveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickListener != null) {
                    dialogClickListener.onSaveClick();
                }
            }
        });
        // An empty or null label keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(label)) {
            labelView.setText(label);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // A null adapter leaves the list empty until setAdapter is called.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Unlike onCreate, this also applies an empty label, clearing the view's text once the views
     * exist.
     */
    public void setLabel(String label) {
        if (labelView != null) {
            labelView.setText(label);
        }
        this.label = label;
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

    public void setDialogClickListener(@Nullable OnSaveClickListener clickListener) {
        dialogClickListener = clickListener;
    }
}
