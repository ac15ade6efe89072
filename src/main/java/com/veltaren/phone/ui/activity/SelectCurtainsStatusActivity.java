/*
 * Edits an existing curtain stroke-percentage condition, or adds a new one, in the linkage held by
 * EditLinkageHolder. initData fills the device and area fields from intent extras. If "serial_no"
 * matches an existing condition's serial number, it takes the device, area and range from that
 * condition instead, and refreshRange pushes the range to the label and seek bar. The seek bar
 * callbacks keep beginValue and endValue in step with the user's drag. The right title-bar action
 * writes everything into the condition, creating the linkage and condition first when needed, then
 * opens EditLinkageActivity and closes this screen.
 */
package com.veltaren.phone.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltaren.api.entity.LinkageBean;
import app.db.manager.DeviceDbManager;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import app.scene.support.EditLinkageHolder;
import com.veltaren.phone.widget.SectionSeekBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Selects the curtain stroke percentage range used as a linkage condition.
 */
public final class SelectCurtainsStatusActivity extends AppActivity {

    private TextView percentageView;
    private SectionSeekBar seekBar;
    /**
     * Default range used when no existing condition matches; the label then shows "45%~65%"
     * through effective_when_holder.
     */
    private int beginValue = 45;
    private int endValue = 65;
    private String deviceSerialNo, roomSerialNo, floorRoomName, deviceName, deviceImage;
    private String serialNo;
    private LinkageBean linkage;
    /**
     * Stays null for a new condition, which makes onRightClick create and append one.
     */
    private LinkageBean.LinkageCondition condition;


    @Override
    public int getLayoutId() {
        return R.layout.activity_select_section;
    }

    @Override
    public void initView() {
        percentageView = findViewById(R.id.tv_percentage);
        seekBar = findViewById(R.id.section_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SectionSeekBar.SeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onProgressChanged(int begin, int end) {
                // The label is rewritten only when either end of the range actually changed.
                if (beginValue != begin || endValue != end) {
                    beginValue = begin;
                    endValue = end;
                    percentageView.setText(getString(R.string.effective_when_holder, beginValue + "%" + "~" + endValue + "%"));
                }
            }

            @Override
            public void onValueSelected(int begin, int end) {
                if (beginValue != begin || endValue != end) {
                    beginValue = begin;
                    endValue = end;
                    percentageView.setText(getString(R.string.effective_when_holder, beginValue + "%" + "~" + endValue + "%"));
                }
            }
        });
    }

    @Override
    public void initData() {
        serialNo = getString("serial_no");
        deviceSerialNo = getString("device_serial_no");
        roomSerialNo = getString("room_serial_no");
        floorRoomName = getString("floor_room_name");
        deviceName = getString("device_name");
        deviceImage = getString("device_image");
        linkage = EditLinkageHolder.getEditLinkage();
        if (linkage != null) {
            List<LinkageBean.LinkageCondition> linkageConditions = this.linkage.getLinkageConditions();
            // An empty serial_no skips the search, so the screen adds a new condition.
            if (linkageConditions != null && linkageConditions.size() > 0 && !TextUtils.isEmpty(serialNo)) {
                for (LinkageBean.LinkageCondition itemCondition : linkageConditions) {
                    if (itemCondition.getConditionSerialNo().equals(serialNo)) {
                        this.condition = itemCondition;
                        deviceSerialNo = condition.getDeviceSerialNo();
                        // The device name comes from the local device database, not from the
                        // intent extra.
                        deviceName = DeviceDbManager.getInstance(this).getDeviceOrNull(deviceSerialNo).getName();
                        floorRoomName = condition.getAreaName();
                        roomSerialNo = condition.getAreaCoding();
                        beginValue = condition.getBeginValue();
                        endValue = condition.getEndValue();
                        break;
                    }
                }
            }
        }

        refreshRange();

    }


    private void refreshRange() {
        percentageView.setText(getString(R.string.effective_when_holder, beginValue + "%" + "~" + endValue + "%"));
        seekBar.setValues(beginValue, endValue);
    }


    @Override
    public void onRightClick(View v) {
        if (this.condition == null) {
            if (this.linkage == null) {
                this.linkage = new LinkageBean();
                // A new linkage is stored in the holder so EditLinkageActivity reads the same
                // object.
                EditLinkageHolder.saveEditLinkage(linkage);
            }
            List<LinkageBean.LinkageCondition> linkageConditions = this.linkage.getLinkageConditions();
            if (linkageConditions == null) {
                linkageConditions = new ArrayList<>();
            }
            // Set back on the linkage so that a freshly created list is attached to it.
            linkage.setLinkageConditions(linkageConditions);
            this.condition = new LinkageBean.LinkageCondition();
            this.condition.setConditionSerialNo(UUID.randomUUID().toString());
            this.condition.setConditionType(8);
            linkageConditions.add(this.condition);
            // Sort is the 1-based position after appending; the third condition in the list gets
            // sort 3.
            this.condition.setSort(linkageConditions.indexOf(this.condition) + 1);
        }
        // These fields are written for new and existing conditions alike, so an edit replaces the
        // old range and area.
        this.condition.setAreaType(1);
        this.condition.setDeviceSerialNo(deviceSerialNo);
        this.condition.setAreaName(floorRoomName);
        this.condition.setAreaCoding(roomSerialNo);
        this.condition.setBeginValue(beginValue);
        this.condition.setEndValue(endValue);
        this.condition.setLogicType(4);
        this.condition.setImageUrl(deviceImage);
        this.condition.setBriefing(deviceName);
        this.condition.setStateName("strokepercentage");

        startActivity(EditLinkageActivity.class);
        finish();
    }
}
