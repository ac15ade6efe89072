/*
 * List adapter for the device states a linkage condition can use. Each row shows the trigger's
 * name, resolved as a string resource when one exists.
 */
package com.veltaren.phone.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.DeviceTriggerType;
import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;

/**
 *    desc   : 设备可作为联动条件的状态
 */
public final class DeviceTriggerAdapter extends BaseListAdapter<DeviceTriggerType> {

    public DeviceTriggerAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public TriggerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single row type, so viewType is ignored.
        return new TriggerViewHolder();
    }

    public final class TriggerViewHolder extends ViewHolder {

        private final TextView nameView;

        private TriggerViewHolder() {
            super(R.layout.item_device_trigger);
            // Looked up once per holder and reused on every bind.
            nameView = findViewById(R.id.tv_name);
        }

        @Override
        public void onBindView(int position) {
            DeviceTriggerType item = getItem(position);
            // The device configuration names a trigger by a string resource name; a name with no
            // such resource is shown as it is.
            int resId = getResources().getIdentifier(item.getName(), "string", getContext().getPackageName());
            if (resId != 0) {
                nameView.setText(resId);
            } else {
                // The raw name is shown as a fallback, so a trigger without a matching resource
                // still shows its name.
                nameView.setText(item.getName());
            }
        }
    }
}
