/*
 * Settings row labelled for switch binding that, when tapped, opens SwitchBindActivity for the
 * device's serial number, house serial number and device type. Unlike the other rows in this
 * package, it sets no right text.
 */
package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.SwitchBindActivity;

import com.hjq.base.DisplayUtils;

public class DeviceSettingBinding extends SettingBar implements View.OnClickListener {
    /**
     * Read only when the row is clicked, so the serials and type passed on are the bean's values
     * at tap time, not at construction.
     */
    private DeviceBean device;
    private AppActivity activity;
    public DeviceSettingBinding(AppActivity context, DeviceBean device) {
        this(context, null,device);
    }

    public DeviceSettingBinding(AppActivity context, @Nullable AttributeSet attrs,DeviceBean device) {
        this(context, attrs,0,device);
    }

    public DeviceSettingBinding(AppActivity context, AttributeSet attrs, int defStyle,DeviceBean device) {
        this(context, attrs, defStyle, R.style.setting_item_style,device);
    }

    /**
     * The shorter constructors reach here with defStyle 0 and setting_item_style as defaults.
     */
    public DeviceSettingBinding(@NonNull AppActivity context, @Nullable AttributeSet attrs, int defStyle, int styleResId,DeviceBean deviceBean) {
        super(context, attrs, defStyle, styleResId);
        this.device = deviceBean;
        this.activity = context;
        setLeftText(R.string.switch_binding);
        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setRightTextSize(0, DisplayUtils.dp2px(context, 12));

        setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        // No result callback is registered, so this row's display is not updated after the bind
        // screen closes.
        SwitchBindActivity.startForDevice(activity,device.getDeviceSerialNo(),device.getHouseSerialNo(), device.getDeviceType());
    }
}
