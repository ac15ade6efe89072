/*
 * Large fresh-air tile: a step control picks a wind speed from the list given by the device type's
 * config, and the inherited switch controls power. refresh loads that config, caches the status,
 * sizes the stepper to the number of speeds and places it at the device's current speed. Moving
 * the stepper while the device is open turns the step index into a speed value, shows its name and
 * sends it. A failed send restores the label and stepper from the cached status.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.veltaren.api.entity.ControlDataFreshAirBean;
import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.api.entity.DeviceState;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import device.storage.DeviceConfigLoader;
import app.db.manager.DeviceDbManager;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Description: 联网设备列表项 - 新风设备视图
 */
public class HomeFreshAirBigView extends HomeDeviceBaseView {

    private TextView speedModeText;
    private TextView closeText;

    private StepView stepView;

    private DeviceState stateData;
    private DeviceState.StatusDTO status;

    /**
     * Filled by loadModes on every refresh. The order of windSpeeds defines the step index: entry
     * i is step i.
     */
    private List<DeviceModeValue> modes;
    private List<DeviceModeValue> windSpeeds;
    private float tempMin;
    private float tempMax;

    public HomeFreshAirBigView(Context context) {
        super(context, null);
    }

    public HomeFreshAirBigView(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_big_fresh_air_item;
    }

    @Override
    public void initViews() {
        // Set before super.initViews so the base class hides tv_value.
        setBigView(true);
        super.initViews();
        speedModeText = findViewById(R.id.tv_speed_mode);
        closeText = findViewById(R.id.tv_close);
        stepView = findViewById(R.id.step_view);
        stepView.setStepChangeLister(new StepView.OnStepChangeListener() {
            @Override
            public void onStepChanged(float currentPosition) {
                // While the device is off nothing is sent and a toast explains why;
                // setStatusBySwitch also disables the stepper in that state.
                if (!device.getIsOpen()) {
                    ToastUtils.show(R.string.device_off_disable);
                    return;
                }
                // The float position is cut down to an index; for example, 1.8 becomes step 1.
                int newValue = stepToValue((int) currentPosition);
                String speedName = getSpeedName(newValue);
                // The label changes before the request is sent; onFail puts it back.
                speedModeText.setText(speedName);
                sendWindSpeed(newValue);
            }
        });
    }

    private void setStatusBySwitch(boolean isOpen) {
        switchButton.setChecked(isOpen);
        stepView.setEnabled(isOpen);
        // isChecked was just set to isOpen, so this branch follows isOpen. Open shows the speed
        // name; closed shows the close label.
        if (switchButton.isChecked()) {
            closeText.setVisibility(View.GONE);
            speedModeText.setVisibility(View.VISIBLE);
        } else {
            closeText.setVisibility(View.VISIBLE);
            speedModeText.setVisibility(View.GONE);
        }
    }

    private String getSpeedName(Integer value) {
        // Returns null when there are no speeds or no entry has this value. Otherwise the entry's
        // name is looked up as a string resource name in the app's package.
        if (windSpeeds == null || windSpeeds.size() == 0) return null;
        for (DeviceModeValue valueBean : windSpeeds) {
            if (valueBean.getValue() == value) {
                String stringName = valueBean.getName();
                int identifier = getResources().getIdentifier(stringName, "string", getContext().getPackageName());
                return getResources().getString(identifier);
            }
        }
        return null;
    }

    /**
     * Returns the speed value at this index; for example, values [1, 2, 3] give step 2 -> 3. A
     * null or out-of-range step gives 0. Unlike valueToStep, it expects windSpeeds to be loaded
     * already.
     */
    private int stepToValue(Integer step) {
        if (step == null) return 0;
        for (int i = 0; i < windSpeeds.size(); i++) {
            if (i == step) {
                return windSpeeds.get(i).getValue();
            }
        }
        return 0;
    }

    /**
     * Inverse of stepToValue: returns the index of the first entry with this value, e.g. value 3
     * in [1, 2, 3] -> 2. A null value, an empty list or no match all give step 0.
     */
    private int valueToStep(Integer value) {
        if (value == null) return 0;
        if (windSpeeds == null || windSpeeds.size() == 0) return 0;
        for (int i = 0; i < windSpeeds.size(); i++) {
            if (windSpeeds.get(i).getValue() == value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 电器通电或断电：设备基础状态更新，使用电源控制，即“power”
     */
    @Override
    public void togglePower() {
        // Requests power 0 when the switch reads checked after the tap's flip, otherwise power 1.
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
        // Updates the switch, stepper and labels first, then the model and the local store.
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
        // Must run before the speed lookups below, which read windSpeeds.
        loadModes();
        stateData = device.getStateData();
        status = stateData.getStatus();

        String speedName = getSpeedName(device.getWindSpeed());
        speedModeText.setText(speedName);
        // One step per configured speed.
        stepView.setStepNum(windSpeeds.size());
        stepView.setStep((float) valueToStep(device.getWindSpeed()));
        setStatusBySwitch(device.getIsOpen());
    }

    /**
     * 电器风速控制：网络请求，更新电器状态
     */
    private void sendWindSpeed(int windspeed) {
        Map<String, Object> option = new HashMap<>();
        // For example, a speed value of 2 is sent as {status: {windspeed: 2}}.
        option.put("windspeed", windspeed);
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
                // Only success stores the new speed on the device and saves it; the label already
                // changed when the step moved.
                device.setWindSpeed(windspeed);
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
            }

            @Override
            public void onFail(Exception e) {
                // Restores the label and stepper from the status cached at the last refresh.
                Integer value = status.getWindspeed();
                String speedName = getSpeedName(value);
                speedModeText.setText(speedName);
                stepView.setStep((float) valueToStep(value));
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

    private void loadModes() {
        // The config is chosen by device type. The modes and the temperature range are read from
        // it along with the speeds.
        ControlDataFreshAirBean mFreshAirInfo = DeviceConfigLoader.loadDeviceConfig(getContext(), device.getDeviceType(), ControlDataFreshAirBean.class);
        ControlDataFreshAirBean.ControlData controlData = mFreshAirInfo.getControlData();
        modes = controlData.getMode();
        windSpeeds = controlData.getWindspeed();
        tempMin = controlData.getTemperature_min();
        tempMax = controlData.getTemperature_max();
    }
}
