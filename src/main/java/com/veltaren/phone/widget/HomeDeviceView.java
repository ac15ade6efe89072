/*
 * Small device row. It uses the base class for binding views and sending power requests. On a
 * confirmed power change or a refresh, it sets the switch and writes DeviceStatusFormatter's
 * status text into tv_value.
 */
package com.veltaren.phone.widget;

import android.content.Context;

import com.veltaren.phone.R;

import app.db.manager.DeviceDbManager;
import app.device.text.DeviceStatusFormatter;

/**
 * Description: 联网设备列表项
 */
public class HomeDeviceView extends HomeDeviceBaseView {

    public HomeDeviceView(Context context) {
        super(context, null);
    }

    public HomeDeviceView(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_device_item;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Set after super.initViews, because the offline label exists only once the layout is
        // inflated.
        offlineText.setText(R.string.offline);
    }

    /**
     * 电器通电或断电：设备基础状态更新
     */
    @Override
    public void onPowerChanged(boolean isOpen) {
        switchButton.setChecked(isOpen);
        // The device is updated and saved before the status text is rebuilt from it, so the text
        // reflects the new open state.
        device.setIsOpen(isOpen);
        DeviceDbManager.getInstance(getContext()).saveDevice(device);
        valueText.setText(DeviceStatusFormatter.getDeviceStatusText(device));
    }

    /**
     * 重置电器设备数据，并更新视图
     */
    @Override
    public void refresh() {
        super.refresh();
        // 获取设备状态数据，并更新开关状态、视图
        if (device.getIsOnline()) {
            // An offline device keeps whatever switch state the row already showed.
            switchButton.setChecked(device.getIsOpen());
        }
        valueText.setText(DeviceStatusFormatter.getDeviceStatusText(device));
    }
}
