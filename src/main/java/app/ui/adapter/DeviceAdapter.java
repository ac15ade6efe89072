/*
 * Shows a list of device entries, each with a product logo and a product name. The base list
 * adapter owns the data; each view holder inflates the device-item layout and reads one entry's
 * product info when bound.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;
import com.veltaren.phone.bean.AddDeviceBean;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;

public final class DeviceAdapter extends BaseListAdapter<AddDeviceBean.DeviceConfigNetworkBean> {

    public DeviceAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceViewHolder();
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's hashCode widened to long, so entries with equal hash codes share
        // an id.
        return getData().get(position).hashCode();
    }

    /**
     * 设备图标与名称
     */
    public final class DeviceViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        /**
         * These initializers run after the super constructor has inflated the item layout, so the
         * views already exist.
         */
        private final ImageView iconView = findViewById(R.id.device_icon);
        private final TextView nameView = findViewById(R.id.tv_device_name);

        private DeviceViewHolder() {
            super(R.layout.item_add_device);
        }

        @Override
        public void onBindView(int position) {
            AddDeviceBean.DeviceConfigNetworkBean item = getItem(position);
            // Both the logo and the name read getProductInfo(), so each entry needs non-null
            // product info.
            GlideApp.with(iconView)
                    .load("https://app-images.example/" + item.getProductInfo().getLogo())
                    .into(iconView);
            nameView.setText(item.getProductInfo().getName());
        }
    }
}
