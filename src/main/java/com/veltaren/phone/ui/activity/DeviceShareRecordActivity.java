/*
 * Shows a vertical list of device share records with a recover button on each row, and a
 * confirmation dialog behind that button. initView creates the list and adapter, and initData then
 * fills that adapter, so it needs initView to have run first. A single message dialog is built on
 * first use and reused after that, sharing its builder through fields.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.DeviceShareRecord;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import com.hjq.base.BaseDialog;
import com.hjq.base.BaseAdapter;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.ui.adapter.DeviceShareRecordAdapter;
import com.veltaren.phone.ui.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备共享记录
 */
public final class DeviceShareRecordActivity  extends AppActivity {
    private RecyclerView recyclerView;
    private DeviceShareRecordAdapter adapter;
    private BaseDialog dialog;
    private MessageDialog.Builder dialogBuilder;

    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceShareRecordActivity.class);

        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs a new task, or Android refuses the launch.
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_share_record;
    }

    @Override
    public void initView() {
        recyclerView =findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new DeviceShareRecordAdapter(this);

        recyclerView.setAdapter(adapter);

        // The row position is ignored, so every row's recover button shows the same hint.
        adapter.setOnChildClickListener(R.id.btn_recover, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View childView, int position) {
                showMessageDialog(R.string.recover_device_share_hint);
            }
        });
    }

    @Override
    public void initData() {
        List<DeviceShareRecord> data = new ArrayList<>();
        // Adds ten default-constructed records, so the list always shows ten rows with whatever
        // fields a new record holds.
        for(int i = 0; i < 10; i++) {
            DeviceShareRecord record = new DeviceShareRecord();
            data.add(record);
        }
        adapter.setData(data);
    }


    private void showMessageDialog(int contentMessage) {
        // The dialog and its builder are assigned together, so the builder is set whenever the
        // dialog is, and later calls skip construction.
        if(dialog == null) {
            dialogBuilder = new MessageDialog.Builder(this.getActivity());
            dialogBuilder.setListener(new MessageDialog.OnListener(){
                @Override
                public void onConfirm(BaseDialog dialog) {
                    // Dismisses the shared field rather than the callback argument; both refer to
                    // the one dialog built in showMessageDialog.
                    DeviceShareRecordActivity.this.dialog.dismiss();
                }

                @Override
                public void onCancel(BaseDialog dialog) {
                    // Both buttons only close the dialog; neither one acts on the record.
                    DeviceShareRecordActivity.this.dialog.dismiss();
                }
            });
            dialog = dialogBuilder.setCancel(getResources().getString(R.string.cancel))
                    .create();
        }
        dialogBuilder.setMessage(contentMessage);
        dialog.show();
    }

}
