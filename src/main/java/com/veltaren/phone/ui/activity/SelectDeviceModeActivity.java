/*
 * Lets the user pick an operating mode for an air conditioner, fresh air or floor heating device
 * as a linkage condition, and writes it into the linkage that EditLinkageHolder returns. initView
 * uses the "type" extra to choose the config class and loads that device's mode list, keyed by
 * "device_type". initData reads the extras; when "serial_no" matches an existing condition, it
 * takes the device, area and stored mode from it and preselects that mode. Saving fills the found
 * or a newly appended condition with state name "mode", then opens EditLinkageActivity and closes
 * this page. modeValue is written by a tap, by the loaded condition and by the final selection.
 */
package com.veltaren.phone.ui.activity;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.scene.support.EditLinkageHolder;
import app.ui.adapter.DeviceModeAdapter;
import app.device.text.DeviceCategory;
import device.storage.DeviceConfigLoader;
import app.db.manager.DeviceDbManager;
import com.hjq.base.BaseAdapter;
import com.veltaren.api.entity.ControlDataAirConditionerBean;
import com.veltaren.api.entity.ControlDataFloorHeatingBean;
import com.veltaren.api.entity.ControlDataFreshAirBean;
import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 新风等设备模式选择页面
 */
public final class SelectDeviceModeActivity extends AppActivity {

    private TextView conditionView;
    private RecyclerView recyclerView;

    private DeviceModeAdapter adapter;

    private String serialNo; //条件序列号
    private String deviceSerialNo; //设备号
    private String areaCoding; //区域号
    private String areaName; //楼层房间名称
    private String deviceName;//设备名称
    private String deviceImage; //设备图片


    /**
     * Linkage being edited, taken from EditLinkageHolder. If it is null, onRightClick creates one
     * and saves it to the holder.
     */
    private LinkageBean linkageBean;

    /**
     * Mode value passed to adapter.selectByValue when preselecting. It stays 0 unless a tap or a
     * stored condition sets it.
     */
    private int modeValue; //模式值

    /**
     * Condition being edited, found by serial number in initData or created in onRightClick. Null
     * means the save creates a new condition.
     */
    private LinkageBean.LinkageCondition linkageCondition; //编辑哪个条件序列号

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_device_mode;
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.Linkage_Device_Mode));

        String type = getString("type");
        String device_type =getString("device_type");
        List<DeviceModeValue> modeValues = new ArrayList<>();

        // Each category has its own config class but the same getControlData().getMode() shape. A
        // "type" that matches none of the three leaves the empty list, so no modes are offered.
        if (DeviceCategory.AIRCONDITIONER.stringType.equals(type)) {
            ControlDataAirConditionerBean deviceInfo = DeviceConfigLoader.loadDeviceConfig(getContext(), device_type, ControlDataAirConditionerBean.class);
            modeValues = deviceInfo.getControlData().getMode();
        }else if (DeviceCategory.FRESHAIR.stringType.equals(type)) {
            ControlDataFreshAirBean deviceInfo = DeviceConfigLoader.loadDeviceConfig(getContext(), device_type, ControlDataFreshAirBean.class);
            modeValues = deviceInfo.getControlData().getMode();
        } else if (DeviceCategory.FLOORHEATING.stringType.equals(type)){
            ControlDataFloorHeatingBean deviceInfo = DeviceConfigLoader.loadDeviceConfig(getContext(), device_type, ControlDataFloorHeatingBean.class);
            modeValues = deviceInfo.getControlData().getMode();
        }

        conditionView = findViewById(R.id.tv_condition);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceModeAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // The list must be set before initData runs refreshConditionText, which selects among
        // these values.
        adapter.setData(modeValues);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position) {

                DeviceModeValue mode = adapter.getData().get(position);
                modeValue = mode.getValue();
                Resources resources = getResources();
                String name = mode.getName();
                // The mode's name must be the name of a string resource in this package, because
                // its label is resolved by name at runtime.
                int strId = resources.getIdentifier(name, "string", getContext().getPackageName());
                conditionView.setText(getString(R.string.effective_when_time_holder, getString(strId)));
            }
        });


    }

    @Override
    public void initData() {

        //序列号
        serialNo = getString("serial_no");
        deviceSerialNo = getString("device_serial_no");
        areaCoding = getString("room_serial_no");
        areaName = getString("floor_room_name");
        deviceName = getString("device_name");
        deviceImage = getString("device_image");

        // Edits below change the object the holder returns, which is how EditLinkageActivity
        // receives the condition.
        linkageBean = EditLinkageHolder.getEditLinkage();

        if (linkageBean != null) {

            List<LinkageBean.LinkageCondition> conditions = linkageBean.getLinkageConditions();
            // A search happens only for a non-empty serial_no and existing conditions. Otherwise
            // the extras describe a new condition.
            if (conditions != null
                    && conditions.size() > 0
                    && !TextUtils.isEmpty(serialNo)) {

                for (LinkageBean.LinkageCondition condition : conditions) {

                    if (condition.getConditionSerialNo().equals(serialNo)) {

                        linkageCondition = condition;

                        // A matching condition's stored device and area override the extras. The
                        // device name is read from the database, so that device must exist there.
                        deviceSerialNo = linkageCondition.getDeviceSerialNo();
                        deviceName = DeviceDbManager.getInstance(this).getDeviceOrNull(deviceSerialNo).getName();
                        areaName = linkageCondition.getAreaName();
                        areaCoding = linkageCondition.getAreaCoding();

                        //值的处理
                        //如果是模式选择就会使用模式值
                        if ("mode".equals(linkageCondition.getStateName())) {
                            try {
                                // The stored value is used only under the state name "mode". A
                                // non-numeric value leaves modeValue as it was.
                                modeValue = Integer.valueOf(linkageCondition.getStateValue());
                            } catch (Exception e) {

                            }
                        }

                        break;
                    }
                }
            }
        }

        refreshConditionText();
    }

    private void refreshConditionText() {
        // Selects the list entry whose value equals modeValue and, when one is found, shows its
        // label in the condition line.
        DeviceModeValue modeValue = adapter.selectByValue(this.modeValue);
        if (modeValue != null) {
            Resources resources = getResources();
            int strId = resources.getIdentifier(modeValue.getName(), "string", getContext().getPackageName());
            conditionView.setText(getString(R.string.effective_when_time_holder, getString(strId)));
        }
    }

    @Override
    public void onRightClick(View v) {

        // The saved value comes from the adapter's selection rather than the last tap. Without a
        // selection a toast is shown and nothing is written.
        DeviceModeValue selection = adapter.getSelection();
        if (selection == null) {
            toast(R.string.please_select_specific_mode);
            return;
        }
        modeValue = selection.getValue();

        //给条件赋值
        if (linkageCondition == null) {

            if(linkageBean == null){
                linkageBean = new LinkageBean();

                EditLinkageHolder.saveEditLinkage(linkageBean);
            }

            List<LinkageBean.LinkageCondition> conditions = linkageBean.getLinkageConditions();
            if(conditions == null){
                conditions = new ArrayList<>();
            }
            linkageBean.setLinkageConditions(conditions);

            linkageCondition = new LinkageBean.LinkageCondition();
            linkageCondition.setConditionSerialNo(UUID.randomUUID().toString());
            linkageCondition.setConditionType(8);

            conditions.add(linkageCondition);

            int indexNumber = conditions.indexOf(linkageCondition);

            linkageCondition.setSort(indexNumber + 1);
        }

        // These fields are written for both new and edited conditions. Begin and end value are the
        // same mode, and the state value is its decimal text, so mode 1 gives "1".
        linkageCondition.setAreaType(1);
        linkageCondition.setDeviceSerialNo(deviceSerialNo);
        linkageCondition.setAreaName(areaName);
        linkageCondition.setAreaCoding(areaCoding);
        linkageCondition.setBeginValue(modeValue);
        linkageCondition.setEndValue(modeValue);

        linkageCondition.setLogicType(2);
        linkageCondition.setImageUrl(deviceImage);
        linkageCondition.setBriefing(deviceName);
        linkageCondition.setStateName("mode"); //模式
        linkageCondition.setStateValue("" + modeValue);

        // Returns to the linkage editor and closes this page.
        startActivity(EditLinkageActivity.class);
        finish();
    }
}
