/*
 * Drives a three-key remote panel: each grid press sends the button ID as the key value through
 * the base class. It uses a control type derived from the device type and targets the device's
 * serial number when a device is set. After a device is set and the view attached, labels come
 * from the device's stored custom keys, are refreshed from the server, and the fetched list is
 * saved back on the device and in the local database. The host context must be a LifecycleOwner
 * and an AppActivity.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.btnview.OneTwoThreeFourSixEightNineButtonView;

import app.db.manager.DeviceDbManager;
import com.veltaren.phone.widget.listener.OnBtnClickListener;
import com.hjq.http.listener.HttpCallback;

import java.util.List;

import okhttp3.Call;

public class ThreeKeyShotView extends BaseDeviceActView {

    private OneTwoThreeFourSixEightNineButtonView buttonView;
    private DeviceBean device;

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    /**
     * Stays null if deviceType contains none of "wireless_433", "wireless_315" or "infra-red".
     */
    private String controlType;

    public ThreeKeyShotView(Context context, String deviceType)
    {
        super(context,deviceType);
    }

    @Override
    public void refreshState() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.three_key_shot_view;
    }

    @Override
    public void initViews() {
        buttonView = findViewById(R.id.btn_view);

        if(deviceType.contains("wireless_433"))
        {
            controlType = "wirelessctrl_433";
        }
        else if(deviceType.contains("wireless_315"))
        {
            controlType = "wirelessctrl_315";
        }
        else  if(deviceType.contains("infra-red"))
        {
            controlType = "irctrl";
        }


        buttonView.setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onBtnClick(int btnID) {
                if(device != null){
                    // Unlike the ten-key view there is no offset, so btnID 2 is sent as "2".
                    putValueWithSerialNo(controlType,String.valueOf(btnID),device.getDeviceSerialNo());
                }else putValue(controlType,String.valueOf(btnID));


            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (device != null) {
            // Local names go first so the buttons are labelled before the server reply, which then
            // overwrites them.
            bindCustomKeys(device.getDeviceCustomKeys());
            getDeviceCustomKeyList();
        }
    }

    private void getDeviceCustomKeyList(){
        LLHttpManager.getDeviceCustomKeyList(((LifecycleOwner) getContext()), device.getDeviceSerialNo(), new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<DeviceCustomKeyBean> result) {
                List<DeviceCustomKeyBean.KeyData> list = result.getData().getDeviceCustomKeys();
                bindCustomKeys(list);
                // Keeps the in-memory device in step with the displayed labels before it is
                // persisted.
                device.setDeviceCustomKeys(list);
                DeviceDbManager.getInstance(ThreeKeyShotView.this.getContext()).saveDevice(device);
            }

            @Override
            public void onFail(Exception e) {

            }

            // Called on success and failure alike; on failure the labels bound from the local copy
            // remain.
            @Override
            public void onEnd(Call call) {
                ((AppActivity) ThreeKeyShotView.this.getContext()).hideWaitDialog();
            }
        });
    }


    /**
     * A null list is allowed here and leaves all three labels at the custom_name default. Only the
     * exact indexes "1", "2" and "3" are matched, and a repeated index keeps the last name.
     */
    private void bindCustomKeys(List<DeviceCustomKeyBean.KeyData> list){
        String btn1 = getResources().getString(R.string.custom_name);
        String btn2 = getResources().getString(R.string.custom_name);
        String btn3 = getResources().getString(R.string.custom_name);
        if (list != null){
            for (DeviceCustomKeyBean.KeyData item:list){
                switch (item.getKeyIndex()){
                    case "1":
                        btn1 = item.getKeyName();
                        break;
                    case "2":
                        btn2 = item.getKeyName();
                        break;
                    case "3":
                        btn3 = item.getKeyName();
                        break;
                }
            }
        }
        buttonView.setLabels3(btn1,btn2,btn3);
    }



}
