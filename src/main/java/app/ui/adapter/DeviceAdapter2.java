/*
 * Binds devices to rows in a two-column list. Each row shows the device's status image, its name,
 * a room name looked up from its room serial number, and an optional flag label. The view holder
 * reads the row's position to decide whether it sits in the bottom row, which gets extra spacing
 * below it. Item ids come from each bean's hash code.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;

import app.db.manager.RoomDBManager;
import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;

public final class DeviceAdapter2 extends BaseListAdapter<DeviceBean> {

    public DeviceAdapter2(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public DeviceAdapter2.DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceViewHolder();
    }

    @Override
    public long getItemId(int position) {
        // The id is whatever DeviceBean.hashCode returns for the item at this position.
        return getData().get(position).hashCode();
    }

    public final class DeviceViewHolder extends ViewHolder {

        private final ImageView iconView;

        private final TextView nameText;

        private final TextView floorRoomText;

        private final TextView flagText;

        private DeviceViewHolder() {
            super(R.layout.item_load_device);
            iconView = findViewById(R.id.icon_device);
            nameText = findViewById(R.id.tv_device_name);
            floorRoomText = findViewById(R.id.tv_floor_room);
            flagText = findViewById(R.id.tv_device_flag);
        }

        @Override
        public void onBindView(int position) {
            // The layout params belong to a recycled view, so they may still hold margins from an
            // earlier binding.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // bottom spacing for the last row of the two-column list
            if (position == getItemCount() - 1 || (getItemCount() % 2 == 0 && position ==getItemCount() - 2)) {
                // With 5 items only position 4 gets this margin. With 6 items positions 4 and 5
                // both get it, because the last row then holds two cells.
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_12);
            } else {
                // Resetting both margins here clears any bottom margin left from a previous
                // last-row binding.
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            }
            // Setting the params again makes the view lay itself out with the changed margins.
            itemView.setLayoutParams(layoutParams);
            DeviceBean item = getItem(position);
            GlideApp.with(iconView).load(item.getStatusImageUrl()).into(iconView);
            nameText.setText(item.getName());
            // The room name is resolved on every bind through the RoomDBManager singleton, keyed
            // by the device's room serial number.
            floorRoomText.setText(RoomDBManager.getInstance(getContext()).getRoomDisplayName(item.getRoomSerialNo()));

            // The label is hidden first so a recycled row never shows a flag from another device.
            // A disabled device shows the disabled label even if it is also a favourite. The
            // label's enabled state is false for disabled devices and true for favourites.
            flagText.setVisibility(View.GONE);
            if (item.getIsDisable()) {
                flagText.setEnabled(false);
                flagText.setVisibility(View.VISIBLE);
                flagText.setText(R.string.stop_using);
            } else if (item.getIsFavourite()) {
                flagText.setEnabled(true);
                flagText.setVisibility(View.VISIBLE);
                flagText.setText(R.string.commonly_used);
            }
        }
    }
}
