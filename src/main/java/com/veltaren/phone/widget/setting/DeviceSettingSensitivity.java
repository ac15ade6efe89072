/*
 * A settings row that shows a device's sensitivity in seconds and opens SensitivitySettingActivity
 * to change it. The initial value is read from the DeviceBean once, in the constructor. After that
 * the row shows whatever label the activity returns.
 */
package com.veltaren.phone.widget.setting;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.hjq.base.BaseActivity;
import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.SensitivitySettingActivity;

import com.hjq.base.DisplayUtils;

public class DeviceSettingSensitivity extends SettingBar implements View.OnClickListener {

    private AppActivity activity;
    private DeviceBean device;

    /**
     * Read once at construction and never updated, so every tap passes this starting value to the
     * activity.
     */
    private Integer sensitivity;

    public DeviceSettingSensitivity(AppActivity activity, DeviceBean device, String title) {
        this(activity, null, device, title);
    }

    public DeviceSettingSensitivity(AppActivity activity, AttributeSet attrs, DeviceBean device, String title) {
        this(activity, attrs, 0, device, title);
    }

    public DeviceSettingSensitivity(AppActivity activity, AttributeSet attrs, int defStyleAttr, DeviceBean device, String title) {
        this(activity, attrs, defStyleAttr, R.style.setting_item_style, device, title);
    }

    public DeviceSettingSensitivity(@NonNull AppActivity activity, @Nullable AttributeSet attrs, int defStyleAttr, @StyleRes int defStyleRes, DeviceBean device, String title) {
        super(activity, attrs, defStyleAttr, defStyleRes);
        this.device = device;
        this.activity = activity;
        setLeftText(title);
        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        sensitivity = device.getSensitivity();
        if (null != sensitivity) {
            // A sensitivity of 5 is shown as "5s"; a null value leaves the right text unset.
            String value = sensitivity + "s";
            setRightText(value);
        }
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setRightTextSize(0, DisplayUtils.dp2px(activity, 12));
        setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SensitivitySettingActivity.class);
        // A null sensitivity is sent as 0, and the serial number tells the activity which device
        // to change.
        intent.putExtra("value", sensitivity == null ? 0 : sensitivity);
        intent.putExtra("deviceSerialNo", device.getDeviceSerialNo());
        // This is the callback form of startActivityForResult, so the result comes back to this
        // row instead of through the activity's onActivityResult.
        activity.startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    // This local hides the field, and its string is shown as returned, with no "s"
                    // added here. The field itself keeps its original value.
                    String sensitivity = data.getStringExtra("sensitivity");
                    setRightText(sensitivity);
                }
            }
        });
    }
}
