/*
 * Shows a single on/off switch and records its state as the "power" act: "1" for on, "0" for off.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;

import com.veltaren.phone.R;
import com.veltaren.phone.widget.SwitchDeviceView;

public class DeviceLightShutView extends BaseDeviceActView {

    private SwitchDeviceView switchView;

    public DeviceLightShutView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.light_device_ly;
    }

    @Override
    public void initViews() {
        switchView = findViewById(R.id.switch_view);
        switchView.setOnClickListener(new SwitchDeviceView.OnSwitchListener() {
            @Override
            public void onSwitch() {
                // Flips the switch first, so the value stored next is the new state.
                switchView.setState(!switchView.isOpen());
                putValue("power", switchView.isOpen() ? "1" : "0");
            }
        });
    }

    @Override
    public void refreshState() {
        // An empty act map means a new scene, so power defaults to on.
        if (deviceActs.size() == 0) {
            putValue("power", "1");
        }
        switchView.setState("1".equals(getValue("power", "0")));
    }

}
