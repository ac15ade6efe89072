/*
 * Shows heating mode values as selectable tiles. Each tile is a single TextView whose label comes
 * from a string resource and whose top icon comes from themed attribute drawables named after the
 * item. selectedPosition holds the one highlighted index, with -1 meaning none, and every change
 * to it rebinds all rows so the highlight moves. Loading new data clears the selection first.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.base.BaseAdapter;
import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.base.BaseListAdapter;

import java.util.List;

public final class FloorHeatingModeAdapter extends BaseListAdapter<DeviceModeValue> {

    private int selectedPosition = -1;

    public FloorHeatingModeAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public FloorHeatingModeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FloorHeatingModeViewHolder();
    }

    @Override
    public void setData(@Nullable List<DeviceModeValue> data) {
        // Reset before the new list is stored, so an index into the old list does not highlight an
        // unrelated row of the new one.
        selectedPosition = -1;
        super.setData(data);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the item's hashCode, so equal items get the same id.
        return getData().get(position).hashCode();
    }

    public final class FloorHeatingModeViewHolder extends BaseAdapter<?>.ViewHolder {

        private FloorHeatingModeViewHolder() {
            super(R.layout.item_floor_heating_mode_value);
        }

        @Override
        public void onBindView(int position) {
            final DeviceModeValue deviceModeValue = getItem(position);
            // The row layout's root is cast straight to a TextView, so the layout must be one.
            final TextView textView = (TextView) itemView;
            // 判断是否选中
            if (position == selectedPosition) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            // 设置文本, 根据 deviceModeValue.getName() 匹配string.xml中的文本
            int id = getResources().getIdentifier(deviceModeValue.getName(), "string", getContext().getPackageName());
            // getIdentifier returns 0 when no string resource has this name, and setText with 0
            // throws, so every mode name must match a string resource.
            textView.setText(id);
            // 设置图标, 根据 deviceModeValue.getImage() 匹配attrs.xml中的图标
            int selectedImageId = AppApplication.getInstance().getResourceIdByName(deviceModeValue.getImage(), "attr");
            // The unselected icon uses the same attribute name with "_close" appended; for
            // example, an image named x reads the attributes x and x_close.
            int unSelectedImageId = AppApplication.getInstance().getResourceIdByName(deviceModeValue.getImage() + "_close", "attr");
            // Index 1 of the compound drawables is the top drawable. The icon is swapped only when
            // that drawable is a state list whose current state shows a layer drawable. The
            // selected state is set above, before this check, so getCurrent already reflects it.
            Drawable d1 = textView.getCompoundDrawables()[1];
            if (d1 instanceof StateListDrawable) {
                StateListDrawable d = (StateListDrawable) d1;
                if (d.getCurrent() instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) d.getCurrent();
                    // Only the layer for the current state is replaced: selected_layer when the
                    // tile is selected, unselected_layer otherwise.
                    if (textView.isSelected()) {
                        layerDrawable.setDrawableByLayerId(R.id.selected_layer, AppApplication.getInstance().getThemeDrawable(selectedImageId));
                    } else {
                        layerDrawable.setDrawableByLayerId(R.id.unselected_layer, AppApplication.getInstance().getThemeDrawable(unSelectedImageId));
                    }
                }
            }
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // notifyDataSetChanged rebinds every row, so the old highlight is cleared as well. A value
        // that matches no position, such as -1, leaves no row selected.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }
}
