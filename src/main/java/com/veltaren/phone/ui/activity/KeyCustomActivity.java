/*
 * Shows a key-customisation screen for a wall switch, with one of four button-panel views chosen
 * by the device's type. The device's serial number comes from the launching Intent, and the device
 * record is read from the local device database. That record's custom key list supplies the label
 * for each key position. The right title-bar button returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.view.View;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.btnview.OneButtonView;
import com.veltaren.phone.widget.btnview.OneTwoThreeFourSixEightNineButtonView;

import app.db.manager.DeviceDbManager;
import app.device.text.DeviceType;

import java.util.List;

/**
 * 按键自定义
 */
public class KeyCustomActivity extends AppActivity {

    /**
     * Each panel type handles a different key count (1, 2, 4 or 8), and initData leaves exactly
     * one visible for a recognised switch type.
     */
    private OneButtonView oneButtonView;
    private OneTwoThreeFourSixEightNineButtonView twoButtonView;
    private OneTwoThreeFourSixEightNineButtonView fourButtonView;
    private OneTwoThreeFourSixEightNineButtonView eightButtonView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_key_custom;
    }

    @Override
    public void initView() {
        oneButtonView = findViewById(R.id.btn_view_1);
        twoButtonView = findViewById(R.id.btn_view_2);
        fourButtonView = findViewById(R.id.btn_view_4);
        eightButtonView = findViewById(R.id.btn_view_8);
    }

    /**
     * Sends the local sourceName back under the "DATA" extra, so the caller gets a result without
     * any key label attached.
     */
    @Override
    public void onRightClick(View view) {
        Intent intent = new Intent();
        String sourceName = "";
        intent.putExtra("DATA", sourceName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void initData() {
        // The serial number key must match the one the caller used; the device bean is then looked
        // up by it in the local database.
        String serialNo = getIntent().getStringExtra("deviceSerialNo");
        DeviceBean mDevices = DeviceDbManager.getInstance(getContext()).getDeviceBySerialNo(serialNo);
        // Matches the stored device type against each wall-switch variant's string form; if none
        // match, no visibility is changed and the layout's own settings stay in place.
        if (mDevices.getDeviceType().equals(DeviceType.WALL_SWITCH1.stringType)) {
            oneButtonView.setVisibility(View.VISIBLE);
            twoButtonView.setVisibility(View.GONE);
            fourButtonView.setVisibility(View.GONE);
            eightButtonView.setVisibility(View.GONE);
        } else if (mDevices.getDeviceType().equals(DeviceType.WALL_SWITCH2.stringType)) {
            oneButtonView.setVisibility(View.GONE);
            twoButtonView.setVisibility(View.VISIBLE);
            fourButtonView.setVisibility(View.GONE);
            eightButtonView.setVisibility(View.GONE);
        } else if (mDevices.getDeviceType().equals(DeviceType.WALL_SWITCH4.stringType)) {
            oneButtonView.setVisibility(View.GONE);
            twoButtonView.setVisibility(View.GONE);
            fourButtonView.setVisibility(View.VISIBLE);
            eightButtonView.setVisibility(View.GONE);
        } else if (mDevices.getDeviceType().equals(DeviceType.WALL_SWITCH8.stringType)) {
            oneButtonView.setVisibility(View.GONE);
            twoButtonView.setVisibility(View.GONE);
            fourButtonView.setVisibility(View.GONE);
            eightButtonView.setVisibility(View.VISIBLE);
        }
        // Labels are updated after the visibility branch and for every device, whether or not a
        // branch matched.
        updateButtonLabels(mDevices.getDeviceCustomKeys());
    }

    /**
     * Starts all eight labels at the shared custom_name string and overrides each from the key
     * whose index string is "1" to "8". For example, keys [{index "2", name "Lamp"}] give label 1
     * the default and label 2 "Lamp". When two entries share an index the later one wins, and
     * indexes outside "1"–"8" are ignored. A null list leaves every label at the default.
     */
    private void updateButtonLabels(List<DeviceCustomKeyBean.KeyData> mKeyData) {

        String customName = getString(R.string.custom_name);
        String custom1Name = customName;
        String custom2Name = customName;
        String custom3Name = customName;
        String custom4Name = customName;
        String custom5Name = customName;
        String custom6Name = customName;
        String custom7Name = customName;
        String custom8Name = customName;

        if (mKeyData != null) {
            for (DeviceCustomKeyBean.KeyData keyData : mKeyData) {
                switch (keyData.getKeyIndex()) {
                    case "1":
                        custom1Name = keyData.getKeyName();
                        break;
                    case "2":
                        custom2Name = keyData.getKeyName();
                        break;
                    case "3":
                        custom3Name = keyData.getKeyName();
                        break;
                    case "4":
                        custom4Name = keyData.getKeyName();
                        break;
                    case "5":
                        custom5Name = keyData.getKeyName();
                        break;
                    case "6":
                        custom6Name = keyData.getKeyName();
                        break;
                    case "7":
                        custom7Name = keyData.getKeyName();
                        break;
                    case "8":
                        custom8Name = keyData.getKeyName();
                        break;
                    default:
                        break;
                }
            }
        }

        // All four panels are labelled, including hidden ones, and each takes the first 1, 2, 4 or
        // 8 names in key order.
        oneButtonView.setText(custom1Name);
        twoButtonView.setLabels2(custom1Name, custom2Name);
        fourButtonView.setLabels4(custom1Name, custom2Name, custom3Name, custom4Name);
        eightButtonView.setLabels8(custom1Name, custom2Name, custom3Name, custom4Name,
                custom5Name, custom6Name, custom7Name, custom8Name);
    }
}
