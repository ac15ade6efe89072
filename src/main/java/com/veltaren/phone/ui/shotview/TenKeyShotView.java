/*
 * Drives a ten-key remote panel: one standalone button plus a nine-button grid, whose presses
 * become key values sent through the base class under a control type picked from the device type
 * string. When a device has been set before the view is attached, the grid labels are first filled
 * from the device's stored custom keys and then refreshed from the server. The fetched list is
 * written back onto the device and saved locally, so later attaches start from it. The hosting
 * context must be both a LifecycleOwner and an AppActivity.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.btnview.OneButtonView;
import com.veltaren.phone.widget.btnview.OneTwoThreeFourSixEightNineButtonView;

import app.db.manager.DeviceDbManager;
import com.veltaren.phone.widget.listener.OnBtnClickListener;
import com.hjq.http.listener.HttpCallback;

import java.util.List;

import okhttp3.Call;

public class TenKeyShotView extends BaseDeviceActView {

    private OneButtonView oneButtonView;
    private OneTwoThreeFourSixEightNineButtonView  oneTwoThreeFourSixEightNineButtonView;
    /**
     * Optional; when null, no custom labels are loaded and grid presses are sent without a serial
     * number.
     */
    private DeviceBean  device;

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    /**
     * Left null when deviceType contains none of the three markers checked in initViews.
     */
    private String controlType;

    public TenKeyShotView(Context context, String deviceType)
    {
        super(context,deviceType);
    }

    @Override
    public void refreshState() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ten_key_shot_view;
    }

    @Override
    public void initViews() {
        oneTwoThreeFourSixEightNineButtonView = findViewById(R.id.btn_view);
        oneButtonView = findViewById(R.id.btn_view1);
          // The markers are tested in this order, so a type containing both "wireless_433" and
          // "wireless_315" maps to the 433 control type.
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

        oneButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent without a serial number whether or not a device has been set.
                putValue(controlType,"1");
            }
        });
        oneTwoThreeFourSixEightNineButtonView.setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onBtnClick(int btnID) {
                // the single button sends key 1, so the grid starts at key 2
                int id = btnID+1;
                // A btnID of 3 becomes id 4 and is sent as the string "4"; with a device set, its
                // serial number picks the target.
                if(device != null){
                    putValueWithSerialNo(controlType, String.valueOf(id), device.getDeviceSerialNo());
                }else {
                    putValue(controlType, String.valueOf(id));
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();


        // setDevice has to run before attachment for this branch to load labels, and every attach
        // issues a new request.
        if (device != null) {
            // Shows the locally stored names at once, so the grid is labelled before the network
            // reply arrives.
            bindCustomKeys(device.getDeviceCustomKeys());
            getDeviceCustomKeyList();
        }
    }

    private void getDeviceCustomKeyList(){
        // The request is tied to the host's lifecycle through this cast.
        LLHttpManager.getDeviceCustomKeyList(((LifecycleOwner) getContext()), device.getDeviceSerialNo(), new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<DeviceCustomKeyBean> result) {
                List<DeviceCustomKeyBean.KeyData> list = result.getData().getDeviceCustomKeys();
                bindCustomKeys(list);
                // Stored back on the device before saving, so the local copy matches what was just
                // shown.
                device.setDeviceCustomKeys(list);
                DeviceDbManager.getInstance(TenKeyShotView.this.getContext()).saveDevice(device);
            }

            @Override
            public void onFail(Exception e) {

            }

            // Runs after success and failure alike and hides the host activity's wait dialog; a
            // failed fetch leaves the labels from the local copy in place.
            @Override
            public void onEnd(Call call) {
                ((AppActivity) TenKeyShotView.this.getContext()).hideWaitDialog();
            }
        });
    }


    /**
     * Maps each entry's keyIndex string to one of ten labels, each defaulting to the custom_name
     * string, and a null list changes nothing. Matching is exact, so an index outside "1" to "10"
     * is skipped, and when two entries share an index the later one wins.
     */
    private void bindCustomKeys(List<DeviceCustomKeyBean.KeyData> list){
        if (list == null){
            return;
        }
          String btn1 = getResources().getString(R.string.custom_name);
        String btn2 = getResources().getString(R.string.custom_name);
        String btn3 = getResources().getString(R.string.custom_name);
        String btn4 = getResources().getString(R.string.custom_name);
        String btn5 = getResources().getString(R.string.custom_name);
        String btn6 = getResources().getString(R.string.custom_name);
        String btn7 = getResources().getString(R.string.custom_name);
        String btn8 = getResources().getString(R.string.custom_name);
        String btn9 = getResources().getString(R.string.custom_name);
        String btn10 = getResources().getString(R.string.custom_name);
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
                    case "4":
                        btn4 = item.getKeyName();
                        break;
                    case "5":
                        btn5 = item.getKeyName();
                        break;
                    case "6":
                        btn6 = item.getKeyName();
                        break;
                    case "7":
                        btn7 = item.getKeyName();
                        break;
                    case "8":
                        btn8 = item.getKeyName();
                        break;
                    case "9":
                        btn9 = item.getKeyName();
                        break;
                    case "10":
                        btn10 = item.getKeyName();
                        break;
                }
            }
        }
        // btn1 is not passed on, so a custom name for key 1 is never displayed by this method.
        oneTwoThreeFourSixEightNineButtonView.setLabels9(btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn10);
    }


}
