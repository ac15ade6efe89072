/*
 * Shows a bottom sheet with a vertical RecyclerView whose adapter the caller supplies. setAdapter
 * stores the adapter and attaches it at once if the list already exists; otherwise onCreate
 * attaches it after setting a LinearLayoutManager.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.lxj.xpopup.core.BottomPopupView;

/**
 * desc   : 列表对话框
 */
public class BottomListDialog extends BottomPopupView {
    private OnDialogClickListener listener;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    public BottomListDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_recycler_view;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // An adapter given before onCreate is attached here. With none, the list stays empty until
        // setAdapter is called.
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

    /**
     * Returns the stored adapter whether or not it has been attached to the list yet.
     */
    public RecyclerView.Adapter getAdapter() {
        return adapter;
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

    public void setDialogClickListener(@Nullable OnDialogClickListener listener) {
        this.listener = listener;
    }

    public interface OnDialogClickListener {

        void onDialogClick();
    }
}
