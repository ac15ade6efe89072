/*
 * Builds a padded, vertically centred row from the device_setting_showinmainview layout whose
 * switch mirrors the device's home-page flag. Clicking the switch sends its checked state for this
 * one device through LLHttpManager.deviceIsHomePage. On a response that reports success, the flag
 * is copied into the DeviceBean, saved to the local device database and announced on EventBus. A
 * failed call puts the switch back to the stored flag. The DeviceBean passed in is the caller's
 * object and is changed in place.
 */
package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.event.DeviceChangeEvent;
import com.veltaren.phone.event.RefreshDeviceEvent;

import app.db.manager.DeviceDbManager;
import com.hjq.http.listener.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceSettingShowInMainView extends LinearLayout {
    public ImageView statusIcon;
    private AppActivity activity;
    private DeviceBean device;
    private final SwitchButton homeSwitch;

    public DeviceSettingShowInMainView(AppActivity activity, DeviceBean device) {
        this(activity, device, null);
    }

    public DeviceSettingShowInMainView(AppActivity activity, DeviceBean device, @Nullable AttributeSet attrs) {
        this(activity, device, attrs, 0);
    }

    public DeviceSettingShowInMainView(AppActivity activity, DeviceBean device, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(activity, device, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors end here; inflating with attach set to true adds the layout to this
     * view, so findViewById below can reach the switch.
     */
    public DeviceSettingShowInMainView(AppActivity activity, DeviceBean device, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity, attrs, defStyleAttr, defStyleRes);
        this.activity = activity;
        this.device = device;
        LayoutInflater.from(getContext()).inflate(R.layout.device_setting_showinmainview, this,true);
        int padding16 = getResources().getDimensionPixelSize(R.dimen.dp_16);
        int padding14 = getResources().getDimensionPixelSize(R.dimen.dp_14);
        setPadding(padding16,padding14, padding16, padding14);
        setGravity(Gravity.CENTER_VERTICAL);

        homeSwitch = findViewById(R.id.btn_home_page_show_switch);
        // Seeds the switch from the stored flag, which is also the value onFail restores.
        homeSwitch.setChecked(this.device.getIsHomePage());
        homeSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                submitHomePage();
            }
        });
    }

    /**
     * 提交是否在首页显示
     */
    private void submitHomePage() {
        // The API takes a list of serial numbers; here it holds only this device's one.
        List<String> list = new ArrayList<>();
        list.add(device.getDeviceSerialNo());
        // The switch's checked state at request time is the value sent, and it is read again on
        // success as the value to store.
        LLHttpManager.deviceIsHomePage(activity, list, homeSwitch.isChecked(), new HttpCallback<HttpData<Void>>(activity) {
            @Override
            public void onSucceed(HttpData<Void> data) {
                if (data.isRequestSucceed()) {
                    // The bean and database change only when the response reports success.
                    device.setIsHomePage(homeSwitch.isChecked());
                    DeviceDbManager.getInstance(getContext()).saveDevice(device);
                    //通知设备信息更改
                    EventBus.getDefault().post(new RefreshDeviceEvent(device.getRoomSerialNo(), device.getIsFavourite()));
                    EventBus.getDefault().post(new DeviceChangeEvent(device.getRoomSerialNo(), device.getDeviceSerialNo(), device.getIsFavourite()));
                    activity.toast(R.string.set_success);
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // Restores the last confirmed value; for example, with false stored and the switch
                // turned on by the user, the switch returns to off.
                homeSwitch.setChecked(device.getIsHomePage());
            }
        });

    }

}
