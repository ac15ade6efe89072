/*
 * Lists device modes with a check mark on the one chosen mode, held in selectedMode rather than in
 * any view. New data, a tap, select() or selectByValue() change that field and rebind every row.
 * Each bind then compares its item against the field with equals.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.phone.R;

import java.util.List;

import com.veltaren.phone.base.BaseListAdapter;

/**
 *    desc   : 模式适配器
 */
public final class DeviceModeAdapter extends BaseListAdapter<DeviceModeValue> {


    private DeviceModeValue selectedMode = null;

    public DeviceModeAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public DeviceModeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceModeHolder();
    }

    @Override
    public void setData(@Nullable List<DeviceModeValue> data) {
        super.setData(data);
        if (data != null && data.size() > 0) {
            selectedMode = data.get(0);
        }
    }


    public DeviceModeValue getSelection() {
        return selectedMode;
    }

    public void select(DeviceModeValue value) {
        if (value != null) {
            selectedMode = value;

            notifyDataSetChanged();
        }

    }

    /**
     * Returns the first mode whose value matches and selects it. With no match it returns null and
     * leaves the selection unchanged.
     */
    public DeviceModeValue selectByValue(int mode) {
        for (DeviceModeValue deviceMode : getData()) {
            if (deviceMode.getValue() == mode) {
                selectedMode = deviceMode;
                notifyDataSetChanged();
                return deviceMode;
            }
        }

        return null;
    }

    public final class DeviceModeHolder extends ViewHolder {

        private final TextView nameView = findViewById(R.id.tv_name);
        private final TextView checkView = findViewById(R.id.check_view);


        private DeviceModeHolder() {
            super(R.layout.item_device_mode);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Tapping the row that is already selected does nothing, so the base click handling is
            // skipped too.
            if (checkView.isSelected()) {
                return;
            }
            checkView.setSelected(!checkView.isSelected());

            DeviceModeValue data = (DeviceModeValue) v.getTag();
            // onBindView set the tag to this row's item. The selection is stored before the base
            // handler runs, so anything that handler triggers and that reads getSelection sees the
            // new mode.
            selectedMode = data;


            notifyDataSetChanged();

            super.onClick(v);

        }

        @Override
        public void onBindView(int position) {
            DeviceModeValue item = getItem(position);

            // The mode's name is looked up as the name of a string resource.
            int resourceId = getResources().getIdentifier(item.getName(), "string", getContext().getPackageName());
            nameView.setText(resourceId);
            itemView.setTag(item);


            if (selectedMode != null && selectedMode.equals(getItem(position))) {
                checkView.setSelected(true);
            } else {
                checkView.setSelected(false);
            }

        }
    }
}
