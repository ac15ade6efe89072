/*
 * Edits the condition that one device's power is on or off, inside the linkage held by
 * EditLinkageHolder. A new condition takes its device from the extras. An existing one, found by
 * "serial_no", takes its device from the condition and its name from DeviceDbManager. The radio
 * group sets power and the explanation text. Saving writes the condition, creating and appending
 * it if needed, and opens EditLinkageActivity.
 */
package com.veltaren.phone.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import app.db.manager.DeviceDbManager;
import app.scene.support.EditLinkageHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 开关状态: a device power on/off condition of the linkage in EditLinkageHolder
 */
public final class SwitchStatusActivity extends AppActivity {

    private RadioGroup radioGroup;
    /**
     * Shows the sentence describing when the condition takes effect; it changes with the radio
     * selection.
     */
    private TextView conditionText;

    /**
     * Device the condition watches: from "device_serial_no" for a new condition, or from the
     * condition in edit mode.
     */
    private String deviceSerialNo;
    private String deviceName;
    /**
     * Image shown for the condition; it is always read from the "device_image" extra.
     */
    private String deviceImage;
    // 1 开, 0 关
    private int power = 1;

    /**
     * Linkage shared with EditLinkageActivity; it is null until the first condition is saved.
     */
    private LinkageBean linkageBean;
    /**
     * Condition being edited; null means a new one is created on save.
     */
    private LinkageBean.LinkageCondition condition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_switch_status;
    }

    @Override
    public void initView() {
        getTitleBar().setRightTitle(R.string.save);
        conditionText = findViewById(R.id.tv_condition);
        radioGroup = findViewById(R.id.when_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                power = checkedId == R.id.type_off ? 0 : 1;
                // For example, choosing off builds the effective-when text with the power-status
                // text for off.
                conditionText.setText(getString(R.string.effective_when_time_holder,
                        getString(R.string.power_status_holder, getString(power == 1 ? R.string.switch_on : R.string.switch_off))));
            }
        });
    }

    @Override
    public void initData() {
        String serialNo = getString("serial_no");
        // These extras describe the device for a new condition; edit mode replaces the serial
        // number and name below.
        deviceSerialNo = getString("device_serial_no");
        deviceName = getString("device_name");
        deviceImage = getString("device_image");
        linkageBean = EditLinkageHolder.getEditLinkage();
        if (linkageBean != null && linkageBean.getLinkageConditions() != null && !TextUtils.isEmpty(serialNo)) {
            for (LinkageBean.LinkageCondition linkageCondition : linkageBean.getLinkageConditions()) {
                if (serialNo.equals(linkageCondition.getConditionSerialNo())) {
                    condition = linkageCondition;
                    deviceSerialNo = condition.getDeviceSerialNo();
                    // The name comes from the local device database for the condition's device.
                    deviceName = DeviceDbManager.getInstance(this).getDeviceOrNull(deviceSerialNo).getName();
                    // Only "1" is on, as LinkageConditionAdapter shows it
                    if ("power".equals(condition.getStateName())) {
                        power = "1".equals(condition.getStateValue()) ? 1 : 0;
                    }
                    // Stops at the first condition with a matching serial number.
                    break;
                }
            }
        }
        // The title is the device name, so the screen shows which device the condition applies to.
        setTitle(deviceName);
        // Checking a different button runs the listener, which sets power and the condition text.
        radioGroup.check(power == 1 ? R.id.type_on : R.id.type_off);
    }

    @Override
    public void onRightClick(View view) {
        // A new condition is appended to the shared linkage with type 8 and a 1-based sort number
        if (condition == null) {
            if (linkageBean == null) {
                linkageBean = new LinkageBean();
                // Stored in the holder so the editor opened below works on the same linkage.
                EditLinkageHolder.saveEditLinkage(linkageBean);
            }
            List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();
            if (linkageConditions == null) {
                linkageConditions = new ArrayList<>();
            }
            linkageBean.setLinkageConditions(linkageConditions);
            condition = new LinkageBean.LinkageCondition();
            condition.setConditionSerialNo(UUID.randomUUID().toString());
            condition.setConditionType(8);
            linkageConditions.add(condition);
            // The sort number is the 1-based position in the list, for example 1 for the first
            // condition.
            condition.setSort(linkageConditions.indexOf(condition) + 1);
        }
        condition.setAreaType(1);
        condition.setDeviceSerialNo(deviceSerialNo);
        // Begin equals end: the condition holds on exactly this power state
        condition.setBeginValue(power);
        condition.setEndValue(power);
        condition.setLogicType(2);
        condition.setImageUrl(deviceImage);
        // The condition's briefing is the device name.
        condition.setBriefing(deviceName);
        condition.setStateName("power");
        // Stored as "1" or "0", the same form initData reads back.
        condition.setStateValue(power + "");
        startActivity(EditLinkageActivity.class);
        // Edits reach the editor through the shared holder, so this screen just opens it and
        // closes.
        finish();
    }
}
