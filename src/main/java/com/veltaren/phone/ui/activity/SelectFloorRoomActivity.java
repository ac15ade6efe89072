/*
 * Lets the user pick a room from a list grouped by floor and returns it to the caller. initData
 * loads the floors with their rooms from the database and preselects at most one room.
 * onRightClick returns the first checked room's serial number, name and floor serial number.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import app.db.manager.FloorDBManager;
import app.db.manager.RoomDBManager;
import app.ui.adapter.RoomAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFloorRoomActivity extends AppActivity {
    private RecyclerView recyclerView;
    private RoomAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_floor_room;
    }

    @Override
    public void initView() {
        // An optional title extra replaces the screen's default title.
        String title = getString("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RoomAdapter(getContext(),false,true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        List<FloorBean> floorBeans = FloorDBManager.getInstance(getContext()).getFloorsWithRoomSizes();
        adapter.setData(floorBeans);
        String roomSerialNo = getString("roomSerialNo");
        int linkType = getInt("linkType");
        // With this fixed serial constant or a linkType of 2, the first room of the first floor is
        // preselected instead of looking up roomSerialNo.
        if ("00000000-0000-0000-0000-000000000000".equals(roomSerialNo) || linkType == 2) {
            Map<String, RoomBean> map = new HashMap<>();
            // If there are no floors, or the first floor has no rooms, nothing is preselected.
            if (floorBeans != null && floorBeans.size() > 0) {
                List<RoomBean> roomBeans = floorBeans.get(0).getRooms();
                if (roomBeans != null && roomBeans.size() > 0) {
                    map.put(roomBeans.get(0).getRoomSerialNo(), roomBeans.get(0));
                    adapter.setRooms(map);
                }
            }

        } else {
            // Otherwise the given room is looked up; an empty serial number, or one not found in
            // the database, leaves nothing preselected.
            if (!TextUtils.isEmpty(roomSerialNo)) {
                RoomBean roomBean = RoomDBManager.getInstance(getContext()).findRoom(roomSerialNo);
                if (roomBean != null) {
                    Map<String, RoomBean> map = new HashMap<>();
                    map.put(roomBean.getRoomSerialNo(), roomBean);
                    adapter.setRooms(map);
                }
            }
        }
    }

    @Override
    public void onRightClick(View view) {
        // Saving requires at least one checked room; otherwise a hint is shown and the screen
        // stays open.
        if (adapter.getCheckedRooms() == null || adapter.getCheckedRooms().size() == 0) {
            toast(R.string.please_select_room_hint);
            return;
        }
        Intent intent = new Intent();
        // The first checked room is returned; single select keeps at most one.
        intent.putExtra("serialNo", adapter.getCheckedRooms().get(0).getRoomSerialNo());
        intent.putExtra("roomSerialNo", adapter.getCheckedRooms().get(0).getRoomSerialNo());
        intent.putExtra("roomName", adapter.getCheckedRooms().get(0).getRoomName());
        intent.putExtra("floorSerialNo", adapter.getCheckedRooms().get(0).getFloorSerialNo());
        setResult(RESULT_OK, intent);
        finish();
    }
}
