/*
 * Lists floors, each with a title and a nested RoomSelectAdapter of its rooms. Every nested
 * adapter is handed the same selectedRooms map on each bind. Each nested adapter reports selection
 * changes back through onSelectionChanged, which redraws every floor so each nested list is
 * rebound with that map. canBeEmpty and singleSelect are passed down to the nested adapters, and
 * getCheckedRooms lists the map's values in key order.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.phone.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.veltaren.phone.base.BaseListAdapter;
import com.hjq.base.BaseAdapter;

public class RoomAdapter extends BaseListAdapter<FloorBean> {

    /**
     * Starts empty and keeps insertion order. setRooms can replace it, and getCheckedRooms returns
     * an empty list when it is null.
     */
    private Map<String, RoomBean> selectedRooms = new LinkedHashMap<>();

    private boolean canBeEmpty = false;
    private boolean singleSelect = false;

    public RoomAdapter(@NonNull Context context) {
        super(context);
    }

    public RoomAdapter(@NonNull Context context, boolean canBeEmpty, boolean isSingleSelect) {
        super(context);
        this.canBeEmpty = canBeEmpty;
        this.singleSelect = isSingleSelect;
    }

    public Map<String, RoomBean> getRooms() {
        return selectedRooms;
    }

    /**
     * Replacing the map does not redraw; nested adapters receive the new map at their next bind.
     */
    public void setRooms(Map<String, RoomBean> rooms) {
        this.selectedRooms = rooms;
    }

    public List<RoomBean> getCheckedRooms() {
        List<RoomBean> checkList = new ArrayList<>();
        if (selectedRooms == null) {
            return checkList;
        }
        for (String key :
                selectedRooms.keySet()) {
            checkList.add(selectedRooms.get(key));
        }
        return checkList;
    }

    @NonNull
    @Override
    public FloorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FloorViewHolder();
    }

    public void clearSelection() {
        selectedRooms.clear();
        notifyDataSetChanged();
    }

    public void setCanBeEmpty(boolean canBeEmpty) {
        this.canBeEmpty = canBeEmpty;
        notifyDataSetChanged();
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
        notifyDataSetChanged();
    }

    /**
     * This hook only redraws all floors, so every nested adapter is rebound with the current map.
     */
    public void onSelectionChanged(Map<String, RoomBean> selectBean) {
        notifyDataSetChanged();
    }

    public final class FloorViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView floorNameView;

        private final RecyclerView roomRecyclerView;

        private final RoomSelectAdapter roomAdapter;

        private FloorViewHolder() {
            super(R.layout.room_floor_select_item);
            floorNameView = findViewById(R.id.tv_floor_name);
            roomRecyclerView = findViewById(R.id.room_recycler_view);
            roomRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The anonymous subclass lets the nested adapter handle its own selection change
            // first, then forwards the change to this adapter.
            roomAdapter = new RoomSelectAdapter(getContext()) {
                @Override
                public void onSelectionChanged(Map<String, RoomBean> selectBean) {
                    super.onSelectionChanged(selectBean);

                    RoomAdapter.this.onSelectionChanged(selectBean);
                }
            };
            // singleSelect is applied only here, when the holder is created, so setSingleSelect
            // reaches only holders created afterwards. canBeEmpty is applied again on every bind.
            roomAdapter.setAllowNoneSelected(canBeEmpty);
            roomAdapter.setSingleSelect(singleSelect);
            roomRecyclerView.setAdapter(roomAdapter);
        }

        @Override
        public void onBindView(int position) {
            FloorBean floorBean = getItem(position);
            // A floor of type 1, or a floor with an empty name, hides the title.
            if (floorBean.getType() == 1 || TextUtils.isEmpty(floorBean.getFloorName())) {
                floorNameView.setVisibility(View.GONE);
            } else {
                floorNameView.setVisibility(View.VISIBLE);
                floorNameView.setText(floorBean.getFloorName());
            }
            // The selection map and the empty-allowed flag are passed before setData, so the new
            // rooms are bound against the current values.
            roomAdapter.setSelectedRooms(selectedRooms);
            roomAdapter.setAllowNoneSelected(canBeEmpty);
            roomAdapter.setData(floorBean.getRooms());
        }
    }
}
