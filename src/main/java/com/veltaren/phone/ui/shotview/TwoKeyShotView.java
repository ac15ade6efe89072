/*
 * Drives a two-key remote panel: each button press sends its ID as the key value through the base
 * class, never with a serial number. The control type is chosen from markers in the device type
 * string, and no custom labels are loaded.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;

import com.veltaren.phone.R;
import com.veltaren.phone.widget.btnview.OneTwoThreeFourSixEightNineButtonView;

import com.veltaren.phone.widget.listener.OnBtnClickListener;

public class TwoKeyShotView extends BaseDeviceActView {

    private OneTwoThreeFourSixEightNineButtonView buttonView;
    private String controlType;

    public TwoKeyShotView(Context context, String deviceType)
    {
        super(context,deviceType);
    }

    @Override
    public void refreshState() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.two_key_shot_view;
    }

    @Override
    public void initViews() {
        buttonView = findViewById(R.id.btn_view);
        // controlType stays null when none of the three markers is present.
        if (deviceType.contains("wireless_433")) {
            controlType = "wirelessctrl_433";
        } else if (deviceType.contains("wireless_315")) {
            controlType = "wirelessctrl_315";
        } else if (deviceType.contains("infra-red")) {
            controlType = "irctrl";
        }

        buttonView.setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onBtnClick(int btnID) {
                putValue(controlType, String.valueOf(btnID));
            }
        });
    }
}
