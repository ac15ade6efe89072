/*
 * Lets the user pick one device from those in a given room that match an environment type, and
 * hands the pick back to the calling screen. initView reads the room serial, environment type and
 * current device serial by key, loads the matching devices from the device database into the
 * adapter and marks the current one as selected. onRightClick reads the adapter's selection and
 * returns it as the activity result.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import app.db.manager.DeviceDbManager;
import app.db.manager.RoomDBManager;
import app.ui.adapter.DeviceSelectAdapter2;

import java.util.List;

public final class DataSourceDeviceActivity extends AppActivity {

    private RecyclerView recyclerView;
    private DeviceSelectAdapter2 adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_data_source_device;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new DeviceSelectAdapter2(getContext());

        // These three keys are read back the same way they are written in the result below, so a
        // caller can feed a previous result straight in.
        String deviceSerialNo = getString("device_serial_no");
        String roomSerialNo = getString("room_serial_no");
        int environmentType = getInt("environment_type");

        List<DeviceBean> devices = DeviceDbManager
                .getInstance(getContext()).
                queryRoomDevicesByEnvironment(roomSerialNo, environmentType);
        adapter.setData(devices);
        // The selection is applied only after setData, so the serial is matched against the
        // devices just loaded.
        adapter.selectBySerialNo(deviceSerialNo);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRightClick(View v) {
        DeviceBean device = adapter.getSelectedDevice();
        // With nothing selected the tap is ignored and the screen stays open, so the caller never
        // gets an empty result from here.
        if (device == null) {
            return;
        }

        // Return the chosen device and its room to the caller
        Intent intent = new Intent();
        intent.putExtra("floor_room_name", RoomDBManager.getInstance(this).getRoomDisplayName(device.getRoomSerialNo()));
        intent.putExtra("room_serial_no", device.getRoomSerialNo());
        intent.putExtra("device_name", device.getName());
        intent.putExtra("device_serial_no", device.getDeviceSerialNo());
        // RESULT_OK followed by finish delivers these extras to the caller's result callback.
        setResult(RESULT_OK, intent);
        finish();
    }
}
