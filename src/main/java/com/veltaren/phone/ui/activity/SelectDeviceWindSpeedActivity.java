/*
 * Lets the user pick a fan-speed value for an air-conditioner or fresh-air device and stores it as
 * a device condition on the linkage being edited. initView chooses the config class by device type
 * and fills the list with its wind-speed options. initData reads the intent extras and, when the
 * condition serial number matches a condition in the linkage from EditLinkageHolder, switches to
 * editing that condition and preselects its stored speed. onRightClick writes the chosen speed
 * into that condition, or into a new one appended to the linkage, then opens EditLinkageActivity
 * and closes this screen.
 */
package com.veltaren.phone.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.ControlDataAirConditionerBean;
import com.veltaren.api.entity.ControlDataFreshAirBean;
import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import app.db.manager.DeviceDbManager;
import app.device.text.DeviceCategory;
import app.scene.support.EditLinkageHolder;
import app.ui.adapter.DeviceModeAdapter;
import device.storage.DeviceConfigLoader;
import com.hjq.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class SelectDeviceWindSpeedActivity extends AppActivity {
    private TextView conditionView;
    private RecyclerView recyclerView;
    private DeviceModeAdapter adapter;
    private String conditionSerialNo; //操作关联条件，非空代表编辑关联中的设备条件
    private String deviceSerialNo;
    private String areaCoding, areaName;
    private String deviceName;
    private String deviceImage;
    /**
     * Linkage from EditLinkageHolder; when the holder has none, onRightClick creates one and
     * registers it there.
     */
    private LinkageBean linkageBean;
    /**
     * Condition being edited; stays null for a new condition until onRightClick creates it.
     */
    private LinkageBean.LinkageCondition linkageCondition;

    /**
     * Chosen wind-speed value; starts at 0, may be set from the stored condition or a list click,
     * and is finally taken from the adapter's selection on save.
     */
    private int selectedValue;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_device_mode;
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.Linkage_Device_WindSpeed));
        String type = getString("type");
        String deviceType = getString("device_type");
        List<DeviceModeValue> deviceModeValues = new ArrayList<>();
        // Air-conditioner and fresh-air devices read their speeds from different config classes;
        // any other type keeps the empty list.
        if (DeviceCategory.AIRCONDITIONER.stringType.equals(type)) {
            ControlDataAirConditionerBean controlDataAirConditionerBean = DeviceConfigLoader.loadDeviceConfig(getContext(), deviceType, ControlDataAirConditionerBean.class);
            deviceModeValues = controlDataAirConditionerBean.getControlData().getWindspeed();
        } else if (DeviceCategory.FRESHAIR.stringType.equals(type)) {
            ControlDataFreshAirBean controlDataFreshAirBean = DeviceConfigLoader.loadDeviceConfig(getContext(), deviceType, ControlDataFreshAirBean.class);
            deviceModeValues = controlDataFreshAirBean.getControlData().getWindspeed();
        }

        conditionView = findViewById(R.id.tv_condition);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceModeAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setData(deviceModeValues);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                DeviceModeValue deviceModeValue = adapter.getData().get(position);
                selectedValue = deviceModeValue.getValue();
                // The option name doubles as a string resource name, looked up at runtime in this
                // package to build the summary text.
                int stringId = getResources().getIdentifier(deviceModeValue.getName(), "string", getContext().getPackageName());
                conditionView.setText(getString(R.string.effective_when_time_holder, getString(stringId)));
            }
        });

    }

    @Override
    public void initData() {
        // The extras give the device and area for a new condition; editing an existing condition
        // replaces them with its stored values.
        conditionSerialNo = getString("serial_no");
        deviceSerialNo = getString("device_serial_no");
        areaCoding = getString("room_serial_no");
        areaName = getString("floor_room_name");
        deviceName = getString("device_name");
        deviceImage = getString("device_image");
        linkageBean = EditLinkageHolder.getEditLinkage();
        if (linkageBean != null) {
            List<LinkageBean.LinkageCondition> linkageConditionCacheList = linkageBean.getLinkageConditions();
            // An empty serial number or an empty or missing condition list skips the search, so
            // the screen works as for a new condition.
            if (linkageConditionCacheList != null && linkageConditionCacheList.size() > 0 && !TextUtils.isEmpty(conditionSerialNo)) {
                for (LinkageBean.LinkageCondition linkageConditionCache : linkageConditionCacheList) {
                    if (linkageConditionCache.getConditionSerialNo().equals(conditionSerialNo)) {
                        linkageCondition = linkageConditionCache;
                        deviceSerialNo = linkageCondition.getDeviceSerialNo();
                        // The name shown as the briefing is reloaded from the local device
                        // database by the condition's device serial number.
                        deviceName = DeviceDbManager.getInstance(this).getDeviceOrNull(deviceSerialNo).getName();
                        areaName = linkageCondition.getAreaName();
                        areaCoding = linkageCondition.getAreaCoding();
                        String stateName = linkageCondition.getStateName();
                        // Only a condition stored under the wind-speed state name supplies a
                        // starting value; a value that fails to parse is ignored and selectedValue
                        // is left unchanged.
                        if ("windspeed".equals(stateName)) {
                            try {
                                selectedValue = Integer.valueOf(linkageCondition.getStateValue());
                            } catch (Exception ignored) {
                            }
                        }
                        break;
                    }
                }
            }
        }
        // Relies on the adapter and conditionView set up in initView.
        refreshSelectedMode();
    }

    private void refreshSelectedMode() {
        // The adapter returns the option it selected for this value, or null when none matches, in
        // which case the summary text is left untouched.
        DeviceModeValue deviceModeValue = adapter.selectByValue(selectedValue);
        if (deviceModeValue != null) {
            int stringId = getResources().getIdentifier(deviceModeValue.getName(), "string", getContext().getPackageName());
            conditionView.setText(getString(R.string.effective_when_time_holder, getString(stringId)));
        }
    }

    //右侧保存关联条件
    @Override
    public void onRightClick(View view) {
        if (adapter.getSelection() == null) {
            toast(R.string.please_select_specific_mode);
            return;
        }
        // Saving reads the adapter's current selection, so the value stored is whatever the
        // adapter holds as selected.
        selectedValue = adapter.getSelection().getValue();
        //关联条件为空，代表新增，否则为编辑，加在已有的临时关联list
        if (linkageCondition == null) {
            if (linkageBean == null) {
                linkageBean = new LinkageBean();
                // A new linkage is registered with EditLinkageHolder before any condition is
                // added.
                EditLinkageHolder.saveEditLinkage(linkageBean);
            }
            List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();
            if (linkageConditions == null) {
                linkageConditions = new ArrayList<>();
            }
            // Setting the list back every time attaches a newly created list to the bean.
            linkageBean.setLinkageConditions(linkageConditions);
            linkageCondition = new LinkageBean.LinkageCondition();
            linkageCondition.setConditionSerialNo(UUID.randomUUID().toString());
            linkageCondition.setConditionType(8);
            linkageConditions.add(linkageCondition);
            // Sort is the one-based index after appending: a list holding one condition gives the
            // new one index 1 and sort 2.
            linkageCondition.setSort(linkageConditions.indexOf(linkageCondition) + 1);
        }
        linkageCondition.setAreaType(1);
        linkageCondition.setDeviceSerialNo(deviceSerialNo);
        linkageCondition.setAreaName(areaName);
        linkageCondition.setAreaCoding(areaCoding);
        // Both ends get the same speed, so a choice of 2 is stored as begin 2 and end 2.
        linkageCondition.setBeginValue(selectedValue);
        linkageCondition.setEndValue(selectedValue);
        linkageCondition.setLogicType(2);
        linkageCondition.setImageUrl(deviceImage);
        linkageCondition.setBriefing(deviceName);
        // State name and textual value are what initData checks and parses when this condition is
        // edited again.
        linkageCondition.setStateName("windspeed");
        linkageCondition.setStateValue(selectedValue + "");
        // This screen finishes once the linkage editor is started, so it is not left on the back
        // stack.
        startActivity(EditLinkageActivity.class);
        finish();
    }
}
