/*
 * A settings row that shows the name of the controller a device belongs to. Tapping it opens the
 * device list for that controller. The controller is looked up once, at construction, from the
 * local database by the device's controller serial number. If that serial number is empty or the
 * lookup returns nothing, the right text stays unset and taps do nothing.
 */
package com.veltaren.phone.widget.setting;

import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.ControllerBean;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.LoadDeviceActivity;

import com.hjq.base.DisplayUtils;
import app.db.manager.ControllerDbManager;

public class DeviceSettingCoor extends SettingBar implements View.OnClickListener {

    private AppActivity activity;

    private ControllerBean controller;
    private DeviceBean device;

    public DeviceSettingCoor(AppActivity context, DeviceBean deviceBean) {
        this(context, null, deviceBean);
    }

    public DeviceSettingCoor(AppActivity context, AttributeSet attrs, DeviceBean deviceBean) {
        this(context, attrs, 0, deviceBean);
    }

    public DeviceSettingCoor(AppActivity context, AttributeSet attrs, int defStyleAttr, DeviceBean deviceBean) {
        this(context, attrs, defStyleAttr, R.style.setting_item_style,  deviceBean);
    }

    public DeviceSettingCoor(@NonNull AppActivity context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, DeviceBean deviceBean) {
        super(context, attrs, defStyleAttr, defStyleRes);
        device = deviceBean;
        activity = context;

        // TextUtils.isEmpty is true for both null and "", so the database is queried only for a
        // real serial number.
        if (!TextUtils.isEmpty(deviceBean.getControllerSerialNo())){
            controller = ControllerDbManager.getInstance(getContext()).getController(device.getControllerSerialNo());
        }

        setLeftText(R.string.belong_controller);

        if (controller != null){
            setRightText(controller.getName());
        }

        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));

        //设置宽高
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value that dp2px returns.
        setRightTextSize(0, DisplayUtils.dp2px(context, 12));

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If no controller was found at construction, the tap is ignored.
        if (controller !=null){
            LoadDeviceActivity.start(activity, controller.getControllerSerialNo(), LoadDeviceActivity.TYPE_BELONG_CONTROLLER);
        }
    }
}
