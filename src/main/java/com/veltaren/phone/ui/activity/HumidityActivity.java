/*
 * Edits one humidity range condition of the linkage shared through EditLinkageHolder. The
 * condition is indoor (a room and its data-source device) or outdoor (an area with coordinates and
 * a range). initData seeds the fields from the intent extras and lets a saved condition with the
 * same serial number override them. updateViews then fills the page, and the seek bar and the two
 * pickers update the fields. On save, onRightClick writes the fields into the condition, appending
 * a new one to the linkage if needed, then opens EditLinkageActivity and closes this screen.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.base.BaseActivity;
import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.LocationData;
import com.veltaren.phone.ui.activity.map.LocationActivity;
import com.veltaren.phone.widget.SectionSeekBar;

import app.db.manager.DeviceDbManager;
import app.scene.support.EditLinkageHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * desc   : 室内/外湿度, a humidity range condition of the linkage in EditLinkageHolder
 */
public final class HumidityActivity extends AppActivity {

    private SettingBar referenceAreaSetting; // 参考区域
    private SettingBar dataSourceSetting; // 数据源设备
    private TextView conditionText;
    private SectionSeekBar humiditySeekBar;

    /**
     * A new condition starts with the range 40 to 60.
     */
    private int beginValue = 40;
    private int endValue = 60;

    private boolean indoor;
    private String serialNo; // 条件的控制码
    private String areaName; // 区域名称
    private String roomSerialNo; // 房间号, or the district code outdoors
    private String deviceName; // 设备的名字
    private String deviceSerialNo; // 数据源设备序列号
    // 经纬度
    private double longitude;
    private double latitude;
    /**
     * scope is saved as the condition's scopeLong and is passed to the location picker as
     * scopeLong.
     */
    private int scope; // 允许偏差范围

    private LinkageBean linkageBean;
    /**
     * When null, the condition is new. Otherwise it is the same object held in linkageBean's list,
     * so onRightClick edits the shared linkage in place.
     */
    private LinkageBean.LinkageCondition linkageCondition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_humidity;
    }

    @Override
    public void initView() {
        referenceAreaSetting = findViewById(R.id.setting_reference_area);
        dataSourceSetting = findViewById(R.id.setting_data_source_device);
        conditionText = findViewById(R.id.tv_humidity_condition);
        humiditySeekBar = findViewById(R.id.humidity_seek_bar);
        getTitleBar().setRightTitle(R.string.save);

        humiditySeekBar.setOnSeekBarChangeListener(new SectionSeekBar.SeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onValueSelected(int begin, int end) {
                // Both the final selection and live dragging update the fields and the text, so
                // the saved range matches the last value shown.
                updateRange(begin, end);
            }

            @Override
            public void onProgressChanged(int begin, int end) {
                updateRange(begin, end);
            }
        });
    }

    @Override
    public void initData() {
        // The extras seed a new condition; a saved condition with the same serial number overrides them.
        indoor = getBoolean("is_indoor");
        serialNo = getString("serial_no");
        deviceSerialNo = getString("device_serial_no");
        roomSerialNo = getString("room_serial_no");
        areaName = getString("floor_room_name");
        deviceName = getString("device_name");
        linkageBean = EditLinkageHolder.getEditLinkage();
        // The saved-condition lookup runs only with a linkage, a condition list and a non-empty
        // serial number. With no match, the extras stay as they were.
        if (linkageBean != null && linkageBean.getLinkageConditions() != null && !TextUtils.isEmpty(serialNo)) {
            for (LinkageBean.LinkageCondition condition : linkageBean.getLinkageConditions()) {
                if (serialNo.equals(condition.getConditionSerialNo())) {
                    linkageCondition = condition;
                    // Area type 1 is indoor, 2 outdoor
                    indoor = condition.getAreaType() == 1;
                    if (indoor) {
                        deviceSerialNo = condition.getDeviceSerialNo();
                        DeviceBean device = DeviceDbManager.getInstance(this).getDeviceOrNull(deviceSerialNo);
                        // A device missing from the local database leaves the name null, so the
                        // data-source row shows no name.
                        deviceName = device != null ? device.getName() : null;
                    }
                    areaName = condition.getAreaName();
                    // A saved condition's area coding takes the place of roomSerialNo, whether
                    // that is an indoor room or an outdoor district code.
                    roomSerialNo = condition.getAreaCoding();
                    beginValue = condition.getBeginValue();
                    endValue = condition.getEndValue();
                    latitude = condition.getLatitude();
                    longitude = condition.getLongitude();
                    scope = condition.getScopeLong();
                    break;
                }
            }
        }
        updateViews();
    }

    private void updateViews() {
        if (indoor) {
            setTitle(R.string.indoor_humidity);
            // Indoors, the reference area can't be picked directly. It changes only together with
            // the device chosen in DataSourceDeviceActivity.
            referenceAreaSetting.setEnabled(false);
            referenceAreaSetting.setRightDrawable(null);
            dataSourceSetting.setVisibility(View.VISIBLE);
            dataSourceSetting.setRightText(deviceName);
            // Another data source can be picked only when the room has more than one humidity device
            List<DeviceBean> deviceBeans = DeviceDbManager.getInstance(this).queryRoomDevicesByEnvironment(roomSerialNo, 3);
            if (deviceBeans.size() > 1) {
                dataSourceSetting.setRightDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_list_next_normal));
                dataSourceSetting.setEnabled(true);
                // The click listener is set only in this branch, so a disabled data-source row
                // never reaches onClick.
                setOnClickListener(dataSourceSetting);
            } else {
                dataSourceSetting.setRightDrawable(null);
                dataSourceSetting.setEnabled(false);
            }
        } else {
            setTitle(R.string.outdoor_humidity);
            referenceAreaSetting.setRightDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_list_next_normal));
            // Without an area yet, the current house's location, range and district are the reference
            if (TextUtils.isEmpty(areaName)) {
                // Outdoors with no area yet, the current house's district fills it in. The name is
                // built as "province city district", and the district id becomes the area coding.
                HouseBean house = AppApplication.getInstance().getCurrentHouse();
                longitude = house.getLongitude();
                latitude = house.getLatitude();
                scope = house.getRange();
                areaName = house.getProvince() + " " + house.getCity() + " " + house.getDistrict();
                roomSerialNo = house.getDistrictId();
            }
            setOnClickListener(referenceAreaSetting);
            dataSourceSetting.setVisibility(View.GONE);
        }
        referenceAreaSetting.setRightText(areaName);
        // The seek bar and the text are set from the same range, so a restored condition shows its
        // saved values.
        humiditySeekBar.setValues(beginValue, endValue);
        conditionText.setText(getString(R.string.effective_when_holder, beginValue + "%~" + endValue + "%"));
    }

    private void updateRange(int begin, int end) {
        beginValue = begin;
        endValue = end;
        conditionText.setText(getString(R.string.effective_when_holder, beginValue + "%~" + endValue + "%"));
    }

    @Override
    public void onClick(View v) {
        if (v == referenceAreaSetting) {
            LocationData locationData = new LocationData();
            // Only positive coordinates count as set. When either is zero or negative, the picker
            // opens with an empty LocationData.
            if (longitude > 0 && latitude > 0) {
                locationData.location = longitude + ":" + latitude;
                locationData.scopeLong = scope;
            }
            // The request code is checked in onActivityResult
            LocationActivity.startForResult(this, locationData, 1, LocationActivity.LOCATION_REQUEST_CODE);
        } else if (v == dataSourceSetting) {
            Intent intent = new Intent(this, DataSourceDeviceActivity.class);
            intent.putExtra("device_serial_no", deviceSerialNo);
            intent.putExtra("room_serial_no", roomSerialNo);
            intent.putExtra("environment_type", 3);
            // This result comes back through BaseActivity's callback, not through the
            // onActivityResult override below.
            startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                @Override
                public void onActivityResult(int resultCode, @Nullable Intent data) {
                    if (resultCode == RESULT_OK) {
                        // The picked device also brings its room. The room serial number replaces
                        // the area coding that onRightClick will save.
                        areaName = data.getStringExtra("floor_room_name");
                        roomSerialNo = data.getStringExtra("room_serial_no");
                        deviceName = data.getStringExtra("device_name");
                        deviceSerialNo = data.getStringExtra("device_serial_no");
                        referenceAreaSetting.setRightText(areaName);
                        dataSourceSetting.setRightText(deviceName);
                    }
                }
            });
        }
    }

    @Override
    public void onRightClick(View v) {
        // An area is required. Indoors, it can only come from the extras, a saved condition or the
        // device picker.
        if (TextUtils.isEmpty(areaName)) {
            toast(R.string.please_select_reference_area_hint);
            return;
        }
        // A new condition is appended to the shared linkage with type 3 and a 1-based sort number
        if (linkageCondition == null) {
            if (linkageBean == null) {
                linkageBean = new LinkageBean();
                // A new linkage is put into the holder, so EditLinkageActivity and later condition
                // pages see the same object.
                EditLinkageHolder.saveEditLinkage(linkageBean);
            }
            List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();
            if (linkageConditions == null) {
                linkageConditions = new ArrayList<>();
            }
            // The list is set back on the linkage, because a list created just above is not yet
            // attached.
            linkageBean.setLinkageConditions(linkageConditions);
            linkageCondition = new LinkageBean.LinkageCondition();
            linkageCondition.setConditionSerialNo(UUID.randomUUID().toString());
            linkageCondition.setConditionType(3);
            linkageConditions.add(linkageCondition);
            // The sort number is the 1-based position in the list. With two conditions already
            // present, the new one lands at index 2 and gets sort 3.
            linkageCondition.setSort(linkageConditions.indexOf(linkageCondition) + 1);
        }
        // Only the fields of the chosen area type are written. An existing condition keeps
        // whatever values the other type left on it.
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
        // The condition holds while the humidity is inside the range
        linkageCondition.setBeginValue(beginValue);
        linkageCondition.setEndValue(endValue);
        linkageCondition.setLogicType(4);
        linkageCondition.setImageUrl("icon_intelligent_environment_humidity");
        linkageCondition.setBriefing("湿度");
        linkageCondition.setStateName("humidity");
        // The edited linkage is handed on through the holder, and this screen is closed so going
        // back skips it.
        startActivity(EditLinkageActivity.class);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location picker's request code is handled here. A successful result is expected
        // to carry a LocationData under "DATA".
        if (resultCode == RESULT_OK && requestCode == LocationActivity.LOCATION_REQUEST_CODE) {
            LocationData locationData = (LocationData) data.getSerializableExtra("DATA");
            longitude = locationData.longitude;
            latitude = locationData.latitude;
            scope = locationData.scopeLong;
            areaName = locationData.province + " " + locationData.city + " " + locationData.district;
            // The area coding joins the three ids as text: "p", "c" and "d" give "pcd".
            roomSerialNo = locationData.provinceId + locationData.cityId + locationData.districtId;
            referenceAreaSetting.setRightText(areaName);
        }
    }
}
