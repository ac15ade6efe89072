/*
 * Shows one row per floor, each with its name and a four-column grid of rooms driven by a nested
 * RoomSelectAdapter2. Every nested grid shares this adapter's selectedRooms and selectedRoomNames
 * maps, so a choice made on any floor is seen by the others and by callers of the getters. In
 * selectable mode, floors whose type is not 1 bind in single mode through bindFloor; otherwise
 * each grid just shows its rooms with the current selection. Selection changes come up through
 * onRoomsChosen, which subclasses override.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.phone.R;

import java.util.LinkedHashMap;
import java.util.Map;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;

public class FloorRoomAdapter extends BaseListAdapter<FloorBean> {

    private boolean selectable;

    private boolean showEmpty;

    /**
     * Live map handed to every nested room adapter; getSelectedRooms returns this same instance.
     */
    private Map<String, RoomBean> selectedRooms;

    private Map<String, String> selectedRoomNames;

    public FloorRoomAdapter(Context context) {
        super(context);
        selectable = false;
        selectedRooms = new LinkedHashMap<>();
        selectedRoomNames = new LinkedHashMap<>();
        showEmpty = false;
    }

    public Map<String, RoomBean> getSelectedRooms() {
        return selectedRooms;
    }

    /**
     * set data
     */
    public void setSelectedRooms(Map<String, RoomBean> data) {
        // Replaces the shared map reference; nested adapters receive the new map when
        // notifyDataSetChanged rebinds their floor rows.
        selectedRooms = data;
        notifyDataSetChanged();
    }

    public Map<String, String> getSelectedRoomNames() {
        return selectedRoomNames;
    }

    public static class FloorInfo {
        public String name;
    }

    @NonNull
    @Override
    public FloorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FloorViewHolder();
    }

    public final class FloorViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView floorNameView;
        private final RecyclerView roomList;
        private final RoomSelectAdapter2 roomAdapter;

        public FloorViewHolder() {
            super(R.layout.room_floor_dialog_item);

            floorNameView = findViewById(R.id.tv_floor_name);
            roomList = findViewById(R.id.room_recycler_view);

            roomList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            roomAdapter = new RoomSelectAdapter2(getContext()) {
                @Override
                public void onSelectionChanged(Map<String, RoomBean> map) {
                    // Reports the outer shared map rather than the map argument, so listeners get
                    // this adapter's current selection object.
                    onRoomsChosen(FloorRoomAdapter.this.selectedRooms);
                }
            };
            roomList.setAdapter(roomAdapter);
        }

        @Override
        public void onBindView(int position) {
            FloorBean floor = getItem(position);

            // Floors of type 1 and floors without a name show no header.
            if (floor.getType() == 1 || TextUtils.isEmpty(floor.getFloorName())) {
                floorNameView.setVisibility(View.GONE);
            } else {
                floorNameView.setVisibility(View.VISIBLE);
                floorNameView.setText(floor.getFloorName());
            }

            // Type-1 floors never enter single selectable mode. Outside selectable mode, showEmpty
            // alone decides the nested adapter's single mode.
            if (selectable && floor.getType() != 1) {
                roomAdapter.setSingleMode(true);
                roomAdapter.bindFloor(floor, selectedRooms, selectedRoomNames);
            } else {
                roomAdapter.setSelectedRooms(selectedRooms);
                roomAdapter.setData(floor.getRooms());
                roomAdapter.setSingleMode(showEmpty);
            }
        }
    }

    public void clearSelection() {
        selectedRooms.clear();
        selectedRoomNames.clear();
        notifyDataSetChanged();
    }

    public void setShowEmpty(boolean show) {
        showEmpty = show;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        // Only stores the flag; rows already on screen change mode on their next bind.
        this.selectable = selectable;
    }

    /**
     * Called when the room selection in a floor changes; subclasses override it.
     */
    public void onRoomsChosen(Map<String, RoomBean> selectedRooms) {

    }

}
