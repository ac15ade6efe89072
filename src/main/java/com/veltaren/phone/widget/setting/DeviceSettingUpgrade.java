/*
 * Setting row labelled firmware_update that shows the device's version on the right, in the
 * theme's textColor2 at 12dp. A click opens FirmwareUpdateActivity for this device's serial number
 * with the argument 1.
 */
package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.FirmwareUpdateActivity;

import com.hjq.base.DisplayUtils;

public class DeviceSettingUpgrade extends SettingBar implements View.OnClickListener {

    private DeviceBean device;
    private AppActivity activity;

    public DeviceSettingUpgrade(AppActivity context, DeviceBean deviceBean) {
        this(context, null, deviceBean);
    }

    public DeviceSettingUpgrade(AppActivity context, @Nullable AttributeSet attrs, DeviceBean deviceBean) {
        this(context, attrs, 0, deviceBean);
    }

    /**
     * Constructors without a style resource fall back to R.style.setting_item_style.
     */
    public DeviceSettingUpgrade(AppActivity context, @Nullable AttributeSet attrs, int defStyleAttr, DeviceBean deviceBean) {
        this(context, attrs, defStyleAttr, R.style.setting_item_style, deviceBean);
    }


    public DeviceSettingUpgrade(@NonNull AppActivity context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, DeviceBean deviceBean) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.device = deviceBean;
        this.activity = context;
        setLeftText(R.string.firmware_update);
        // The version is read once here, so the row shows the value the bean held at construction.
        setRightText(device.getVersion());
        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel size that dp2px returns.
        setRightTextSize(0, DisplayUtils.dp2px(context, 12));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        FirmwareUpdateActivity.start(activity, device.getDeviceSerialNo(), 1);
    }
}
