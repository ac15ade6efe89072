/*
 * Creates or edits a brightness condition (conditionType 8) in the linkage held by
 * EditLinkageHolder. A radio group chooses the comparison (less than, equal to or greater than,
 * stored as logicType 1 to 3) and a seek bar chooses the value; both keep a summary text up to
 * date. initData loads an existing condition whose serial number matches. It restores the
 * comparison and value only when that condition's state name is "light", and refreshView pushes
 * them into the widgets. onRightClick creates and appends a condition if needed, writes the
 * device, area, comparison and value into it, and opens the linkage editor.
 */
package com.veltaren.phone.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.StatusSeekBar;

import app.db.manager.DeviceDbManager;
import app.scene.support.EditLinkageHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
*@Describe 亮度设置
*/
public final class BrightnessSettingActivity extends AppActivity {

    private RadioGroup radioGroup;
    private StatusSeekBar seekBar;
    private TextView conditionText;

    private String serialNo;
    private String floorRoomName;
    private String logicText;
    private String deviceSerialNo;
    private String roomSerialNo;
    private String deviceName;
    private String deviceImage;
    /**
     * Appended to the value in the summary. For example, logicType 1 with brightness 25 shows the
     * less-than text followed by "25%".
     */
    private String unit = "%";

    /**
     * Starting value of the seek bar and the value saved when the user never moves it.
     */
    private int brightness = 25;
    private int logicType = 1;

    private LinkageBean.LinkageCondition condition;
    private LinkageBean linkageBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_brightness_setting;
    }

    @Override
    public void initView() {
        conditionText = findViewById(R.id.tv_condition);
        radioGroup = findViewById(R.id.when_radio_group);
        seekBar = findViewById(R.id.status_seek_bar);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.type_less_than:
                        logicType = 1;
                        logicText = getString(R.string.less_than);
                        break;
                    case R.id.type_equal_to:
                        logicType = 2;
                        logicText = getString(R.string.equal_to);
                        break;
                    case R.id.type_greater_than:
                        logicType = 3;
                        logicText = getString(R.string.greater_than);
                        break;
                    default:
                        break;
                }
                // The summary is rebuilt from logicText, brightness and unit on every comparison
                // change. The seek-bar callbacks rebuild it the same way.
                conditionText.setText(getString(R.string.effective_when_time_holder, logicText + brightness + unit));

            }
        });

        // Checking the first button fires the listener, which sets logicText, so later seek-bar
        // updates always have comparison text to show.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
        radioButton.setChecked(true);

        seekBar.setOnSeekBarChangeListener(new StatusSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
                brightness = progress;
                conditionText.setText(getString(R.string.effective_when_time_holder, logicText + brightness + unit));
            }

            @Override
            public void onStartDrag() {

            }

            @Override
            public void onStopDrag(int progress) {
                // The value where a drag ends is stored as well, so the saved brightness matches
                // the final seek-bar position.
                brightness = progress;
                conditionText.setText(getString(R.string.effective_when_time_holder, logicText + brightness + unit));
            }
        });
        seekBar.setValue(brightness);

    }

    @Override
    public void initData() {
        serialNo = getString("serial_no");
        deviceSerialNo = getString("device_serial_no");
        roomSerialNo = getString("room_serial_no");
        floorRoomName = getString("floor_room_name");
        deviceName = getString("device_name");
        deviceImage = getString("device_image");

        linkageBean = EditLinkageHolder.getEditLinkage();
        if (linkageBean != null) {
            List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();
            if (linkageConditions != null && linkageConditions.size() > 0 && !TextUtils.isEmpty(serialNo)) {
                for (LinkageBean.LinkageCondition linkageCondition : linkageConditions) {
                    if (linkageCondition.getConditionSerialNo().equals(serialNo)) {
                        condition = linkageCondition;
                        deviceSerialNo = condition.getDeviceSerialNo();
                        // The device name is read from the local database using the condition's
                        // device serial number.
                        deviceName = DeviceDbManager.getInstance(this).getDeviceOrNull(deviceSerialNo).getName();
                        floorRoomName = condition.getAreaName();
                        roomSerialNo = condition.getAreaCoding();
                        // Comparison and value are restored only for "light" conditions. The value
                        // is parsed from the stored string, and if parsing fails brightness keeps
                        // its previous value.
                        if ("light".equals(condition.getStateName())) {
                            logicType = condition.getLogicType();
                            try {
                                brightness = Integer.valueOf(condition.getStateValue());
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                }

            }
        }
        refreshView();
    }

    private void refreshView() {
        // logicType 1, 2 and 3 select children 0, 2 and 4 of the radio group. Checking a child
        // fires the listener, which refreshes the summary.
        switch (logicType) {
            case 1:
                RadioButton radioButton1 = (RadioButton) radioGroup.getChildAt(0);
                radioButton1.setChecked(true);
                break;
            case 2:
                RadioButton radioButton2 = (RadioButton) radioGroup.getChildAt(2);
                radioButton2.setChecked(true);
                break;
            case 3:
                RadioButton radioButton3 = (RadioButton) radioGroup.getChildAt(4);
                radioButton3.setChecked(true);
                break;

            default:
                break;
        }
        seekBar.setValue(brightness);
    }

    @Override
    public void onRightClick(View view) {
        // For a new condition, the linkage and condition list are created if missing, and the
        // linkage is saved to the holder. The condition gets a random UUID serial and
        // conditionType 8, and its sort is its 1-based position after appending.
        if (condition == null) {
            if (linkageBean == null) {
                linkageBean = new LinkageBean();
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
            condition.setSort(linkageConditions.indexOf(condition) + 1);
        }
        condition.setAreaType(1);
        condition.setDeviceSerialNo(deviceSerialNo);
        condition.setAreaName(floorRoomName);
        condition.setAreaCoding(roomSerialNo);

        // Begin and end both hold the single chosen value; the comparison itself is carried by
        // logicType.
        condition.setBeginValue(brightness);
        condition.setEndValue(brightness);
        condition.setLogicType(logicType);
        condition.setImageUrl(deviceImage);
        condition.setBriefing(deviceName);

        condition.setStateName("light");
        // Stored as a decimal string, the form initData parses back when the condition is edited
        // again.
        condition.setStateValue(brightness + "");


        startActivity(EditLinkageActivity.class);
        finish();
    }

}
