/*
 * Lets the user set a scene linkage condition that fires when a human body sensor reports someone
 * present or nobody present, either by editing an existing condition or by adding a new one of
 * condition type 9. initView wires the radio group. initData reads the intent extras, looks in the
 * shared linkage from EditLinkageHolder for a condition with a matching serial number, and lets
 * that condition's stored device, area and state override the extras before updateView fills the
 * screen. A device picker can replace the room and device. The right title button writes every
 * field into the condition, which sits in the shared linkage's list, then opens
 * EditLinkageActivity and finishes.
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
 * 场景人体感应条件触发
 */
public final class HumanBodyInductionActivity extends AppActivity {
    /**
     * Serial number of the condition to edit; when empty, no existing condition is searched for
     * and a new one is created on the right click.
     */
    private String serialNo;
    /**
     * 1 means somebody is present and 0 means nobody; it is stored as both the begin and end value
     * and, as text, as the state value.
     */
    private int presenceState = 1;
    private String roomSerialNo;
    /**
     * 对应设备序列号
     */
    private String deviceSerialNo;
    private String floorRoomName;
    private String deviceName;

    /**
     * Read from the selected device; while null, the sensitivity hint text is never set.
     */
    @Nullable
    private Integer sensitivity;
    private SettingBar referenceAreaBar;
    private SettingBar dataSourceBar;
    private TextView conditionText;
    private TextView sensitivityHintText;
    private RadioGroup whenRadioGroup;
    private LinkageBean linkageBean;
    /**
     * Stays null until initData finds a matching condition; onRightClick then edits it in place
     * instead of adding a new one.
     */
    private LinkageBean.LinkageCondition linkageCondition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_human_body_induction;
    }

    @Override
    public void initView() {
        referenceAreaBar = findViewById(R.id.setting_reference_area);
        sensitivityHintText = findViewById(R.id.tv_sensitivity_hint);
        referenceAreaBar.setEnabled(false);
        dataSourceBar = findViewById(R.id.setting_data_source_device);
        // SettingBar members named by a single letter are used as they stand. In this class, setRightDrawable
        // receives a drawable or null and setRightText receives the displayed text.
        referenceAreaBar.setRightDrawable(null);
        dataSourceBar.setVisibility(View.VISIBLE);
        setOnClickListener(dataSourceBar);

        conditionText = findViewById(R.id.tv_condition);
        whenRadioGroup = findViewById(R.id.when_radio_group);
        whenRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice keeps presenceState, the condition text and, when a sensitivity is
                // known, the hint in step, so the hint shows the chosen state with the same
                // number.
                switch (checkedId) {
                    case R.id.type_somebody:
                        presenceState = 1;
                        conditionText.setText(getString(R.string.effective_when_time_holder, getString(R.string.somebody)));
                        if (sensitivity != null) {
                            sensitivityHintText.setText(getString(R.string.unmanned_delay_sensitivity_hint, getString(R.string.somebody), sensitivity));
                        }
                        break;
                    case R.id.type_nobody:
                        presenceState = 0;
                        conditionText.setText(getString(R.string.effective_when_time_holder, getString(R.string.nobody)));
                        if (sensitivity != null) {
                            sensitivityHintText.setText(getString(R.string.unmanned_delay_sensitivity_hint, getString(R.string.nobody), sensitivity));
                        }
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
                        // The break keeps the first match; its device, area name and area code
                        // replace the values passed in the extras.
                        if (condition.getConditionSerialNo().equals(serialNo)) {
                            linkageCondition = condition;
                            deviceSerialNo = linkageCondition.getDeviceSerialNo();
                            floorRoomName = linkageCondition.getAreaName();
                            roomSerialNo = linkageCondition.getAreaCoding();
                            try {
                                // A null or non-numeric state value throws and is ignored, so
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
        // The lookup runs after the search, so the name and sensitivity belong to whichever device
        // serial is final; if the device is not in the database, the name from the extras stays.
        DeviceBean deviceBean = DeviceDbManager.getInstance(this).getDeviceOrNull(deviceSerialNo);
        if (deviceBean != null) {
            deviceName = deviceBean.getName();
            applySensitivity(deviceBean);
        }
        updateView();
    }

    private void updateView() {
        // 9 is the same environment type used for the new condition and for the device picker; the
        // arrow is shown only when the room holds at least two such devices.
        List<DeviceBean> deviceBeans = DeviceDbManager.getInstance(getContext()).queryRoomDevicesByEnvironment(roomSerialNo, 9);
        if(deviceBeans.size()>1) {
            dataSourceBar.setRightDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_list_next_normal));
        }else {
            dataSourceBar.setRightDrawable(null);
        }

        referenceAreaBar.setRightText(floorRoomName);
        dataSourceBar.setRightText(deviceName);
        // 0 checks the child at index 2 and 1 checks the child at index 0, which also runs the
        // listener; any other parsed value leaves the current check and presenceState as they are.
        switch (presenceState) {
            case 0:
                ((RadioButton) whenRadioGroup.getChildAt(2)).setChecked(true);
                break;
            case 1:
                ((RadioButton) whenRadioGroup.getChildAt(0)).setChecked(true);
                break;
        }
    }

    /**
     * Stores the device's sensitivity and, when it is present, formats the hint with the label of
     * the current state; for example, state 0 gives the nobody label with that number.
     */
    private void applySensitivity(DeviceBean deviceBean) {
        sensitivity = deviceBean.getSensitivity();
        if (sensitivity != null) {
            if (presenceState == 1) {
                sensitivityHintText.setText(getString(R.string.unmanned_delay_sensitivity_hint, getString(R.string.somebody), sensitivity));
            } else {
                sensitivityHintText.setText(getString(R.string.unmanned_delay_sensitivity_hint, getString(R.string.nobody), sensitivity));
            }
        }
    }

    @Override
    public void onRightClick(View view) {
        // A new condition needs a linkage in EditLinkageHolder so that EditLinkageActivity can see
        // it, so a fresh linkage is saved there before it is filled.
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
            linkageCondition.setConditionType(9);
            linkageConditions.add(linkageCondition);
            // Sort is the 1-based position in the list; for example, appending to a list of two
            // conditions gives index 2 and sort 3.
            linkageCondition.setSort(linkageConditions.indexOf(linkageCondition) + 1);
        }

        linkageCondition.setAreaType(1);
        linkageCondition.setDeviceSerialNo(deviceSerialNo);
        linkageCondition.setAreaName(floorRoomName);
        linkageCondition.setAreaCoding(roomSerialNo);
        // Begin and end get the same value, so the condition matches a single state rather than a
        // range.
        linkageCondition.setBeginValue(presenceState);
        linkageCondition.setEndValue(presenceState);
        linkageCondition.setLogicType(2);
        linkageCondition.setImageUrl("icon_intelligent_environment_pir");
        linkageCondition.setBriefing("人体感应");
        linkageCondition.setStateName("trigger");
        linkageCondition.setStateValue(presenceState + "");
        // The condition object is shared with the holder's linkage, so no separate save is done
        // before the edit screen opens; finish then closes this screen.
        startActivity(EditLinkageActivity.class);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.setting_data_source_device) {
            Intent intent = new Intent(this, DataSourceDeviceActivity.class);
            intent.putExtra("device_serial_no", deviceSerialNo);
            intent.putExtra("room_serial_no", roomSerialNo);
            intent.putExtra("environment_type", 9);
            // On RESULT_OK all four values are replaced from the result and the two texts are
            // refreshed. updateView does not run again, so the arrow drawable keeps its earlier
            // state. Sensitivity is reloaded only when the new device is in the database.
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
                        DeviceBean deviceBean = DeviceDbManager.getInstance(HumanBodyInductionActivity.this).getDeviceOrNull(deviceSerialNo);
                        if (deviceBean != null) {
                            applySensitivity(deviceBean);
                        }
                    }
                }
            });
        }
    }
}
