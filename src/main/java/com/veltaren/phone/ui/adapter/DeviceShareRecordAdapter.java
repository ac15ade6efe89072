/*
 * List adapter for device share records; each row inflates item_device_share_record and binds no
 * data.
 */
package com.veltaren.phone.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.DeviceShareRecord;
import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;

/**
 *    desc   : 设备共享记录，每条记录带一个收回按钮（btn_recover）
 */
public final class DeviceShareRecordAdapter extends BaseListAdapter<DeviceShareRecord> {

    public DeviceShareRecordAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single row type, so viewType is ignored.
        return new RecordViewHolder();
    }

    public final class RecordViewHolder extends ViewHolder {

        private RecordViewHolder() {
            super(R.layout.item_device_share_record);
        }

        @Override
        public void onBindView(int position) {
            // A record carries no fields yet, so there is nothing to show but the recover button.
        }
    }
}
