/*
 * Shows floors as a single-choice CheckBox list. Binding stores each floor in its CheckBox tag,
 * attaches the shared click listener and checks only the box whose floor serial number matches
 * selectedFloor. Checking a box records that floor, redraws all rows and calls onSelectionChanged
 * for subclasses. Unchecking is reverted, so tapping a chosen row cannot clear the choice.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.phone.R;

public class SelectFloorAdapter extends BaseListAdapter<FloorBean>  {
    private FloorBean selectedFloor = null;
    /**
     * Both flags default to false and are set only by the three-argument constructor.
     */
    private boolean canBeEmpty = false;
    private boolean singleSelect = false;

    public SelectFloorAdapter(@NonNull Context context, boolean canBeEmpty, boolean isSingleSelect) {
        super(context);
        this.canBeEmpty = canBeEmpty;
        this.singleSelect = isSingleSelect;
    }

    public SelectFloorAdapter(Context context) {
        super(context);
    }

    public FloorBean getSelectedFloor() {
        return selectedFloor;
    }

    public void setSelectedFloor(FloorBean selectedFloor) {
        // Changes the stored choice without a redraw or callback; rows show it at their next bind.
        this.selectedFloor = selectedFloor;
    }

    @NonNull
    @Override
    public FloorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectFloorAdapter.FloorViewHolder();
    }

    /**
     * 不出发onSelectionChanged回调
     */
    public void setSelectedFloorSilently(FloorBean selected) {
        this.selectedFloor = selected;
    }

    public void clearSelection() {
        // Rows keep their checked look until they are rebound, since no redraw is requested.
        this.selectedFloor = null;
    }



    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            FloorBean floor = (FloorBean) view.getTag();

            // The CheckBox has already toggled by the time onClick runs, so being unchecked here
            // means the user tapped the box that was checked.
            if (((CheckBox) view).isChecked()) {
                selectedFloor = floor;

                // 点击之后必刷新节点状态
                SelectFloorAdapter.this.notifyDataSetChanged();

                // 通知点击改变
                onSelectionChanged(selectedFloor);
            } else {
                // 不能取消选中，手动恢复
                ((CheckBox) view).setChecked(true);
            }
        }
    };

    public void onSelectionChanged(FloorBean floorBean) {

    }

    public final class FloorViewHolder extends ViewHolder {
        private final TextView nameText;
        private final CheckBox checkBox;

        private FloorViewHolder() {
            super(R.layout.select_floor_item1);
            nameText = findViewById(R.id.floor_name);
            checkBox = findViewById(com.hjq.bar.R.id.checkbox);
        }

        @Override
        public void onBindView(int position) {
            FloorBean item = getItem(position);

            checkBox.setTag(getItem(position));
            // The listener reads the floor from the tag set just above, so the tag must be set on
            // every bind.
            checkBox.setOnClickListener(clickListener);

            nameText.setText(item.getFloorName());
            // 判断selected选中状态
            if(selectedFloor != null && selectedFloor.getFloorSerialNo().equals(item.getFloorSerialNo())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }
}
