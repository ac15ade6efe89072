/*
 * Shows a device's current room as a settings row and lets the user move the device to another
 * room. A click opens the floor/room picker for a result, and a RESULT_OK reply feeds
 * applySelectedRoom, which sends the device-belong request to the server. Only after the server
 * reports success does it update the DeviceBean in place and persist it through DeviceDbManager.
 * It then refreshes the row's right text and posts RefreshDeviceEvent and DeviceChangeEvent so
 * other listeners can reload.
 */
package com.veltaren.phone.widget.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.base.BaseActivity;
import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.DeviceChangeEvent;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.ui.activity.SelectFloorRoomActivity;

import app.db.manager.DeviceDbManager;
import app.db.manager.FloorDBManager;
import app.db.manager.RoomDBManager;

import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

public class DeviceSettingArea extends SettingBar implements View.OnClickListener {

    /**
     * Held by reference and changed in place on success, so any other holder of this same bean
     * sees the new room and floor.
     */
    private DeviceBean device;
    /**
     * Kept as AppActivity rather than a plain Context because the click needs
     * startActivityForResult with a callback, and the request uses its wait dialog and toast.
     */
    private AppActivity activity;
    public DeviceSettingArea(AppActivity context, DeviceBean device) {
        this(context, null,device);
    }

    public DeviceSettingArea(AppActivity context, @Nullable AttributeSet attrs,DeviceBean device) {
        this(context, attrs, 0,device);
    }

    public DeviceSettingArea(AppActivity context, AttributeSet attrs, int defStyle,DeviceBean device) {
        this(context, attrs, defStyle, R.style.setting_item_style,device);
    }

    /**
     * The shorter constructors all funnel here, defaulting defStyle to 0 and the style to
     * setting_item_style; the bean must be non-null because it is read immediately.
     */
    public DeviceSettingArea(@NonNull AppActivity context, @Nullable AttributeSet attrs, int defStyle, int styleResId,DeviceBean deviceBean) {
        super(context, attrs, defStyle, styleResId);
        this.device = deviceBean;
        this.activity = context;
        setLeftText(R.string.affiliation_room);
        // The right text is the room's display name read from the local room table, not the
        // roomName stored on the bean.
        setRightText(RoomDBManager.getInstance(getContext()).getRoomDisplayName(device.getRoomSerialNo()));
        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setRightTextSize(0, DisplayUtils.dp2px(context, 12));
        setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        // 关联房间
        Intent intent = new Intent(getContext(),SelectFloorRoomActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a picker instance already on the stack instead of
        // stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("roomSerialNo",device.getRoomSerialNo());
        intent.putExtra("title",getResources().getString(R.string.affiliation_room));
        activity.startActivityForResult(intent,new BaseActivity.OnActivityCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Any other result code, such as a cancel, leaves the device and the row
                // untouched.
                if (resultCode == Activity.RESULT_OK) {
                    String serialNo = data.getStringExtra("serialNo");
                    String roomName = data.getStringExtra("roomName");
                    String floorSerialNo = data.getStringExtra("floorSerialNo");
                    applySelectedRoom(serialNo,roomName,floorSerialNo);
                }
            }
        });
    }

    private void applySelectedRoom(String serialNo, String roomName, String floorSerialNo) {
        Map<String,Object> hashMap = new HashMap<>();
        int type;
        // When the picker returns the fixed serial compared here, the request uses type 2 with the
        // current house as its target. Any other serial is sent as type 1 with that serial as the
        // target. The same type is later stored as the device's link type.
        if("00000000-0000-0000-0000-000000000000".equals(serialNo)){
            type = 2;
            hashMap.put("type",type);
            hashMap.put("targetSerialNo", AppApplication.getInstance().getCurrentHouse().getHouseSerialNo());
        }else {
            type = 1;
            hashMap.put("type",type);
            hashMap.put("targetSerialNo",serialNo);
        }

        // The endpoint takes a list, but this row always sends a one-element list holding only
        // this device.
        List<String> deviceSerialNoList = new ArrayList<>();
        deviceSerialNoList.add(device.getDeviceSerialNo());
        hashMap.put("deviceSerialNoList",deviceSerialNoList);
        LLHttpManager.deviceBelong(activity, hashMap, new HttpCallback<HttpData<Void>>(activity) {
            @Override
            public void onStart(Call call) {
                activity.showWaitDialog(null);
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // A response that arrives without the success flag changes nothing locally and
                // shows no toast.
                if(result.isRequestSucceed()){
                    // Computed before setRoomSerialNo overwrites the old value; moved below it,
                    // the comparison would always be false.
                    boolean roomChanged = !device.getRoomSerialNo().equals(serialNo);
                    device.setRoomSerialNo(serialNo);
                    device.setLinkType(type);
                    device.setRoomName(roomName);
                    // A null or empty floor serial clears both floor fields; otherwise the floor
                    // is read from the local floor table, which must hold that serial.
                    if(TextUtils.isEmpty(floorSerialNo)){
                        device.setFloorName(null);
                        device.setFloorSerilaNo(null);
                    }else{
                        FloorBean floorBean = FloorDBManager.getInstance(getContext()).getFloor(floorSerialNo);
                        device.setFloorName(floorBean.getFloorName());
                        device.setFloorSerilaNo(floorBean.getFloorSerialNo());
                    }
                    DeviceDbManager.getInstance(getContext()).saveDevice(device);
                    // 刷新房间设备列表, from what was just saved
                    if(roomChanged){
                        EventBus.getDefault().post(new RefreshDeviceEvent());
                    }else{
                        EventBus.getDefault().post(new RefreshDeviceEvent(device.getRoomSerialNo(), device.getIsFavourite()));
                    }
                    // Re-reads the display name from the room table for the new serial rather than
                    // showing roomName from the picker.
                    DeviceSettingArea.this.setRightText(RoomDBManager.getInstance(getContext()).getRoomDisplayName(device.getRoomSerialNo()));
                    EventBus.getDefault().post(new DeviceChangeEvent(device.getRoomSerialNo(), device.getDeviceSerialNo(), device.getIsFavourite()));
                    activity.toast(R.string.set_success);
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }
}
