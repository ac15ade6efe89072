/*
 * Shows the trigger types of one device, which is read from the database by the "device_serial_no"
 * extra. On a tap it passes the trigger's key, the device and this page's own "serial_no" extra to
 * DeviceStatusFormatter.startAttributeSettingActivity. All loading happens in initView, and
 * initData does nothing.
 */
package com.veltaren.phone.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.ui.adapter.DeviceTriggerAdapter;
import app.device.text.DeviceStatusFormatter;
import app.db.manager.DeviceDbManager;
import com.hjq.base.BaseAdapter;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceTriggerType;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

/**
 * 选择设备状态界面
 */
public final class SelectDeviceStatusActivity extends AppActivity {


    private RecyclerView recyclerView;

    private DeviceTriggerAdapter adapter;

    private DeviceBean device;

    private String deviceSerialNo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_device_status;
    }

    @Override
    public void initView() {

        deviceSerialNo = getString("device_serial_no");
        // The device must be in the database, because its name and trigger data are read right
        // away.
        device = DeviceDbManager.getInstance(this).getDeviceOrNull(deviceSerialNo);

        setTitle(device.getName());

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceTriggerAdapter(getContext());
        recyclerView.setAdapter(adapter);

        adapter.setData(device.getTriggerData());

        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position) {

                DeviceTriggerType triggerType =
                        adapter.getData().get(position);

                // The "serial_no" extra is forwarded unchanged from this activity's own intent.
                String serialNo = getString("serial_no");

                DeviceStatusFormatter.startAttributeSettingActivity(getContext(),
                        triggerType.getKey(),
                        device,
                        serialNo);
            }
        });
    }

    @Override
    public void initData() {

    }


}
