/*
 * Lists devices as rows with an icon, the device name and a room/floor label. Each holder looks up
 * its three child views once, when it is created. Binding reads the device bean and asks the room
 * database manager for a display name by the device's room serial number. It then loads the
 * device's on-state image URL into the icon with Glide.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.base.BaseListAdapter;
import app.db.manager.RoomDBManager;
import com.veltaren.phone.glide.GlideApp;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;

public final class AddLoadDeviceAdapter extends BaseListAdapter<DeviceBean> {
    public AddLoadDeviceAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public LoadDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LoadDeviceViewHolder();
    }

    @Override
    public long getItemId(int position) {
        // Row ids follow the bean's hashCode, not its position.
        return getData().get(position).hashCode();

    }

    public final class LoadDeviceViewHolder extends ViewHolder {
        private final ImageView iconView;
        private final TextView nameText;
        private final TextView roomText;

        private LoadDeviceViewHolder() {
            super(R.layout.item_add_load_device);
            iconView = findViewById(R.id.icon_device);
            nameText = findViewById(R.id.tv_device_name);
            roomText = findViewById(R.id.tv_floor_room);
        }

        @Override
        public void onBindView(int position) {
            DeviceBean item = getItem(position);
            nameText.setText(item.getName());
            // 设置房间楼层
            String displayName = RoomDBManager.getInstance(getContext()).getRoomDisplayName(item.getRoomSerialNo());
            roomText.setText(displayName);
            // 加载icon
            GlideApp.with(iconView)
                    .load(item.getOnImageUrl())
                    .into(iconView);
        }
    }
}
