/*
 * Lets the user build or edit a colour-temperature condition for the scene linkage held by
 * EditLinkageHolder. initView wires the comparison radio buttons and the seek bar so that each
 * change updates logicType or colourTemperature and rewrites the summary text; it also applies the
 * device's allowed range. initData reads the passed values and, when a condition serial number
 * matches an existing condition, copies that condition's device, area and kelvin settings.
 * syncViewsWithState then pushes those fields onto the views. onRightClick writes the fields into
 * the matched or a newly appended condition and returns to EditLinkageActivity.
 */
package com.veltaren.phone.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltaren.api.entity.ControlDataColorTemperatureBean;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.StatusSeekBar;

import app.db.manager.DeviceDbManager;
import device.storage.DeviceConfigLoader;
import app.scene.support.EditLinkageHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class ColorTemperatureSettingActivity extends AppActivity {
    /**
     * Serial number of the condition to edit; when empty, no existing condition is looked up and
     * saving appends a new one.
     */
    private String conditionSerialNo;
    private String deviceSerialNo;
    private String areaCoding;
    private String areaName;
    private String briefing;
    private String imageUrl;
    /**
     * Shared with EditLinkageHolder, so changes to its conditions are made in place on the linkage
     * being edited.
     */
    private LinkageBean linkageBean;
    /**
     * Stays null unless initData finds a match, which makes onRightClick create a new condition.
     */
    private LinkageBean.LinkageCondition linkageCondition;

    private TextView conditionText;
    private RadioGroup whenRadioGroup;
    private StatusSeekBar statusSeekBar;

    // 1 = less than, 2 = equal to, 3 = greater than
    private int logicType = 1;
    /**
     * Filled only by the radio listener; the first button is checked right after the listener is
     * registered so the seek bar callbacks can find a label.
     */
    private String operatorLabel;
    private int colourTemperature = 5000;
    private String unit = "k";

    @Override
    public int getLayoutId() {
        return R.layout.activity_color_temperature_setting;
    }

    @Override
    public void initView() {
        conditionText = findViewById(R.id.tv_condition);
        whenRadioGroup = findViewById(R.id.when_radio_group);
        statusSeekBar = findViewById(R.id.status_seek_bar);

        // Maps the three button ids to logicType 1, 2 or 3, then rebuilds the summary as label
        // plus value plus unit, for example the label followed by "5000k".
        whenRadioGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            switch (id) {
                case R.id.type_less_than:
                    logicType = 1;
                    operatorLabel = getString(R.string.less_than);
                    break;
                case (R.id.type_equal_to):
                    logicType = 2;
                    operatorLabel = getString(R.string.equal_to);
                    break;
                case (R.id.type_greater_than):
                    logicType = 3;
                    operatorLabel = getString(R.string.greater_than);
                    break;
            }

            conditionText.setText(getString(
                    R.string.effective_when_time_holder,
                    operatorLabel + colourTemperature + unit));
        });
        ((RadioButton) whenRadioGroup.getChildAt(0)).setChecked(true);

        // Progress changes and drag stops both store the value and refresh the summary, so the
        // text follows the thumb while dragging.
        statusSeekBar.setOnSeekBarChangeListener(new StatusSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int value) {
                colourTemperature = value;

                conditionText.setText(getString(
                        R.string.effective_when_time_holder,
                        operatorLabel + colourTemperature + unit));
            }

            @Override
            public void onStartDrag() {
            }

            @Override
            public void onStopDrag(int value) {
                colourTemperature = value;
                conditionText.setText(getString(
                        R.string.effective_when_time_holder,
                        operatorLabel + colourTemperature + unit));
            }
        });
        statusSeekBar.setValue(colourTemperature);

        String deviceType = getString("device_type");
        ControlDataColorTemperatureBean bean = DeviceConfigLoader.loadDeviceConfig(getContext(), deviceType, ControlDataColorTemperatureBean.class);
        // The seek bar's bounds come from the min and max in the config loaded for this device
        // type.
        statusSeekBar.setRange(bean.getControlData().getColourtemperature_min(),
                bean.getControlData().getColourtemperature_max());
    }

    @Override
    public void initData() {
        conditionSerialNo = getString("serial_no");
        deviceSerialNo = getString("device_serial_no");
        areaCoding = getString("room_serial_no");
        areaName = getString("floor_room_name");
        briefing = getString("device_name");
        imageUrl = getString("device_image");
        linkageBean = EditLinkageHolder.getEditLinkage();

        if (linkageBean != null) {
            List<LinkageBean.LinkageCondition> conditions = linkageBean.getLinkageConditions();
            // The search runs only when the condition list has entries and a condition serial
            // number was passed.
            if (conditions != null && conditions.size() > 0 && !TextUtils.isEmpty(conditionSerialNo)) {
                for (LinkageBean.LinkageCondition condition : conditions) {
                    if (condition.getConditionSerialNo().equals(conditionSerialNo)) {
                        linkageCondition = condition;
                        deviceSerialNo = condition.getDeviceSerialNo();
                        // The displayed name comes from the local device database for the matched
                        // condition's device, not from the passed name.
                        briefing = DeviceDbManager.getInstance(this).getDeviceOrNull(deviceSerialNo).getName();
                        areaName = linkageCondition.getAreaName();
                        areaCoding = linkageCondition.getAreaCoding();
                        // Operator and value are restored only for a "kelvin" condition; if the
                        // stored text does not parse, colourTemperature keeps 5000.
                        if ("kelvin".equals(linkageCondition.getStateName())) {
                            logicType = linkageCondition.getLogicType();
                            try {
                                colourTemperature = Integer.valueOf(linkageCondition.getStateValue());
                            } catch (Exception e) {
                            }
                        }
                        break;
                    }
                }

            }
        }
        // Runs after the lookup so restored values reach the radio group and seek bar.
        syncViewsWithState();
    }

    private void syncViewsWithState() {

        // logicType 1, 2 and 3 check children 0, 2 and 4 of the group, which fires the radio
        // listener; any other value leaves the current check.
        switch (logicType) {
            case 1:
                ((RadioButton) whenRadioGroup.getChildAt(0)).setChecked(true);
                break;
            case 2:
                ((RadioButton) whenRadioGroup.getChildAt(2)).setChecked(true);
                break;
            case 3:
                ((RadioButton) whenRadioGroup.getChildAt(4)).setChecked(true);
                break;
        }
        statusSeekBar.setValue(colourTemperature);
    }


    @Override
    public void onRightClick(View view) {
        if (linkageCondition == null) {
            // A newly created linkage is saved in the holder so EditLinkageActivity works on the
            // same object.
            if (linkageBean == null) {
                linkageBean = new LinkageBean();
                EditLinkageHolder.saveEditLinkage(linkageBean);
            }


            List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();
            if (linkageConditions == null) {
                linkageConditions = new ArrayList<>();
            }
            // Setting the list back attaches it even when it was just created, so the add below is
            // kept.
            linkageBean.setLinkageConditions(linkageConditions);

            linkageCondition = new LinkageBean.LinkageCondition();
            linkageCondition.setConditionSerialNo(UUID.randomUUID().toString());
            linkageCondition.setConditionType(8);
            linkageConditions.add(linkageCondition);
            // Sort is the 1-based position in the list; a condition added as the third entry gets
            // sort 3.
            linkageCondition.setSort(linkageConditions.indexOf(linkageCondition) + 1);
        }

        linkageCondition.setAreaType(1);
        linkageCondition.setDeviceSerialNo(deviceSerialNo);
        linkageCondition.setAreaName(areaName);
        linkageCondition.setAreaCoding(areaCoding);
        // A single value is both the begin and end of the range; logicType carries the comparison.
        linkageCondition.setBeginValue(colourTemperature);
        linkageCondition.setEndValue(colourTemperature);
        linkageCondition.setLogicType(logicType);
        linkageCondition.setImageUrl(imageUrl);
        linkageCondition.setBriefing(briefing);
        linkageCondition.setStateName("kelvin");
        // Stored as text, which initData parses back with Integer.valueOf.
        linkageCondition.setStateValue(colourTemperature + "");

        // The edited linkage is shown again and this screen closes so it is not left on the back
        // stack.
        startActivity(EditLinkageActivity.class);
        finish();
    }
}
