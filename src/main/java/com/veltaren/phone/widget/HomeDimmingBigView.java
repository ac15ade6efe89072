/*
 * Large dimmer tile: a slider sets brightness and the inherited switch sets power. Dragging
 * updates the percentage label live. Releasing at 0 sends a power-off through sendStatus; any
 * other value goes through sendLight. refresh caches the device's status object, which
 * setStatusBySwitch and the light failure path both read, so refresh (through setDevice) must run
 * first.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.veltaren.api.entity.DeviceState;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import app.db.manager.DeviceDbManager;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Description: 联网设备列表项 - 调光设备视图
 */
public class HomeDimmingBigView extends HomeDeviceBaseView {

    private CustomSeekCurtain seekCurtain;
    private TextView bigValueText;
    /**
     * Cached in refresh. status supplies the light level used to position the slider.
     */
    private DeviceState stateData;
    private DeviceState.StatusDTO status;

    public HomeDimmingBigView(Context context) {
        super(context, null);
    }

    public HomeDimmingBigView(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_big_dimming_item;
    }

    @Override
    public void initViews() {
        // Must come before super.initViews, which reads bigView to hide tv_value.
        setBigView(true);
        super.initViews();
        bigValueText = findViewById(R.id.tv_value_big);
        seekCurtain = findViewById(R.id.seek_bar);
        seekCurtain.setOnSeekBarChangeListener(new CustomSeekCurtain.SeekCurtainListener() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onProgressChanged(int progress) {
                // Only the label follows the drag; nothing is sent until the drag ends.
                setProgress(progress);
            }

            @Override
            public void onDragEnd(int progress) {
                Log.i("xyzxyzxyz", "onStopTrackingTouch progress:" + progress);
                setProgress(progress);
                // Releasing at 0 turns the device off instead of sending light 0, so the result
                // comes back through onPowerChanged(false).
                if (progress == 0) {
                    Map<String, Object> option = new HashMap<>();
                    option.put("power", 0);
                    sendStatus(option);
                } else {
                    sendLight(progress);
                }
            }
        });
    }

    private void setProgress(int progress) {
        // For example, 45 shows "45%" and 0 shows the close text.
        if (progress == 0) {
            bigValueText.setText(R.string.close);
        } else {
            bigValueText.setText(progress + "%");
        }
    }

    private void setStatusBySwitch(boolean isOpen) {
        switchButton.setChecked(isOpen);
        seekCurtain.setOpen(isOpen);
        if (isOpen) {
            // When open, the slider is set from the cached status light. The label then shows the
            // slider's own percentage, not the raw value.
            Integer light = status.getLight();
            Float progress = light.floatValue();
            seekCurtain.setProgress(progress);
            bigValueText.setText(seekCurtain.getProgressPercentage() + "%");
        } else {
            bigValueText.setText(R.string.close);
        }
    }

    /**
     * 电器通电或断电：设备基础状态更新，使用电源控制，即“power”
     */
    @Override
    public void togglePower() {
        // Same mapping as the base class: if the switch reads checked after the tap's flip, power
        // 0 is requested; if unchecked, power 1.
        int power = switchButton.isChecked() ? 0 : 1;
        Map<String, Object> option = new HashMap<>();
        option.put("power", power);
        sendStatus(option);
    }

    /**
     * 电器通电或断电：本地更新电器状态
     */
    @Override
    public void onPowerChanged(boolean isOpen) {
        // Runs after a confirmed power request. The slider opens or closes together with the
        // switch.
        setStatusBySwitch(isOpen);
        device.setIsOpen(isOpen);
        DeviceDbManager.getInstance(getContext()).saveDevice(device);
    }

    /**
     * 重置电器设备数据，并更新视图
     */
    @Override
    public void refresh() {
        super.refresh();
        // Order matters: status must be assigned before setStatusBySwitch reads its light.
        stateData = device.getStateData();
        status = stateData.getStatus();
        setStatusBySwitch(device.getIsOpen());
    }

    /**
     * 电器光照控制：网络请求，更新电器状态
     */
    private void sendLight(int light) {
        Map<String, Object> option = new HashMap<>();
        option.put("light", light);
        Map<String, Object> statusMap = new HashMap<>();
        statusMap.put("status", option);
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), statusMap, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> data) {
                // The light level sent is stored. The only caller passes a non-zero value, so
                // isOpen comes out true and a device that was off is switched on in both the view
                // and the model.
                device.setLight(light);
                boolean isOpen = light > 0 ? true : false;
                if (isOpen != device.getIsOpen()) {
                    device.setIsOpen(isOpen);
                    setStatusBySwitch(device.getIsOpen());
                }
                // Saved even when the open state did not change, so the new light level is kept.
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
            }

            @Override
            public void onFail(Exception e) {
                // Rolls back the switch to the device's open flag and the slider to the light in
                // status, which is the object captured at the last refresh.
                switchButton.setChecked(device.getIsOpen());
                float progress = status.getLight().floatValue();
                seekCurtain.setProgress(progress);
                bigValueText.setText(seekCurtain.getProgressPercentage() + "%");
                ToastUtils.show(R.string.exec_failure);
            }

            @Override
            public void onEnd(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).hideWaitDialog();
                }
            }
        });

    }
}
