/*
 * A settings row that shows a device's image and lets the user choose another one. A tap opens the
 * icon picker with the device's type, its device type and its current image URL. When the picker
 * returns RESULT_OK, its "DATA" value becomes the bean's image URL and saveIcon sends the bean to
 * the server. On success the image is reloaded, the bean is saved to the local database and a
 * refresh event is posted. A wait dialog covers the request from onStart to onEnd.
 */
package com.veltaren.phone.widget.setting;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.base.BaseActivity;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.ui.activity.DeviceIconSelectActivity;

import com.hjq.http.listener.HttpCallback;
import app.db.manager.DeviceDbManager;
import com.veltaren.phone.glide.GlideApp;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

public class DeviceSettingIcon extends LinearLayout {
    /**
     * Public and assigned in the constructor. Glide loads the device image into it here and again
     * after a successful save.
     */
    public ImageView icon;
    private DeviceBean device;

    private AppActivity activity;

    public DeviceSettingIcon(AppActivity context, DeviceBean deviceBean) {
        this(context, deviceBean, null);
    }

    public DeviceSettingIcon(AppActivity context, DeviceBean deviceBean, @Nullable AttributeSet attrs) {
        this(context, deviceBean, attrs, 0);
    }

    public DeviceSettingIcon(AppActivity context, DeviceBean deviceBean, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, deviceBean, attrs, defStyleAttr, 0);
    }

    public DeviceSettingIcon(AppActivity context, DeviceBean deviceBean, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        activity = context;
        device = deviceBean;
        LayoutInflater.from(getContext()).inflate(R.layout.device_setting_icon, this, true);
        //设置单独状态下的按压背景
        setBackgroundResource(R.drawable.setting_item_pressed_bg);
        icon = findViewById(R.id.icon_device);
        GlideApp.with(icon).load(device.getOnImageUrl()).into(icon);
        int dp_16 = getResources().getDimensionPixelSize(R.dimen.dp_16);
        int dp_14 = getResources().getDimensionPixelSize(R.dimen.dp_14);
        setPadding(dp_16, dp_14, dp_16, dp_14);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DeviceIconSelectActivity.class);
                // If a picker is already in the task, the activities above it are cleared and that
                // instance is reused instead of a second one being started.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("type", device.getType());
                intent.putExtra("deviceType", device.getDeviceType());
                intent.putExtra("selectIcon", device.getImageUrl());
                // This BaseActivity overload hands the result to the callback below instead of to
                // the activity's own onActivityResult.
                activity.startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        // A cancel or any other result code leaves the bean and the server
                        // untouched.
                        if ( resultCode == Activity.RESULT_OK  ){
                            String selectIcon = data.getStringExtra("DATA");
                            // The bean is changed before the request because modifyDevice sends
                            // the bean itself, with the new URL in it.
                            device.setImageUrl(selectIcon);
                            saveIcon();
                        }
                    }
                });
            }
        });
    }

    private void saveIcon(){
        LLHttpManager.modifyDevice(activity, device, new HttpCallback<HttpData<Void>>(activity) {
            @Override
            public void onStart(Call call) {
                // Shown when the request starts and hidden in onEnd, so it wraps the whole call.
                activity.showWaitDialog(activity.getString(R.string.modifying));
            }

            @Override
            public void onEnd(Call call) {
                activity.hideWaitDialog();

            }

            @Override
            public void onSucceed(@NonNull HttpData<Void> result) {
                // The image shown changes only after the server accepts the change.
                GlideApp.with(icon).load(device.getOnImageUrl()).into(icon);

                DeviceDbManager.getInstance(DeviceSettingIcon.this.getContext()).saveDevice(device);

                // The second argument here is the device's favourite flag, taken from the bean as
                // it is now.
                EventBus.getDefault().post(new RefreshDeviceEvent(device.getRoomSerialNo(), device.getIsFavourite()));
                activity.toast(R.string.reset_success);
            }
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });

    }
}
