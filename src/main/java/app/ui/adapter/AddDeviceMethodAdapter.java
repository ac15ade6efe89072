/*
 * Lists the ways a device can be added, showing an icon and a label for each entry, both chosen
 * from the entry's link type. Each holder inflates item_add_method and binds only from the item's
 * link type, and item ids come from each bean's hash code.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.AddDevice1Activity;
import com.veltaren.phone.bean.AddDeviceMethodBean;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;

public final class AddDeviceMethodAdapter extends BaseListAdapter<AddDeviceMethodBean> {

    public AddDeviceMethodAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AddDeviceMethodAdapter.AddMethodHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddMethodHolder();
    }

    public final class AddMethodHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView iconView = findViewById(R.id.icon_method);
        private final TextView nameView = findViewById(R.id.tv_method_name);

        private AddMethodHolder() {
            super(R.layout.item_add_method);
        }

        @Override
        public void onBindView(int position) {
            AddDeviceMethodBean item = getItem(position);
            // Only the wired and wireless link types set the views. Any other value leaves the
            // icon and text untouched, so a recycled holder keeps whatever the previous item
            // showed.
            switch (item.getProductLinkType()) {
                case AddDevice1Activity.LINK_TYPE_WIRED:
                    // getThemeDrawable is given a theme attribute rather than a drawable id, so
                    // the icon is resolved through the current theme.
                    iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_add_device_serialnumber));
                    nameView.setText(R.string.serial_number_add);
                    break;
                case AddDevice1Activity.LINK_TYPE_WIRELESS:
                    iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_add_device_wifi));
                    nameView.setText(R.string.wifi_add);
                    break;
            }

        }

    }

    @Override
    public long getItemId(int position) {
        // The item id is derived from the bean's hashCode, so beans with equal hash codes share an
        // id.
        return getData().get(position).hashCode();
    }

}
