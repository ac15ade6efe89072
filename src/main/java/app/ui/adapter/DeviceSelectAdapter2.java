/*
 * Shows devices for single selection, each row with a Glide-loaded icon, a name and a check mark.
 * The chosen device is kept as an object in selectedDevice, not as a position. It can be set
 * directly, found by serial number, or changed by tapping a row. Each bind compares the row's
 * device with selectedDevice through equals to set the check mark, so every change redraws the
 * whole list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.bar.R;
import com.veltaren.api.entity.DeviceBean;

import com.veltaren.phone.base.BaseListAdapter;
import com.hjq.base.BaseAdapter;
import com.veltaren.phone.glide.GlideApp;

public final class DeviceSelectAdapter2 extends BaseListAdapter<DeviceBean> {

    /**
     * While this is null, no row is checked.
     */
    private DeviceBean selectedDevice = null;

    public DeviceSelectAdapter2(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public DeviceSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceSelectViewHolder();
    }

    public DeviceBean getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * A null argument is ignored, so this method cannot clear the selection.
     */
    public void setSelectedDevice(DeviceBean device) {
        if (device != null) {
            this.selectedDevice = device;
            notifyDataSetChanged();
        }
    }

    /**
     * Scans the current data in order and selects the first device whose serial number equals the
     * argument. With no match, the selection and the list stay unchanged. Every scanned device
     * needs a non-null serial number, because equals is called on it.
     */
    public void selectBySerialNo(String deviceSerialNo) {
        for (DeviceBean deviceBean : getData()) {
            if (deviceBean.getDeviceSerialNo().equals(deviceSerialNo)) {
                this.selectedDevice = deviceBean;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public final class DeviceSelectViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView iconView;
        private final TextView nameView;
        private final TextView checkView;

        private DeviceSelectViewHolder() {
            super(com.veltaren.phone.R.layout.item_data_source_device);
            iconView = findViewById(R.id.icon);
            nameView = findViewById(com.veltaren.phone.R.id.tv_name);
            checkView = findViewById(com.veltaren.phone.R.id.check_view);
            // The holder handles its own row clicks, and its onClick hands the click on to the
            // base adapter's handling.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping the row that is already checked does nothing, and the click never reaches
            // the base handling.
            if (checkView.isSelected()) {
                return;
            }
            checkView.setSelected(!checkView.isSelected());
            // The device comes from the tag set in onBindView, so a click refers to the item most
            // recently bound to this row.
            DeviceBean deviceBean = (DeviceBean) v.getTag();
            selectedDevice = deviceBean;
            notifyDataSetChanged();
            super.onClick(v);
        }

        @Override
        public void onBindView(int position) {
            DeviceBean deviceBean = getItem(position);
            nameView.setText(deviceBean.getName());

            // The tag stores the bound device for onClick to read.
            itemView.setTag(getItem(position));
            GlideApp.with(iconView)
                    .load(deviceBean.getOnImageUrl())
                    .into(iconView);
            if (selectedDevice == null || !selectedDevice.equals(getItem(position))) {
                checkView.setSelected(false);
            } else {
                checkView.setSelected(true);
            }
        }
    }
}
