/*
 * A settings row that shows the device's stored sensitivity as a number followed by "s" and, when
 * tapped, opens SensitivitySettingActivity to change it. The activity receives the current value
 * and the device serial number. When the activity returns RESULT_OK, the row's right text is
 * replaced with the returned "sensitivity" string.
 */
package com.veltaren.phone.widget.setting;

import android.app.Activity;
import android.content.Intent;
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
import com.veltaren.phone.ui.activity.SensitivitySettingActivity;

import com.hjq.base.DisplayUtils;

public class DeviceSettingInductionScope extends SettingBar implements View.OnClickListener {

    private AppActivity activity;
    private DeviceBean device;
    private Integer sensitivity;


    public DeviceSettingInductionScope(AppActivity activity, DeviceBean device, String title) {
        this(activity, null, device, title);
    }

    public DeviceSettingInductionScope(AppActivity activity, AttributeSet attrs, DeviceBean device, String title) {
        this(activity, attrs, 0, device, title);
    }

    public DeviceSettingInductionScope(AppActivity activity, AttributeSet attrs, int defStyleAttr, DeviceBean device, String title) {
        this(activity, attrs, defStyleAttr, R.style.setting_item_style, device, title);
    }

    /**
     * The three shorter constructors feed into this one with null attrs, defStyleAttr 0 and
     * R.style.setting_item_style. The device must be non-null, and its
     * getStateData().getSettings() is read here.
     */
    public DeviceSettingInductionScope(@NonNull AppActivity activity, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, DeviceBean device, String title) {
        super(activity, attrs, defStyleAttr, defStyleRes);
        this.device = device;
        this.activity = activity;
        setLeftText(title);
        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        this.sensitivity = device.getStateData().getSettings().getSensitivity();
        // A null sensitivity leaves the right text unset; a value of 5 is shown as "5s".
        if(sensitivity!=null){
            String valueStr = sensitivity + "s";
            setRightText(valueStr);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(params);
        // The size is 12dp converted to pixels for the activity's display.
        setRightTextSize(0, DisplayUtils.dp2px(activity, 12));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity,SensitivitySettingActivity.class);
        // A null sensitivity is sent as 0, so the "value" extra is always an int.
        intent.putExtra("value",sensitivity==null?0:sensitivity);
        intent.putExtra("deviceSerialNo",device.getDeviceSerialNo());
        activity.startActivityForResult(intent,(resultCode,data)->{
            if(resultCode==Activity.RESULT_OK){
                // This local shadows the field, so the field keeps its constructor value and the
                // next tap sends that value again; only the displayed text changes.
                String sensitivity = data.getStringExtra("sensitivity");
                this.setRightText(sensitivity);
            }
        });
    }

}
