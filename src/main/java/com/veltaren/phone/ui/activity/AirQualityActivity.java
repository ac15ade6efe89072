/*
 * Creates or edits an air-quality condition in the linkage held by EditLinkageHolder. initData
 * takes area and device values from the intent extras. If the edited linkage already has a
 * condition with the given serial number, its stored values replace those extras. refreshView then
 * sets the screen up in one of two modes: indoor, where a device in a room is the data source, or
 * outdoor, where a reference area comes from the location picker. The radio group sets the grade,
 * and the two pickers update the area fields through their results. onRightClick requires an area
 * name, creates and appends a condition if none was found, copies the fields into it and opens the
 * linkage editor.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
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
import com.veltaren.phone.bean.LocationData;
import com.veltaren.phone.ui.activity.map.LocationActivity;

import app.db.manager.DeviceDbManager;
import app.scene.support.EditLinkageHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
*@Describe 空气质量
*/
public final class AirQualityActivity extends AppActivity {

    private SettingBar referenceAreaBar;
    private SettingBar dataSourceBar;
    private TextView airQualityText;
    private RadioGroup radioGroup;

    /**
     * The condition being edited. It stays null for a new condition until onRightClick creates it;
     * a non-null value means saving updates that object in place.
     */
    private LinkageBean.LinkageCondition condition;
    private LinkageBean linkageBean;

    /**
     * Serial number of an existing condition to edit; empty or absent means a new condition is
     * being added.
     */
    private String serialNo;
    private String floorRoomName;
    private String deviceSerialNo;
    private String roomSerialNo;
    private boolean indoor;
    private String deviceName;
    /**
     * Outdoor coordinates and range. A value of 0 counts as unset in the location-picker check in
     * onClick.
     */
    private double longitude;
    private double latitude;
    private int scope;

    /**
     * 等级类型
     */
    private int gradeType = 1;
    /**
     * 环境类型
     */
    private int environmentType = 5;

    @Override
    public int getLayoutId() {
        return R.layout.activity_air_quality;
    }

    @Override
    public void initView() {

        referenceAreaBar = findViewById(R.id.setting_reference_area);
        dataSourceBar = findViewById(R.id.setting_data_source_device);
        airQualityText = findViewById(R.id.tv_air_quality);
        radioGroup = findViewById(R.id.when_radio_group);

        // Maps each grade button to gradeType 1 (excellent), 2 (good) or 3 (poor) and refreshes
        // the summary text with the matching grade name.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.type_excellent:
                        gradeType = 1;
                        airQualityText.setText(getString(R.string.effective_when_air_quality_holder, getString(R.string.excellent)));
                        break;
                    case R.id.type_good:
                        gradeType = 2;
                        airQualityText.setText(getString(R.string.effective_when_air_quality_holder, getString(R.string.good)));
                        break;
                    case R.id.type_poor:
                        gradeType = 3;
                        airQualityText.setText(getString(R.string.effective_when_air_quality_holder, getString(R.string.poor)));
                        break;
                    default:
                        break;
                }

            }
        });
        // Checking the first button fires the listener above, so gradeType is 1 and the summary
        // shows the excellent grade until initData or the user changes it.
        RadioButton radioButton =  (RadioButton)radioGroup.getChildAt(0);
        radioButton.setChecked(true);

    }

    @Override
    public void initData() {
        indoor = getBoolean("is_indoor");
        serialNo = getString("serial_no");
        deviceSerialNo = getString("device_serial_no");
        roomSerialNo = getString("room_serial_no");
        floorRoomName = getString("floor_room_name");
        deviceName = getString("device_name");

        linkageBean = EditLinkageHolder.getEditLinkage();
        if (linkageBean != null) {
            List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();
            // The lookup runs only when a serial number was passed. Otherwise the extras alone
            // describe a new condition.
            if (linkageConditions != null && linkageConditions.size() > 0 && !TextUtils.isEmpty(serialNo)) {
                for (LinkageBean.LinkageCondition linkageCondition : linkageConditions) {
                    // The first condition whose serial number matches is taken, and the loop stops
                    // there.
                    if (linkageCondition.getConditionSerialNo().equals(serialNo)) {
                        condition = linkageCondition;
                        // areaType 1 means indoor and 2 means outdoor, the same values
                        // onRightClick writes. The stored area type overrides the "is_indoor"
                        // extra.
                        indoor = condition.getAreaType() == 1;
                        if (indoor) {
                            deviceSerialNo = condition.getDeviceSerialNo();
                            DeviceBean device = DeviceDbManager.getInstance(this).getDeviceOrNull(deviceSerialNo);
                            // The device name is looked up in the local database and is null when
                            // the device is not stored there.
                            this.deviceName = device != null ? device.getName() : null;
                        }
                        floorRoomName = condition.getAreaName();
                        roomSerialNo = condition.getAreaCoding();
                        gradeType = condition.getAriGradeType();
                        latitude = condition.getLatitude();
                        longitude = condition.getLongitude();
                        scope = condition.getScopeLong();
                        break;
                    }
                }

            }
        }
        refreshView();
    }

    private void refreshView() {
        if (indoor) {
            setTitle(R.string.indoor_air_quality);
            referenceAreaBar.setEnabled(false);
            referenceAreaBar.setRightDrawable(null);
            dataSourceBar.setVisibility(View.VISIBLE);
            dataSourceBar.setRightText(deviceName);
            setOnClickListener(dataSourceBar);
            // The data source can be changed only when the room holds more than one device of
            // environment type 5, the same type passed to the device picker. With one device or
            // none, the bar shows no arrow and is disabled.
            if (DeviceDbManager.getInstance(getContext()).queryRoomDevicesByEnvironment(roomSerialNo, 5).size() > 1) {
                dataSourceBar.setRightDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_list_next_normal));
                dataSourceBar.setEnabled(true);
            } else {
                dataSourceBar.setRightDrawable(null);
                dataSourceBar.setEnabled(false);
            }
        } else {
            setTitle(R.string.outdoor_air_quality);
            referenceAreaBar.setRightDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_list_next_normal));
            // An outdoor condition with no area yet falls back to the current house. It takes the
            // house's coordinates, range, a "province city district" name, and the district id as
            // the area code.
            if (TextUtils.isEmpty(floorRoomName)) {
                longitude = AppApplication.getInstance().getCurrentHouse().getLongitude();
                latitude = AppApplication.getInstance().getCurrentHouse().getLatitude();
                scope = AppApplication.getInstance().getCurrentHouse().getRange();
                floorRoomName = AppApplication.getInstance().getCurrentHouse().getProvince()
                        + " " + AppApplication.getInstance().getCurrentHouse().getCity()
                        + " " + AppApplication.getInstance().getCurrentHouse().getDistrict();
                roomSerialNo = AppApplication.getInstance().getCurrentHouse().getDistrictId();
            }
            setOnClickListener(referenceAreaBar);
            dataSourceBar.setVisibility(View.GONE);
        }
        referenceAreaBar.setRightText(floorRoomName);

        // Grades 1, 2 and 3 select children 0, 2 and 4 of the radio group. Checking a child fires
        // the listener, which sets gradeType and the summary text again.
        switch (gradeType) {
            case 1:
                RadioButton radioButton1 =  (RadioButton)radioGroup.getChildAt(0);
                radioButton1.setChecked(true);
                break;
            case 2:
                RadioButton radioButton2 =  (RadioButton)radioGroup.getChildAt(2);
                radioButton2.setChecked(true);
                break;
            case 3:
                RadioButton radioButton3 =  (RadioButton)radioGroup.getChildAt(4);
                radioButton3.setChecked(true);
                break;
            default:
                break;
        }

    }

    @Override
    public void onRightClick(View view) {
        // Saving is blocked with a hint while no area name is set, in either mode.
        if (TextUtils.isEmpty(floorRoomName)) {
            toast(R.string.please_select_reference_area_hint);
            return;
        }

        // For a new condition, the linkage is created and saved to the holder if none exists, so
        // the editor opened next sees it. A missing condition list is replaced with an empty one.
        // The new condition gets a random UUID serial and conditionType 5. Its sort is its 1-based
        // position after appending, so becoming the third condition gives sort 3.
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
            condition.setConditionType(5);
            linkageConditions.add(condition);
            condition.setSort(linkageConditions.indexOf(condition) + 1);
        }
        // Indoor stores only the data-source device, while outdoor stores the coordinates and
        // range. Both modes then write the area name, area code and grade.
        if (indoor) {
            condition.setAreaType(1);
            condition.setDeviceSerialNo(deviceSerialNo);
        } else {
            condition.setAreaType(2);
            condition.setLongitude(longitude);
            condition.setLatitude(latitude);
            condition.setScopeLong(scope);
        }

        condition.setAreaName(floorRoomName);
        condition.setAreaCoding(roomSerialNo);
        condition.setAriGradeType(gradeType);
        // Fixed icon key, briefing text and state name that identify the condition as an
        // air-quality condition.
        condition.setImageUrl("icon_intelligent_environment_pm25");
        condition.setBriefing("空气质量设置");
        condition.setStateName("ari");


        // This screen finishes after the editor starts, so pressing back from the editor does not
        // return here.
        startActivity(EditLinkageActivity.class);
        finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.setting_reference_area:
                Intent intent = new Intent(getContext(), LocationActivity.class);
                LocationData location = new LocationData();
                // Saved coordinates are passed only when both are positive, together with the
                // saved range. Otherwise the current house's coordinates are used without a range,
                // and with no house the location stays empty.
                if (longitude > 0 && latitude > 0) {
                    location.location = longitude + ":" + latitude;
                    location.scopeLong = scope;
                } else if (AppApplication.getInstance().getCurrentHouse() != null) {
                    location.location = AppApplication.getInstance().getCurrentHouse().getLongitude() +
                            ":" + AppApplication.getInstance().getCurrentHouse().getLatitude();
                }
                // The request code must match the check in onActivityResult.
                LocationActivity.startForResult(this, location, 1, LocationActivity.LOCATION_REQUEST_CODE);
                break;
            case R.id.setting_data_source_device:
                Intent deviceIntent = new Intent(this, DataSourceDeviceActivity.class);
                deviceIntent.putExtra("device_serial_no", deviceSerialNo);
                deviceIntent.putExtra("room_serial_no", roomSerialNo);
                deviceIntent.putExtra("environment_type", environmentType);
                // On OK, the picked device also replaces the room name and area code, so the
                // reference bar is updated along with the data-source bar.
                startActivityForResult(deviceIntent, new BaseActivity.OnActivityCallback() {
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
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location result sets the coordinates and range. It builds the area name from
        // province, city and district, and combines their ids into the area code.
        if (resultCode == RESULT_OK && requestCode == LocationActivity.LOCATION_REQUEST_CODE) {
            LocationData location = (LocationData) data.getSerializableExtra("DATA");
            longitude = location.longitude;
            latitude = location.latitude;
            scope = location.scopeLong;
            floorRoomName = location.province + " " + location.city + " " + location.district;
            roomSerialNo = location.provinceId + location.cityId + location.districtId;
            referenceAreaBar.setRightText(floorRoomName);
        }

    }
}
