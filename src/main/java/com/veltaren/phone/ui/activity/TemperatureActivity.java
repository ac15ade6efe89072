/*
 * Lets the user set up a temperature condition for the linkage held by EditLinkageHolder, either
 * an indoor one tied to a data source device or an outdoor one tied to a map area. initData fills
 * the fields from intent extras and, when serial_no matches an existing condition of that linkage,
 * from that condition; updateViews then pushes those fields into the title, setting bars, radio
 * group and seek bar. The radio group and seek bar listeners keep logicType, beginValue and the
 * summary text in step, while the two pickers update the area and device fields. onRightClick
 * writes the fields into the condition, adding a new one when none matched, and moves on to
 * EditLinkageActivity.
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
import com.veltaren.phone.bean.LocationData;
import com.veltaren.phone.ui.activity.map.LocationActivity;
import com.veltaren.phone.widget.StatusSeekBar;

import app.db.manager.DeviceDbManager;
import app.scene.support.EditLinkageHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * desc   : 室内/外温度
 */
public final class TemperatureActivity extends AppActivity {

    private SettingBar referenceAreaSetting; // 参考区域
    private SettingBar dataSourceSetting; // 数据源设备

    private RadioGroup whenRadioGroup;
    private TextView conditionText;
    private StatusSeekBar temperatureSeekBar;
    // 逻辑类型
    private int logicType = 1;
    /**
     * Label of the chosen comparison, matching logicType (1 less than, 2 equal to, 3 greater
     * than); only the radio listener sets it, and the summary is built as label + beginValue +
     * unit, e.g. the less-than label followed by "25℃".
     */
    private String logicText;
    /**
     * Threshold in degrees; on save it becomes both the begin and the end value of the condition.
     */
    private int beginValue = 25;
    private String unit = "℃";

    /**
     * Picks indoor mode (device in a room) or outdoor mode (map area); a matched condition
     * overrides the extra, with areaType 1 meaning indoor.
     */
    private boolean indoor;
    /**
     * Matched against each condition's serial number to find the one being edited; when empty, no
     * lookup is done and saving creates a new condition.
     */
    private String serialNo; // 条件的控制码, 相当于是一个id
    private String areaName; // 区域名称
    /**
     * Saved as the condition's area coding; indoors it also selects which room's devices are
     * counted in updateViews.
     */
    private String roomSerialNo; // 房间号
    private String deviceName; // 设备的名字
    private String deviceSerialNo; // 数据源设备序列号
    // 经纬度
    private double longitude;
    private double latitude;
    /**
     * Range sent to and returned by the map picker as scopeLong, and saved only on outdoor
     * conditions.
     */
    private int scope; // 允许偏差范围

    /**
     * Linkage taken from EditLinkageHolder; when the holder has none, onRightClick creates one and
     * stores it there.
     */
    private LinkageBean linkageBean;
    /**
     * Condition being edited; null means onRightClick appends a new one.
     */
    private LinkageBean.LinkageCondition linkageCondition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_temperature;
    }

    @Override
    public void initView() {
        referenceAreaSetting = findViewById(R.id.setting_reference_area);
        dataSourceSetting = findViewById(R.id.setting_data_source_device);

        conditionText = findViewById(R.id.tv_temperature_condition);
        whenRadioGroup = findViewById(R.id.when_radio_group);
        temperatureSeekBar = findViewById(R.id.temperature_seek_bar);

        // Each check change records the comparison and rebuilds the summary; checking a button in
        // updateViews goes through this listener, which is how logicText gets filled.
        whenRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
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
                conditionText.setText(getString(R.string.effective_when_time_holder, logicText + beginValue + unit));
            }
        });

        // Both live progress and drag stop store the value and refresh the summary; a value equal
        // to the current one is ignored.
        temperatureSeekBar.setOnSeekBarChangeListener(new StatusSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int value) {
                if (beginValue == value) {
                    return;
                }
                beginValue = value;

                conditionText.setText(getString(R.string.effective_when_time_holder, logicText + beginValue + unit));
            }

            @Override
            public void onStartDrag() {

            }

            @Override
            public void onStopDrag(int value) {
                if (beginValue == value) {
                    return;
                }
                beginValue = value;

                conditionText.setText(getString(R.string.effective_when_time_holder, logicText + beginValue + unit));
            }
        });
    }

    @Override
    public void initData() {
        // Extras are the defaults for a new condition; a matching condition below overrides them.
        indoor = getBoolean("is_indoor");
        serialNo = getString("serial_no");
        deviceSerialNo = getString("device_serial_no");
        roomSerialNo = getString("room_serial_no");
        areaName = getString("floor_room_name");
        deviceName = getString("device_name");
        linkageBean = EditLinkageHolder.getEditLinkage();
        if (linkageBean != null) {
            List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();
            // The lookup needs a non-empty serial number, so without one the screen always works
            // on a new condition.
            if (linkageConditions != null && linkageConditions.size() > 0 && !TextUtils.isEmpty(serialNo)) {
                for (LinkageBean.LinkageCondition condition : linkageConditions) {
                    if (condition.getConditionSerialNo().equals(serialNo)) {
                        linkageCondition = condition;
                        // areaType 1 is indoor and anything else outdoor. Indoor conditions carry
                        // only the device serial number, so the name is read from the local
                        // database and stays null when the device is not found there.
                        indoor = linkageCondition.getAreaType() == 1;
                        if (indoor) {
                            deviceSerialNo = linkageCondition.getDeviceSerialNo();
                            DeviceBean device = DeviceDbManager.getInstance(TemperatureActivity.this).getDeviceOrNull(deviceSerialNo);
                            deviceName = device != null ? device.getName() : null;
                        }
                        areaName = linkageCondition.getAreaName();
                        roomSerialNo = linkageCondition.getAreaCoding();
                        logicType = linkageCondition.getLogicType();
                        beginValue = linkageCondition.getBeginValue();
                        latitude = linkageCondition.getLatitude();
                        longitude = linkageCondition.getLongitude();
                        scope = linkageCondition.getScopeLong();
                        break;
                    }
                }
            }
        }

        updateViews();
    }

    /**
     * Indoor mode locks the reference area and may open the device picker; outdoor mode opens the
     * map picker and hides the device row.
     */
    private void updateViews() {
        if (indoor) {
            setTitle(R.string.indoor_temperature);

            referenceAreaSetting.setEnabled(false);
            referenceAreaSetting.setRightDrawable(null);
            dataSourceSetting.setVisibility(View.VISIBLE);
            dataSourceSetting.setRightText(deviceName);
            setOnClickListener(dataSourceSetting);
            // The device row is selectable only when the room has more than one device of
            // environment type 2; with two it gets the arrow and is enabled, with one or none it
            // has no arrow and is disabled.
            List<DeviceBean> deviceBeans = DeviceDbManager.getInstance(getContext()).queryRoomDevicesByEnvironment(roomSerialNo, 2);
            // 有多个设备
            if (deviceBeans.size() > 1) {
                dataSourceSetting.setRightDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_list_next_normal));
                dataSourceSetting.setEnabled(true);
            } else {
                dataSourceSetting.setRightDrawable(null);
                dataSourceSetting.setEnabled(false);
            }
        } else {
            setTitle(R.string.outdoor_temperature);

            referenceAreaSetting.setRightDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_list_next_normal));
            // An outdoor condition with no area yet takes the current house's coordinates, range
            // and district, so it can be saved without opening the map.
            if (TextUtils.isEmpty(areaName)) {
                longitude = AppApplication.getInstance().getCurrentHouse().getLongitude();
                latitude = AppApplication.getInstance().getCurrentHouse().getLatitude();
                scope = AppApplication.getInstance().getCurrentHouse().getRange();
                areaName = AppApplication.getInstance().getCurrentHouse().getProvince() + " " + AppApplication.getInstance().getCurrentHouse().getCity() + " " + AppApplication.getInstance().getCurrentHouse().getDistrict();
                roomSerialNo = AppApplication.getInstance().getCurrentHouse().getDistrictId();
            }
            setOnClickListener(referenceAreaSetting);
            dataSourceSetting.setVisibility(View.GONE);
        }
        referenceAreaSetting.setRightText(areaName);
        // Children 0, 2 and 4 of the group are cast to RadioButton as the less than, equal to and
        // greater than buttons, so the layout must keep them at those positions; checking one
        // fires the radio listener.
        switch (logicType) {
            case 1:
                RadioButton lessThan = (RadioButton) whenRadioGroup.getChildAt(0);
                lessThan.setChecked(true);
                break;
            case 2:
                RadioButton equalTo = (RadioButton) whenRadioGroup.getChildAt(2);
                equalTo.setChecked(true);
                break;
            case 3:
                RadioButton greaterThan = (RadioButton) whenRadioGroup.getChildAt(4);
                greaterThan.setChecked(true);
                break;
            default:
                break;

        }
        temperatureSeekBar.setValue(beginValue);
    }

    @Override
    public void onClick(View v) {
        // Opens the map picker for the reference area or the device picker for the data source.
        switch (v.getId()) {
            case R.id.setting_reference_area:
                final Intent intent = new Intent(getContext(), LocationActivity.class);
                LocationData locationData = new LocationData();
                // Only positive coordinates count as an earlier choice and are sent as
                // longitude:latitude with the range, e.g. 116.4 and 39.9 give "116.4:39.9";
                // otherwise the current house's coordinates are sent, and with no house nothing is
                // preset.
                if ( longitude > 0 && latitude > 0) {
                    locationData.location = longitude + ":" + latitude;
                    locationData.scopeLong = scope;
                } else if (AppApplication.getInstance().getCurrentHouse() != null) {
                    locationData.location = AppApplication.getInstance().getCurrentHouse().getLongitude() + ":" + AppApplication.getInstance().getCurrentHouse().getLatitude();
                }
                // The request code must match the check in onActivityResult.
                LocationActivity.startForResult(TemperatureActivity.this, locationData, 1, LocationActivity.LOCATION_REQUEST_CODE);
                break;
            case R.id.setting_data_source_device:
                // The picker gets the current device, room and environment type 2, the same type
                // counted in updateViews; on RESULT_OK the returned device and its room replace
                // the area fields as well.
                Intent intent2 = new Intent(TemperatureActivity.this, DataSourceDeviceActivity.class);
                intent2.putExtra("device_serial_no", deviceSerialNo);
                intent2.putExtra("room_serial_no", roomSerialNo);
                intent2.putExtra("environment_type", 2);
                startActivityForResult(intent2, new BaseActivity.OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        if (resultCode == RESULT_OK) {
                            areaName = data.getStringExtra("floor_room_name");
                            roomSerialNo = data.getStringExtra("room_serial_no");
                            deviceName = data.getStringExtra("device_name");
                            deviceSerialNo = data.getStringExtra("device_serial_no");

                            referenceAreaSetting.setRightText(areaName);
                            dataSourceSetting.setRightText(deviceName);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onRightClick(View v) {
        // An area is required before saving; a toast asks for it and nothing is written.
        if (TextUtils.isEmpty(areaName)) {
            toast(R.string.please_select_reference_area_hint);
            return;
        }
        // No matching condition: create one with a random UUID serial number, append it to the
        // linkage's list (creating the linkage or list when missing) and give it its 1-based
        // position as sort, e.g. the third entry gets 3.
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
            linkageCondition.setConditionType(2);
            linkageConditions.add(linkageCondition);
            linkageCondition.setSort(linkageConditions.indexOf(linkageCondition) + 1);
        }
        // Indoor conditions keep the device serial number; outdoor ones keep coordinates and range
        // instead.
        if (indoor) {
            linkageCondition.setAreaType(1);
            linkageCondition.setDeviceSerialNo(deviceSerialNo);
        } else {
            linkageCondition.setAreaType(2);
            linkageCondition.setLongitude(longitude);
            linkageCondition.setLatitude(latitude);
            linkageCondition.setScopeLong(scope);
        }
        linkageCondition.setAreaName(areaName);
        linkageCondition.setAreaCoding(roomSerialNo);
        // Begin and end both take beginValue, and logicType supplies the comparison.
        linkageCondition.setBeginValue(beginValue);
        linkageCondition.setEndValue(beginValue);
        linkageCondition.setLogicType(logicType);
        linkageCondition.setImageUrl("icon_intelligent_environment_temperature");
        linkageCondition.setBriefing("温度");
        linkageCondition.setStateName("temperature");
        // The condition now lives in the linkage object from the holder; EditLinkageActivity is
        // opened and this screen closes.
        startActivity(EditLinkageActivity.class);
        finish();
    }

    /**
     * Handles the map picker's result: coordinates, range and place names replace the outdoor
     * area, and the province, city and district ids are combined with + into the area coding.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回
        if (resultCode == RESULT_OK && requestCode == LocationActivity.LOCATION_REQUEST_CODE) {
            // 获取地图回传的数据
            LocationData locationData = (LocationData) data.getSerializableExtra("DATA");
            longitude = locationData.longitude;
            latitude = locationData.latitude;
            scope = locationData.scopeLong;
            areaName = locationData.province + " " + locationData.city + " " + locationData.district;
            roomSerialNo = locationData.provinceId + locationData.cityId + locationData.districtId;
            referenceAreaSetting.setRightText(areaName);
        }
    }
}
