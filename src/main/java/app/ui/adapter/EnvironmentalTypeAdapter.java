/*
 * Shows a room's environmental sensor types as list rows. Each row binds one EnvironmentalType
 * item to an icon, a type name and the name of its device. The base list adapter supplies the item
 * for each position to the holder's onBindView.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.RoomEnvironmentalTypeBean;

import com.veltaren.phone.base.BaseListAdapter;

/**
 *    desc   : 房间内的环境传感器类型，每类一个设备
 */
public final class EnvironmentalTypeAdapter extends BaseListAdapter<RoomEnvironmentalTypeBean.EnvironmentalType> {

    public EnvironmentalTypeAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same item_environmental_type layout.
        return new TypeViewHolder();
    }

    public final class TypeViewHolder extends ViewHolder {

        private final ImageView iconView;
        private final TextView typeNameView;
        private final TextView deviceNameView;

        private TypeViewHolder() {
            // The views are looked up in the layout passed to the base holder, so they can only be
            // found after this call.
            super(R.layout.item_environmental_type);
            iconView = findViewById(R.id.iv_type_icon);
            typeNameView = findViewById(R.id.tv_type_name);
            deviceNameView = findViewById(R.id.tv_device_name);
        }

        @Override
        public void onBindView(int position) {
            RoomEnvironmentalTypeBean.EnvironmentalType item = getItem(position);
            // The icon is a theme attribute, so it follows the current skin.
            iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(item.getTypeIcon()));
            typeNameView.setText(item.getTypeName());
            deviceNameView.setText(item.getDeviceName());
        }
    }
}
