/*
 * Lists rooms, each with a checkbox, and supports single or multiple selection. The selection is a
 * map keyed by room serial number, in insertion order. One shared click listener updates the map
 * and reports changes through onSelectionChanged, an empty hook that subclasses can override.
 * Single selection never lets the chosen room be unchecked. Multiple selection refuses to drop the
 * last room unless allowNoneSelected is set.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.RoomBean;
import com.veltaren.phone.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.veltaren.phone.base.BaseListAdapter;

public class RoomSelectAdapter extends BaseListAdapter<RoomBean> {
    private boolean allowNoneSelected = false;

    private boolean singleSelect = false;

    private Map<String, RoomBean> selectedRooms = new LinkedHashMap<>();

    /**
     * The checkbox has already flipped itself when this runs, so isChecked gives the new state.
     */
    private View.OnClickListener clickListener = v -> {
        RoomBean roomBean = (RoomBean) v.getTag();
        if (singleSelect) {
            // In single selection, tapping a new room replaces the whole selection. Tapping the
            // checked room re-ticks it, with no change and no callback.
            if (((CheckBox) v).isChecked()) {
                selectedRooms.clear();
                selectedRooms.put(roomBean.getRoomSerialNo(), roomBean);
                onSelectionChanged(selectedRooms);
            } else {
                ((CheckBox) v).setChecked(true);
            }
        } else {
            if (((CheckBox) v).isChecked()) {
                selectedRooms.put(roomBean.getRoomSerialNo(), roomBean);
                onSelectionChanged(selectedRooms);
            } else {
                selectedRooms.remove(roomBean.getRoomSerialNo());
                // Example: with only room A selected, unchecking A removes it, finds the map empty
                // and puts A back without calling onSelectionChanged.
                if (!allowNoneSelected) {
                    if (selectedRooms.isEmpty()) {
                        selectedRooms.put(roomBean.getRoomSerialNo(), roomBean);
                    } else {
                        onSelectionChanged(selectedRooms);
                    }
                } else {
                    onSelectionChanged(selectedRooms);
                }
            }
        }
    };

    public RoomSelectAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RoomSelectAdapter.RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoomViewHolder();
    }

    public ArrayList<RoomBean> getSelectedRooms() {
        ArrayList<RoomBean> checkList = new ArrayList<>();
        for (String key : selectedRooms.keySet()) {
            checkList.add(selectedRooms.get(key));
        }
        return checkList;
    }

    /**
     * Merges into the current selection without refreshing the rows.
     */
    public void addSelectedRooms(List<RoomBean> selectedRooms) {
        if (selectedRooms != null) {
            for (RoomBean data : selectedRooms) {
                this.selectedRooms.put(data.getRoomSerialNo(), data);
            }
        }
    }

    /**
     * The adapter keeps the given map itself, so later clicks change the caller's map.
     */
    public void setSelectedRooms(Map<String, RoomBean> selectedRooms) {
        this.selectedRooms = selectedRooms;
    }

    /**
     * Does not refresh the rows or call onSelectionChanged.
     */
    public void clearSelectedRooms() {
        selectedRooms.clear();
    }

    public void setAllowNoneSelected(boolean allowNoneSelected) {
        this.allowNoneSelected = allowNoneSelected;
    }

    public void onSelectionChanged(Map<String, RoomBean> selectedRooms) {

    }

    public boolean isAllowNoneSelected() {
        return allowNoneSelected;
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public final class RoomViewHolder extends ViewHolder {
        private TextView roomNameView;
        private CheckBox checkBox;

        private RoomViewHolder() {
            super(R.layout.select_room_item);
            roomNameView = findViewById(R.id.room_name);
            checkBox = findViewById(com.hjq.bar.R.id.checkbox);
        }

        @Override
        public void onBindView(int position) {
            RoomBean roomBean = getItem(position);
            // The tag lets the shared click listener know which room a checkbox belongs to.
            checkBox.setTag(getItem(position));
            checkBox.setOnClickListener(clickListener);
            roomNameView.setText(roomBean.getRoomName());
            int deviceCount = roomBean.getDeviceSize();
            int sceneCount = roomBean.getSceneSize();
            // Example: 2 scenes and 3 devices give the scene text, a full-width comma, then the
            // device text. If both counts are zero the text stays empty.
            String countInfo = "";
            if (sceneCount > 0) {
                countInfo = getString(R.string.scene_count_holder, sceneCount);
            }
            if (deviceCount > 0) {
                if (TextUtils.isEmpty(countInfo)) {
                    countInfo = getString(R.string.device_count_holder, deviceCount);
                } else {
                    countInfo += "，" + getString(R.string.device_count_holder, deviceCount);
                }
            }
            checkBox.setText(countInfo);

            // Each bind sets the checked state from the map, so recycled checkboxes are reset.
            if (selectedRooms.get(roomBean.getRoomSerialNo()) == null) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        }
    }
}
