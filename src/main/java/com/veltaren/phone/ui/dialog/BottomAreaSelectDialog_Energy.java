/*
 * Lets the user pick rooms for an energy view, either all areas or a subset of rooms grouped by
 * floor. Two maps keep the in-progress choice apart from the last saved one. beforeShow copies
 * confirmedRooms into pendingRooms and restores the all-areas flag. Save copies them back and
 * reports through onAreaSelected. Closing without save discards changes, because the next
 * beforeShow rebuilds the pending choice from the confirmed one. Choosing every room collapses
 * into the all-areas state with an empty room selection.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.phone.R;
import com.lxj.xpopup.core.BottomPopupView;

import app.db.manager.RoomDBManager;
import app.ui.adapter.FloorRoomAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BottomAreaSelectDialog_Energy extends BottomPopupView implements View.OnClickListener {
    private RecyclerView roomList;
    private FloorRoomAdapter areaAdapter;
    private AppCompatTextView allAreaText;
    private ImageView icon;
    /**
     * Total rooms in the database, read in setFloors; used to detect that every room was picked.
     */
    private int areaCount;
    private List<FloorBean> floors;
    /**
     * Working selection handed to the adapter while the sheet is open.
     */
    private Map<String, RoomBean> pendingRooms;
    /**
     * Selection as of the last save; together with allSelected it is what reopening restores.
     */
    private Map<String, RoomBean> confirmedRooms;
    /**
     * All areas is the starting state until a save records otherwise.
     */
    private boolean allSelected = true;

    public BottomAreaSelectDialog_Energy(@NonNull Context context) {
        super(context);
        pendingRooms = new LinkedHashMap<>();
        confirmedRooms = new LinkedHashMap<>();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.bottom_select_area;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        allAreaText = findViewById(R.id.all_area);
        roomList = findViewById(R.id.floor_room_list);
        roomList.setLayoutManager(new LinearLayoutManager(getContext()));
        areaAdapter = new FloorRoomAdapter(getContext()) {
            @Override
            public void onRoomsChosen(Map<String, RoomBean> selectRooms) {
                // All-areas is lit when nothing or everything is chosen. With 5 rooms, picking the
                // fifth gives size 5, which clears the room selection so all-areas stands alone.
                allAreaText.setSelected(selectRooms.isEmpty() ||
                        selectRooms.size() == areaCount);
                if (selectRooms.size() == areaCount) {
                    areaAdapter.clearSelection();
                }
            }
        };
        areaAdapter.setSelectable(true);
        roomList.setAdapter(areaAdapter);

        areaAdapter.setData(floors);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.all_area).setOnClickListener(this);
    }

    public BottomAreaSelectDialog_Energy setFloors(List<FloorBean> _floors) {
        // The room count comes from the database, not from the floors passed in.
        areaCount = RoomDBManager.getInstance(getContext()).getRooms().size();
        this.floors = _floors;
        // Before onCreate the floors are only stored; onCreate hands them to the adapter.
        if (areaAdapter != null) {
            areaAdapter.setData(_floors);
        }
        return this;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void beforeShow() {
        super.beforeShow();
        // Runs before each showing, so reopening after a close drops unsaved picks.
        restorePendingSelection();
    }

    /**
     * Needs the adapter and all-areas view bound in onCreate.
     */
    private void restorePendingSelection() {
        pendingRooms.clear();
        pendingRooms.putAll(confirmedRooms);
        areaAdapter.setSelectedRooms(pendingRooms);
        allAreaText.setSelected(allSelected);
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public int getPopupHeight() {
        // Fixed height taken from the dp_600 dimension resource.
        return getResources().getDimensionPixelOffset(R.dimen.dp_600);
    }


    /**
     * Does nothing here; a subclass can override it to receive the saved result: isall true with
     * null rooms, or false with the confirmed map.
     */
    public void onAreaSelected(boolean isall, Map<String, RoomBean> rooms) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.save) {
            confirmedRooms.clear();
            confirmedRooms.putAll(pendingRooms);
            // The all-areas state is read from the view, so it reflects the last tap or the
            // adapter callback.
            allSelected = allAreaText.isSelected();
            if (allSelected) {
                onAreaSelected(true, null);
            } else {
                onAreaSelected(false, confirmedRooms);
            }
            dismiss();
        } else if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.all_area) {
            allAreaText.setSelected(true);
            areaAdapter.clearSelection();
        } else if (id == R.id.reset) {
            allAreaText.setSelected(true);
            areaAdapter.clearSelection();
        }
    }

    /**
     * Reads the adapter's current selection rather than confirmedRooms.
     */
    public Map<String, String> getSelectAreaTitle() {
        return areaAdapter.getSelectedRoomNames();
    }
}
