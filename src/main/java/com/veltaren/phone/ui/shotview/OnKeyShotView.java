/*
 * Single-button action for a remote-controlled device: each tap stores "1" under a control key
 * picked from deviceType.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;
import android.view.View;

import com.veltaren.phone.R;
import com.veltaren.phone.widget.btnview.OneButtonView;

public class OnKeyShotView extends BaseDeviceActView {
    private OneButtonView button;
    private String controlType;

    public OnKeyShotView(Context context, String deviceType) {
        super(context, deviceType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.one_key_shot_view;
    }

    @Override
    public void initViews() {
        button = findViewById(R.id.btn_view);

        // The first matching substring wins, so 433 is checked before 315 and both before
        // infra-red; with no match controlType stays null.
        if (deviceType.contains("wireless_433")) {
            controlType = "wirelessctrl_433";
        } else if (deviceType.contains("wireless_315")) {
            controlType = "wirelessctrl_315";
        } else if (deviceType.contains("infra-red")) {
            controlType = "irctrl";
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putValue(controlType, "1");
            }
        });
    }

    /**
     * Nothing is restored, since a tap stores a fixed value and the button shows no state.
     */
    @Override
    public void refreshState() {
    }

}
