/*
 * Lays out an AddDeviceMethodAdapter in a bottom-sheet grid with one column per item, so the items
 * sit in a single row. The adapter may be set before onCreate, which applies it then, or
 * afterwards, when setAdapter applies it directly.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import app.ui.adapter.AddDeviceMethodAdapter;
import com.lxj.xpopup.core.BottomPopupView;

public class BottomConfigNetworkDialog extends BottomPopupView {
    private RecyclerView recyclerView;
    private AddDeviceMethodAdapter adapter;

    public BottomConfigNetworkDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_config_network;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        recyclerView = findViewById(R.id.recycler_view);

        if (adapter != null) {
            // The column count is read when the adapter is applied, so items added later wrap into
            // new rows rather than widening the row. GridLayoutManager requires a span count of at
            // least one, so the adapter needs at least one item by then.
            GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), adapter.getItemCount());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    public void setAdapter(AddDeviceMethodAdapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null) {
            GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), this.adapter.getItemCount());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    public AddDeviceMethodAdapter getAdapter() {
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
}
