/*
 * Edits one sunrise/sunset condition of the linkage held by EditLinkageHolder. The condition fires
 * at an offset from sunrise or sunset at a reference area. initData finds the condition by
 * "serial_no", or falls back to the current house's area for a new one. The radio group, the time
 * dialog, the location picker and the weekday buttons then change the fields. Saving writes every
 * field into the condition, adding it to the shared linkage if it is new, and then opens
 * EditLinkageActivity.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.SwitchButton;
import com.lxj.xpopup.XPopup;
import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.LocationData;
import com.veltaren.phone.bean.SunriseSunsetTimeBean;
import com.veltaren.phone.ui.activity.map.LocationActivity;
import com.veltaren.phone.ui.dialog.BottomSunriseSunsetDialog;

import app.scene.support.EditLinkageHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * desc   : 日出日落, a condition at an offset from sunrise or sunset at the reference area, once or
 * on chosen weekdays
 */
public final class SunriseSunsetActivity extends AppActivity {

    private SettingBar referenceAreaSetting; // 参考区域
    private SettingBar timeSetting; // 相对日出日落的时间
    private RadioGroup sunRadioGroup;
    private SwitchButton repeatSwitch;
    private View selectDayLayout;
    private View[] dayButtons;

    /**
     * Created on first use and reused afterwards, so the popup is built only once.
     */
    private BottomSunriseSunsetDialog timeDialog;

    // 1 日出, 2 日落
    private int sunPositionType = 1;
    // Offset from the sun event in milliseconds, negative before it
    private int timeLong;

    /**
     * Display text of the reference area, province, city and district separated by spaces; an
     * empty value at load time means no area has been chosen yet.
     */
    private String areaName;
    /**
     * Area code, taken either from the house's district id or from the ids returned by the
     * location picker.
     */
    private String areaCode;
    private double longitude;
    private double latitude;
    /**
     * Range around the reference point, carried from the house's range or the picker's scopeLong.
     */
    private int scope;

    /**
     * The linkage being edited, shared with EditLinkageActivity through EditLinkageHolder; it may
     * be null until a new condition is saved.
     */
    private LinkageBean linkageBean;
    /**
     * The condition being edited, found by serial number; null means saving will create a new one.
     */
    private LinkageBean.LinkageCondition linkageCondition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sunrise_sunset;
    }

    @Override
    public void initView() {
        setTitle(R.string.sunrise_sunset);
        getTitleBar().setRightTitle(R.string.save);
        referenceAreaSetting = findViewById(R.id.setting_reference_area);
        timeSetting = findViewById(R.id.setting_time);
        sunRadioGroup = findViewById(R.id.sun_radio_group);
        repeatSwitch = findViewById(R.id.btn_switch);
        selectDayLayout = findViewById(R.id.select_day_layout);
        // Monday first, in the order of the condition's weekday flags
        dayButtons = new View[] {findViewById(R.id.btn_monday), findViewById(R.id.btn_tuesday),
                findViewById(R.id.btn_wednesday), findViewById(R.id.btn_thursday), findViewById(R.id.btn_friday),
                findViewById(R.id.btn_saturday), findViewById(R.id.btn_sunday)};
        setOnClickListener(dayButtons);
        setOnClickListener(referenceAreaSetting, timeSetting);

        sunRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than sunset counts as sunrise, matching the 1/2 encoding of
                // sunPositionType.
                sunPositionType = checkedId == R.id.type_sunset ? 2 : 1;
                // The time text names the event, so it is rebuilt whenever the event changes.
                timeSetting.setRightText(getTimeText());
            }
        });
        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The weekday buttons show only while repeat is on; their selection is kept while
                // hidden, but saving ignores it when repeat is off.
                selectDayLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void initData() {
        // A "serial_no" extra that matches an existing condition means edit mode; without one, the
        // screen starts a new condition.
        String serialNo = getString("serial_no");
        linkageBean = EditLinkageHolder.getEditLinkage();
        if (linkageBean != null && linkageBean.getLinkageConditions() != null && !TextUtils.isEmpty(serialNo)) {
            for (LinkageBean.LinkageCondition condition : linkageBean.getLinkageConditions()) {
                if (serialNo.equals(condition.getConditionSerialNo())) {
                    linkageCondition = condition;
                    areaName = condition.getAreaName();
                    areaCode = condition.getAreaCoding();
                    longitude = condition.getLongitude();
                    latitude = condition.getLatitude();
                    scope = condition.getScopeLong();
                    sunPositionType = condition.getSunPositionType();
                    timeLong = condition.getTimeLong();
                    // Timing type 1 means repeating; checking the switch also runs its listener,
                    // which shows the weekday row.
                    repeatSwitch.setChecked(condition.getTimingType() == 1);
                    boolean[] days = {condition.isMonday(), condition.isTuesday(), condition.isWednesday(),
                            condition.isThursday(), condition.isFriday(), condition.isSaturday(), condition.isSunday()};
                    for (int i = 0; i < dayButtons.length; i++) {
                        dayButtons[i].setSelected(days[i]);
                    }
                    // Only the first condition with this serial number is loaded.
                    break;
                }
            }
        }
        // Without an area yet, the current house's location, range and district are the reference
        if (TextUtils.isEmpty(areaName)) {
            HouseBean house = AppApplication.getInstance().getCurrentHouse();
            longitude = house.getLongitude();
            latitude = house.getLatitude();
            scope = house.getRange();
            // For example, "Guangdong Shenzhen Nanshan"; the code is the district id alone.
            areaName = house.getProvince() + " " + house.getCity() + " " + house.getDistrict();
            areaCode = house.getDistrictId();
        }
        referenceAreaSetting.setRightText(areaName);
        // Checking a different button runs the radio listener, which keeps sunPositionType and the
        // time text in sync.
        sunRadioGroup.check(sunPositionType == 2 ? R.id.type_sunset : R.id.type_sunrise);
        // Set here as well, since the listener does not run when the button was already checked.
        timeSetting.setRightText(getTimeText());
    }

    /**
     * The event's name and the offset, e.g. "Sunset 30 minutes before".
     */
    private String getTimeText() {
        String text = getString(sunPositionType == 2 ? R.string.sunset : R.string.sunrise) + " ";
        // The offset is turned into whole minutes and the sign is dropped, because the sign only
        // chooses between later and ago: -1,800,000 ms gives 30 minutes ago.
        int minutes = Math.abs(timeLong / 1000 / 60);
        if (timeLong == 0) {
            return text + getString(R.string.when_time);
        } else if (minutes >= 60) {
            // Hours use integer division, so a 90-minute offset (5,400,000 ms) shows as 1 hour
            // later.
            return text + getString(timeLong > 0 ? R.string.when_hours_later_holder : R.string.when_hours_ago_holder, minutes / 60);
        } else {
            return text + getString(timeLong > 0 ? R.string.when_minutes_later_holder : R.string.when_minutes_ago_holder, minutes);
        }
    }

    private void showTimeDialog() {
        if (timeDialog == null) {
            timeDialog = new BottomSunriseSunsetDialog(this);
            timeDialog.setDialogClickListener(new BottomSunriseSunsetDialog.SunriseSunsetListener() {
                @Override
                public void onTimeSelected(SunriseSunsetTimeBean item) {
                    timeDialog.dismiss();
                    // The dialog's offsets are in seconds
                    timeLong = item.getValue() * 1000;
                    timeSetting.setRightText(item.getPickerViewText());
                }
            });
            // XPopup binds the dialog once; later calls only update and show it.
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(timeDialog);
        }
        // The dialog is synced on every show, so it opens on the current event and offset; seconds
        // are converted back from milliseconds.
        timeDialog.setSunriseSunsetType(sunPositionType);
        timeDialog.setTimeLong(timeLong / 1000);
        timeDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == referenceAreaSetting) {
            LocationData locationData = new LocationData();
            // The current point and range are passed only when both coordinates are above zero;
            // otherwise an empty LocationData is sent.
            if (longitude > 0 && latitude > 0) {
                locationData.location = longitude + ":" + latitude;
                locationData.scopeLong = scope;
            }
            // The request code is checked in onActivityResult
            LocationActivity.startForResult(this, locationData, 1, LocationActivity.LOCATION_REQUEST_CODE);
        } else if (v == timeSetting) {
            showTimeDialog();
        } else {
            // One of the weekday buttons: its selected state is the weekday flag
            v.setSelected(!v.isSelected());
        }
    }

    @Override
    public void onRightClick(View v) {
        // A save is refused only when repeat is on and no weekday is selected; a one-time
        // condition needs no days.
        boolean anyDay = false;
        for (View dayButton : dayButtons) {
            anyDay |= dayButton.isSelected();
        }
        if (repeatSwitch.isChecked() && !anyDay) {
            toast(R.string.please_select_repeat_day_hint);
            return;
        }
        // A new condition is appended to the shared linkage with type 6 and a 1-based sort number
        if (linkageCondition == null) {
            // A new linkage is stored in the holder, so EditLinkageActivity reads the same object.
            if (linkageBean == null) {
                linkageBean = new LinkageBean();
                EditLinkageHolder.saveEditLinkage(linkageBean);
            }
            List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();
            if (linkageConditions == null) {
                linkageConditions = new ArrayList<>();
            }
            // Set back on the linkage because the list may have just been created.
            linkageBean.setLinkageConditions(linkageConditions);
            linkageCondition = new LinkageBean.LinkageCondition();
            linkageCondition.setConditionSerialNo(UUID.randomUUID().toString());
            linkageCondition.setConditionType(6);
            linkageConditions.add(linkageCondition);
            // The sort number is the condition's 1-based position, so the third condition gets 3.
            linkageCondition.setSort(linkageConditions.indexOf(linkageCondition) + 1);
        }
        linkageCondition.setAreaType(2);
        linkageCondition.setAreaName(areaName);
        linkageCondition.setAreaCoding(areaCode);
        linkageCondition.setLongitude(longitude);
        linkageCondition.setLatitude(latitude);
        linkageCondition.setScopeLong(scope);
        linkageCondition.setSunPositionType(sunPositionType);
        linkageCondition.setTimeLong(timeLong);
        // Weekday flags are kept only while repeat is on, as for a timing condition
        boolean repeat = repeatSwitch.isChecked();
        linkageCondition.setTimingType(repeat ? 1 : 0);
        linkageCondition.setMonday(repeat && dayButtons[0].isSelected());
        linkageCondition.setTuesday(repeat && dayButtons[1].isSelected());
        linkageCondition.setWednesday(repeat && dayButtons[2].isSelected());
        linkageCondition.setThursday(repeat && dayButtons[3].isSelected());
        linkageCondition.setFriday(repeat && dayButtons[4].isSelected());
        linkageCondition.setSaturday(repeat && dayButtons[5].isSelected());
        linkageCondition.setSunday(repeat && dayButtons[6].isSelected());
        // The icon name follows the event chosen.
        linkageCondition.setImageUrl(sunPositionType == 2 ? "icon_intelligent_environment_sunset" : "icon_intelligent_environment_sunrise");
        linkageCondition.setBriefing("日出日落");
        // The result goes back through the shared holder, not a result intent, so this screen
        // opens the editor and closes.
        startActivity(EditLinkageActivity.class);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == LocationActivity.LOCATION_REQUEST_CODE) {
            // The picker returns its result under "DATA"; replies with other request codes or a
            // cancel leave the area unchanged.
            LocationData locationData = (LocationData) data.getSerializableExtra("DATA");
            longitude = locationData.longitude;
            latitude = locationData.latitude;
            scope = locationData.scopeLong;
            areaName = locationData.province + " " + locationData.city + " " + locationData.district;
            // The code is built from the province, city and district ids returned by the picker.
            areaCode = locationData.provinceId + locationData.cityId + locationData.districtId;
            referenceAreaSetting.setRightText(areaName);
        }
    }
}
