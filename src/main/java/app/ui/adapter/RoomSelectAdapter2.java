/*
 * Renders one floor's rooms as selectable labels, with a generated first entry whose id is
 * ALL_ITEM_ID that selects or clears the whole floor. bindFloor takes the caller's map of selected
 * rooms across floors and its map of per-floor titles, and writes into both directly, so choices
 * on one floor persist when another floor is bound. A tap goes through clickListener, which
 * updates the shared map and floorSelectedRooms, recomputes allSelected, rewrites this floor's
 * title and then calls onSelectionChanged. onBindView reads the same state to draw each label's
 * selected look.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.phone.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.veltaren.phone.base.BaseListAdapter;
import com.hjq.base.BaseAdapter;

public class RoomSelectAdapter2 extends BaseListAdapter<RoomBean> {
    /**
     * Id of the generated entry that bindFloor puts first; a row with this id toggles every room
     * of the floor instead of one room.
     */
    public static final long ALL_ITEM_ID = -9999;
    

    /**
     * Floor serial number to display title; after bindFloor this is the caller's own map, so title
     * changes are visible to the caller.
     */
    private Map<String, String> selectAreaTitles = new LinkedHashMap<>();
    private FloorBean floor;
    private boolean hasFloor = false;
    private boolean allSelected = false;
    private boolean singleMode = false;

    /**
     * Selected rooms of every floor, keyed by room serial number; insertion order sets the order
     * of getSelectedList.
     */
    private Map<String, RoomBean> selectedRooms = new LinkedHashMap<>();
    /**
     * Only the current floor's selected rooms, rebuilt on each bindFloor; its insertion order sets
     * the order of names in the floor title.
     */
    private Map<String, RoomBean> floorSelectedRooms = new LinkedHashMap<>();

    @Override
    @NonNull
    public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoomViewHolder();
    }

    public RoomSelectAdapter2(Context context) {
        super(context);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the RoomBean stored in onBindView.
            RoomBean data = (RoomBean) v.getTag();
            // In single mode a tap always toggles; otherwise a tap on the only selected room is
            // ignored and the label stays selected, so the last chosen room can't be cleared by
            // tapping it.
            if (singleMode) {
                v.setSelected(!v.isSelected());

            } else {
                if (selectedRooms.size() == 1 && selectedRooms.get(data.getRoomSerialNo()) != null) {
                    v.setSelected(true);
                    return;
                }
                v.setSelected(!v.isSelected());
            }
            // Same null guard as isAllItem, so a missing id is never unboxed.
            if (data.getId() != null && data.getId() == ALL_ITEM_ID) {
                selectAll(v.isSelected());
            } else {
                if (v.isSelected()) {
                    floorSelectedRooms.put(data.getRoomSerialNo(), data);
                    selectedRooms.put(data.getRoomSerialNo(), data);
                } else {
                    floorSelectedRooms.remove(data.getRoomSerialNo());
                    selectedRooms.remove(data.getRoomSerialNo());
                }
                updateAllSelected();
            }
            if (floor != null) {
                // A fully selected floor gets the floor name plus a suffix; otherwise the selected
                // names are joined by 、 in selection order, e.g. rooms A then B give A、B, and none
                // selected gives an empty title.
                if (allSelected) {
                    selectAreaTitles.put(floor.getFloorSerialNo(), floor.getFloorName() + "所有");
                }else {
                    StringBuilder titleStr = new StringBuilder();
                    for (RoomBean bean : floorSelectedRooms.values()) {
                        if (titleStr.length() == 0){
                            titleStr.append(bean.getRoomName());
                        } else {
                            titleStr.append("、");
                            titleStr.append(bean.getRoomName());
                        }
                    }
                    selectAreaTitles.put(floor.getFloorSerialNo(), titleStr.toString());
                }
            }
            // Receivers get the live map, not a copy.
            onSelectionChanged(selectedRooms);
        }
    };

    // 选择变化时回调，由子类重写
    public void onSelectionChanged(Map<String, RoomBean> selectBean) {
    }

    /**
     * The null check keeps a missing id from being unboxed in the comparison below.
     */
    private boolean isAllItem(int position) {
        if (getItem(position).getId() == null) {
            return false;
        }
        return getItem(position).getId() == ALL_ITEM_ID;
    }

    /**
     * getData() includes the generated entry, hence the +1: with 3 rooms the list holds 4 items
     * and the floor is full when 3 are selected. The flag flips and the list redraws only when it
     * disagrees with that count, and only once bindFloor has run.
     */
    private void updateAllSelected() {
        // 位置有一个全选的位置
        if (hasFloor && (allSelected != (getData().size() == floorSelectedRooms.size() + 1))) {
            allSelected = !allSelected;
            notifyDataSetChanged();
        }
    }

    /**
     * Adds or removes every non-generated row of the current list in both maps; rooms of other
     * floors in selectedRooms are left as they are.
     */
    public void selectAll(boolean select) {
        allSelected = select;
        for (int i = 0; i < getData().size(); i++) {
            RoomBean data = getData().get(i);
            if (data.getId() == null || data.getId() != ALL_ITEM_ID) {
                if (select) {
                    selectedRooms.put(data.getRoomSerialNo(), data);
                    floorSelectedRooms.put(data.getRoomSerialNo(), data);
                } else {
                    selectedRooms.remove(data.getRoomSerialNo());
                    floorSelectedRooms.remove(data.getRoomSerialNo());
                }
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<RoomBean> getSelectedList() {
        ArrayList<RoomBean> checkList = new ArrayList<>();
        for (String key : selectedRooms.keySet()) {
            checkList.add(selectedRooms.get(key));
        }
        return checkList;
    }

    /**
     * Fills only selectedRooms; floorSelectedRooms and allSelected are not recomputed until the
     * next bindFloor.
     */
    public void addSelected(List<RoomBean> selected) {
        if (selected == null) return;
        for (RoomBean data : selected) {
            selectedRooms.put(data.getRoomSerialNo(), data);
        }
    }

    /**
     * Replaces the map reference rather than copying it, so later changes are shared with the
     * caller.
     */
    public void setSelectedRooms(Map<String, RoomBean> selected) {
        this.selectedRooms = selected;
    }

    /**
     * Shares the caller's maps, then rebuilds floorSelectedRooms from this floor's rooms that are
     * already in totalSelected.
     */
    public void bindFloor(FloorBean data, Map<String, RoomBean> totalSelected, Map<String, String> selectAreaTitle) {
        floor = data;
        hasFloor = true;
        selectAreaTitles = selectAreaTitle;
        selectedRooms = totalSelected;
        floorSelectedRooms.clear();
        for (RoomBean bean : data.getRooms()) {
            if (selectedRooms.containsKey(bean.getRoomSerialNo())) {
                floorSelectedRooms.put(bean.getRoomSerialNo(), bean);
            }
        }
        // Compared before the generated entry is added, so only rooms count: 3 rooms with 2
        // selected give false, and a floor with no rooms gives true.
        allSelected = data.getRooms().size() == floorSelectedRooms.size();
        // Built fresh on each bind and placed first, so after bindFloor position 0 is the
        // select-all label.
        RoomBean roomBean = new RoomBean();
        roomBean.setRoomName("所有");
        roomBean.setId(ALL_ITEM_ID);

        List<RoomBean> list = new ArrayList<>();
        list.add(roomBean);
        list.addAll(data.getRooms());

        setData(list);
    }

    /**
     * After bindFloor this clears the caller's own map of selected rooms.
     */
    public void clearSelected() {
        selectedRooms.clear();
    }

    public void setSingleMode(boolean value) {
        singleMode = value;
    }

    public final class RoomViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView labelText;

        private RoomViewHolder() {
            super(R.layout.room_label_item);
            labelText = findViewById(R.id.tv_room);
            labelText.setOnClickListener(clickListener);
        }

        /**
         * The generated entry shows allSelected; room entries show whether selectedRooms holds
         * their serial number.
         */
        @Override
        public void onBindView(int position) {
            labelText.setText(getItem(position).getRoomName());
            labelText.setTag(getItem(position));
            if (isAllItem(position)) {
                labelText.setSelected(allSelected);
            } else {
                labelText.setSelected(selectedRooms.containsKey(getItem(position).getRoomSerialNo()));
            }
        }
    }


}
