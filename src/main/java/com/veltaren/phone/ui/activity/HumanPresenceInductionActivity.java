/*
 * Follows the same flow as the human body screen, but for a presence sensor: it edits or adds a
 * linkage condition of type 10 in the shared linkage held by EditLinkageHolder. initData takes
 * room, device and state from the intent extras, overrides them with a matching existing
 * condition, and then updateView shows them. The device picker may replace room and device, and
 * the right title button writes the condition and opens EditLinkageActivity. There is no
 * sensitivity hint here.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.base.BaseActivity;
import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;

import app.db.manager.DeviceDbManager;
import app.scene.support.EditLinkageHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 场景人体存在感应条件触发
 */
public final class HumanPresenceInductionActivity extends AppActivity {
    /**
     * Serial number of the condition to edit; if it is empty, onRightClick creates a new
     * condition.
     */
    private String serialNo;
    /**
     * 1 means somebody and 0 means nobody; the radio group sets it, and it is written as the
     * begin, end and state value.
     */
    private int presenceState = 1;
    private String roomSerialNo;
    /**
     * 对应设备序列号
     */
    private String deviceSerialNo;
    private String floorRoomName;
    private String deviceName;

    private SettingBar referenceAreaBar;
    private SettingBar dataSourceBar;
    private TextView conditionText;
    private RadioGroup whenRadioGroup;
    private LinkageBean linkageBean;
    /**
     * Null until a matching condition is found in initData; onRightClick creates and appends one
     * when it is still null.
     */
    private LinkageBean.LinkageCondition linkageCondition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_human_presence_induction;
    }

    @Override
    public void initView() {
        referenceAreaBar = findViewById(R.id.setting_reference_area);
        referenceAreaBar.setEnabled(false);
        dataSourceBar = findViewById(R.id.setting_data_source_device);
        // SettingBar members named by a single letter are used as they stand. Here setRightDrawable receives a
        // drawable or null and setRightText receives the displayed text.
        referenceAreaBar.setRightDrawable(null);
        dataSourceBar.setVisibility(View.VISIBLE);
        setOnClickListener(dataSourceBar);

        conditionText = findViewById(R.id.tv_condition);
        whenRadioGroup = findViewById(R.id.when_radio_group);
        whenRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known ids change presenceState, so any other id leaves both it and
                // the text unchanged.
                switch (checkedId) {
                    case R.id.type_somebody:
                        presenceState = 1;
                        conditionText.setText(getString(R.string.effective_when_time_holder, getString(R.string.somebody)));
                        break;
                    case R.id.type_nobody:
                        presenceState = 0;
                        conditionText.setText(getString(R.string.effective_when_time_holder, getString(R.string.nobody)));
                        break;
                }
            }
        });
        ((RadioButton) (whenRadioGroup.getChildAt(0))).setChecked(true);
    }

    @Override
    public void initData() {
        serialNo = getString("serial_no");
        deviceSerialNo = getString("device_serial_no");
        roomSerialNo = getString("room_serial_no");
        floorRoomName = getString("floor_room_name");
        deviceName = getString("device_name");

        linkageBean = EditLinkageHolder.getEditLinkage();

        if (linkageBean != null) {
            List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();
            if (linkageConditions != null && linkageConditions.size() > 0) {
                if (!TextUtils.isEmpty(serialNo)) {
                    for (LinkageBean.LinkageCondition condition : linkageConditions) {
                        // The break keeps the first match; the device name is read from the
                        // database only here, so for a new condition it comes solely from the
                        // extras.
                        if (condition.getConditionSerialNo().equals(serialNo)) {
                            linkageCondition = condition;
                            deviceSerialNo = linkageCondition.getDeviceSerialNo();
                            DeviceBean deviceBean = DeviceDbManager.getInstance(this).getDeviceOrNull(deviceSerialNo);
                            if (deviceBean != null) {
                                deviceName = deviceBean.getName();
                            }
                            floorRoomName = linkageCondition.getAreaName();
                            roomSerialNo = linkageCondition.getAreaCoding();
                            try {
                                // A missing or non-numeric state value is ignored, and
                                // presenceState keeps its earlier value.
                                presenceState = Integer.valueOf(linkageCondition.getStateValue());
                            } catch (Exception ignore) {
                            }
                            break;
                        }
                    }
                }
            }
        }
        updateView();
    }

    private void updateView() {
        // Type 10 matches the picker and the new condition; with one device or none in the room,
        // the bar is disabled and shows no arrow, so the picker cannot be opened.
        List<DeviceBean> deviceBeans = DeviceDbManager.getInstance(getContext()).queryRoomDevicesByEnvironment(roomSerialNo, 10);
        if(deviceBeans.size()>1) {
            dataSourceBar.setRightDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_list_next_normal));
            dataSourceBar.setEnabled(true);
        }else {
            dataSourceBar.setRightDrawable(null);
            dataSourceBar.setEnabled(false);
        }

        referenceAreaBar.setRightText(floorRoomName);
        dataSourceBar.setRightText(deviceName);
        // 0 checks the child at index 2 and 1 checks the child at index 0; other values change
        // nothing.
        switch (presenceState) {
            case 0:
                ((RadioButton) whenRadioGroup.getChildAt(2)).setChecked(true);
                break;
            case 1:
                ((RadioButton) whenRadioGroup.getChildAt(0)).setChecked(true);
                break;
        }
    }

    @Override
    public void onRightClick(View view) {
        // When no condition was found, a linkage is created and saved in the holder if none
        // exists, and the list is made non-null before the new condition is appended.
        if (linkageCondition == null) {
            if (linkageBean == null) {
                linkageBean = new LinkageBean();
                EditLinkageHolder.saveEditLinkage(linkageBean);
            }
            List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();
            if (linkageConditions == null) {
                linkageConditions = new ArrayList<>();
            }
            linkageBean.setLinkageConditions(linkageConditions);

            linkageCondition = new LinkageBean.LinkageCondition();
            linkageCondition.setConditionSerialNo(UUID.randomUUID().toString());
            linkageCondition.setConditionType(10);
            linkageConditions.add(linkageCondition);
            // Sort is the 1-based list position; for example, the first condition added to an
            // empty list gets sort 1.
            linkageCondition.setSort(linkageConditions.indexOf(linkageCondition) + 1);
        }

        linkageCondition.setAreaType(1);
        linkageCondition.setDeviceSerialNo(deviceSerialNo);
        linkageCondition.setAreaName(floorRoomName);
        linkageCondition.setAreaCoding(roomSerialNo);
        // Begin and end get the same value, so the condition is a single state.
        linkageCondition.setBeginValue(presenceState);
        linkageCondition.setEndValue(presenceState);
        linkageCondition.setLogicType(2);
        linkageCondition.setImageUrl("icon_intelligent_environment_pir2");
        linkageCondition.setBriefing("人体存在感应");
        linkageCondition.setStateName("trigger");
        linkageCondition.setStateValue(presenceState + "");
        startActivity(EditLinkageActivity.class);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.setting_data_source_device) {
            Intent intent = new Intent(this, DataSourceDeviceActivity.class);
            intent.putExtra("device_serial_no", deviceSerialNo);
            intent.putExtra("room_serial_no", roomSerialNo);
            intent.putExtra("environment_type", 10);
            // On RESULT_OK the area and device from the picker replace the current ones and the
            // texts update; the enabled state and the arrow are not recomputed here.
            startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                @Override
                public void onActivityResult(int resultCode, @Nullable Intent data) {
                    if (resultCode == RESULT_OK) {
                        floorRoomName = data.getStringExtra("floor_room_name");
                        roomSerialNo = data.getStringExtra("room_serial_no");
                        deviceName = data.getStringExtra("device_name");
                        deviceSerialNo = data.getStringExtra("device_serial_no");
                        referenceAreaBar.setRightText(floorRoomName);
                        dataSourceBar.setRightText(deviceName);
                    }
                }
            });
        }
    }
}
