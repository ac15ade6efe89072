/*
 * Lets the user pick an exhaust fan speed as a linkage condition and writes it into the linkage
 * that EditLinkageHolder returns. initView loads the speed options for the "device_type" extra
 * from the device config. initData reads the intent extras; when "serial_no" matches an existing
 * condition, it takes the device, area and stored speed from that condition and preselects the
 * speed. Saving fills that condition, or a newly appended one, under the state name
 * "exhaustspeed", then opens EditLinkageActivity and closes this page. modeValue is shared across
 * these steps: a tap, the loaded condition and the final selection each write it.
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
import device.storage.DeviceConfigLoader;
import app.db.manager.DeviceDbManager;
import com.hjq.base.BaseAdapter;
import com.veltaren.api.entity.ControlDataFreshAirBean;
import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 新风设备风速选择页面
 */
public final class SelectDeviceExhaustWindSpeedActivity extends AppActivity {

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
     * Speed value passed to adapter.selectByValue when preselecting. It stays 0 unless a tap or a
     * stored condition sets it.
     */
    private int modeValue; //模式值

    private LinkageBean linkageBean;

    /**
     * Condition being edited, either found by serial number in initData or created in
     * onRightClick. Null means the save creates a new condition.
     */
    private LinkageBean.LinkageCondition linkageCondition; //编辑哪个条件序列号

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_device_mode;
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.Linkage_Device_ExhaustwindSpeed));

        String device_type =getString("device_type");
        ControlDataFreshAirBean deviceInfo = DeviceConfigLoader.loadDeviceConfig(getContext(), device_type, ControlDataFreshAirBean.class);


        conditionView = findViewById(R.id.tv_condition);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceModeAdapter(getContext());



        recyclerView.setAdapter(adapter);

        // The options must be set before initData runs refreshConditionText, which selects among
        // them.
        adapter.setData(deviceInfo.getControlData().getExhaustspeed());


        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position) {

                DeviceModeValue mode = adapter.getData().get(position);
                modeValue = mode.getValue();
                Resources resources = getResources();
                String name = mode.getName();
                // Each option's name must be the name of a string resource in this package,
                // because the label is looked up by name at runtime.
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
            // the extras read above describe a new condition.
            if (conditions != null
                    && conditions.size() > 0
                    && !TextUtils.isEmpty(serialNo)) {

                for (LinkageBean.LinkageCondition condition : conditions) {

                    if (condition.getConditionSerialNo().equals(serialNo)) {

                        linkageCondition = condition;

                        // A matching condition's stored device and area override the extras. The
                        // device name is fetched from the database by serial number, so that
                        // device must be present.
                        deviceSerialNo = linkageCondition.getDeviceSerialNo();
                        deviceName = DeviceDbManager.getInstance(this).getDeviceOrNull(deviceSerialNo).getName();
                        areaName = linkageCondition.getAreaName();
                        areaCoding = linkageCondition.getAreaCoding();

                        //值的处理
                        //如果是风速选择就会使用风速值
                        if ("exhaustspeed".equals(linkageCondition.getStateName())) {
                            try {
                                // The stored value is used only under the state name
                                // "exhaustspeed". A non-numeric value leaves modeValue as it was.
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
        DeviceModeValue modeValue = adapter.selectByValue(this.modeValue);
        if (modeValue != null) {
            Resources resources = getResources();
            int strId = resources.getIdentifier(modeValue.getName(), "string", getContext().getPackageName());
            conditionView.setText(getString(R.string.effective_when_time_holder, getString(strId)));
        }
    }

    @Override
    public void onRightClick(View v) {

        // The saved value comes from the adapter's current selection. A missing selection stops
        // here with a toast and nothing is written.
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
        // same speed, and the state value is its decimal text, so speed 2 gives "2".
        linkageCondition.setAreaType(1);
        linkageCondition.setDeviceSerialNo(deviceSerialNo);
        linkageCondition.setAreaName(areaName);
        linkageCondition.setAreaCoding(areaCoding);
        linkageCondition.setBeginValue(modeValue);
        linkageCondition.setEndValue(modeValue);

        linkageCondition.setLogicType(2);
        linkageCondition.setImageUrl(deviceImage);
        linkageCondition.setBriefing(deviceName);
        linkageCondition.setStateName("exhaustspeed");
        linkageCondition.setStateValue("" + modeValue);

        // Returns to the linkage editor and closes this page, so back does not reopen the picker.
        startActivity(EditLinkageActivity.class);
        finish();
    }
}
