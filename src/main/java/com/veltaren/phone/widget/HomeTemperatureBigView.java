/*
 * Shows a large home-screen card for a temperature-controlled device, with a power switch, the
 * current setpoint, a mode label and minus/plus buttons. refresh loads the mode list and
 * temperature range from the device config for air-conditioner or floor-heating types, then fills
 * the card from the device's stored state. The buttons move the shown value one whole degree
 * inside that range and pass it to sendTemperature, which saves it to the local device record on
 * success and restores the status value on failure. Power changes go out through sendStatus, and
 * onPowerChanged updates the controls and the stored device.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.veltaren.api.entity.ControlDataAirConditionerBean;
import com.veltaren.api.entity.ControlDataFloorHeatingBean;
import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.api.entity.DeviceState;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import device.storage.DeviceConfigLoader;
import app.db.manager.DeviceDbManager;
import app.device.text.DeviceCategory;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Big variant of the home device card; initViews sets the big-view flag before super.initViews so
 * the flag is in place when the base setup runs.
 */
public class HomeTemperatureBigView extends HomeDeviceBaseView {

    private View valueLayout;
    private View subtractButton;
    private View addButton;
    private TextView temperatureText;
    private TextView modeText;
    /**
     * Mode entries from the device config; stays null until loadControlData matches a device type.
     */
    private List<DeviceModeValue> modes;
    /**
     * Setpoint bounds copied from the config by loadControlData; both start at 0.
     */
    private float minTemperature;
    private float maxTemperature;
    /**
     * Never changed in this class, so setTempWithTempPerInterval always takes its whole-degree
     * branch.
     */
    private boolean integerOnly = true;
    /**
     * Snapshot taken in refresh; the temperature in statusData is what a failed send writes back
     * to the text.
     */
    private DeviceState deviceState;
    private DeviceState.StatusDTO statusData;


    public HomeTemperatureBigView(Context context) {
        super(context, null);
    }

    public HomeTemperatureBigView(Context context, int type) {
        super(context, type);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_big_temperature_item;
    }

    @Override
    public void initViews() {
        setBigView(true);
        super.initViews();
        valueLayout = findViewById(R.id.device_value_layout);
        temperatureText = findViewById(R.id.tv_temp);
        modeText = findViewById(R.id.tv_mode);
        subtractButton = findViewById(R.id.btn_subtract);
        addButton = findViewById(R.id.btn_add);

        subtractButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stepTemperature(false);
            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stepTemperature(true);
            }
        });
    }


    /**
     * Parses the shown text as an integer and moves it by one; the text is updated and sent only
     * when the result stays inside [minTemperature, maxTemperature]. For example, with a maximum
     * of 30 and text "30", adding gives 31 and the method returns without a request. The text
     * changes before the request, so the new value shows while the request is pending.
     */
    private void stepTemperature(boolean isAdd) {
        String temp = temperatureText.getText().toString();
        int tempIntNum = Integer.valueOf(temp);
        if (isAdd) {
            tempIntNum += 1;
            if (tempIntNum > maxTemperature) {
                return;
            }
            temp = tempIntNum + "";
        } else {
            tempIntNum -= 1;
            if (tempIntNum < minTemperature) {
                return;
            }
            temp = tempIntNum + "";
        }
        temperatureText.setText(temp);
        sendTemperature(tempIntNum);
    }


    /**
     * Maps a fraction (0 at the minimum, 1 at the maximum) linearly onto the range and writes the
     * result to the text; for example, a range of 16 to 30 with progress 0.5 gives 0.5 * 14 + 16 =
     * 23.
     */
    private void setTempWithTempPerInterval(float progress) {
        float tempTotalInterval = maxTemperature - minTemperature;
        BigDecimal bigDecimal = new BigDecimal(progress * tempTotalInterval + minTemperature);
        Log.i("jdoe", "bigDecimal:" + bigDecimal.floatValue());
        if (integerOnly) {
            // Rounds half up to a whole degree: 23.5 becomes 24.0, whose string "24.0" has
            // fraction "0", so the text becomes "24".
            float temp = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            Log.i("jdoe", "temp:" + temp);
            String[] tempArray = String.valueOf(temp).split("\\.");
            String text;
            if (tempArray.length == 1 || "0".equals(tempArray[1])) {
                if (temp * 10 % 10 == 0) {
                    text = (int) temp + "";
                } else {
                    text = temp + "";
                }
                Log.i("jdoe", "text:" + text);
                temperatureText.setText(text);
            }
        } else {
            // Truncates to one decimal and shows only values ending in .0 or .5; for example,
            // 23.47 becomes 23.4 and leaves the text unchanged, while 23.5 has fraction "5" and is
            // shown as "23.5".
            float temp = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN).floatValue();
            String[] tempArray = String.valueOf(temp).split("\\.");
            Log.i("jdoe", "temp:" + temp);
            String text;
            if (tempArray.length == 1 || "0".equals(tempArray[1]) || (tempArray.length == 2 && "5".equals(tempArray[1]))) {
                if (temp * 10 % 10 == 0) {
                    text = (int) temp + "";
                } else {
                    text = temp + "";
                }
                temperatureText.setText(text);
            }
        }
    }


    /**
     * Inverse of the mapping above on a 0–100 scale; for example, 23 in a range of 16 to 30 gives
     * 7 / 14 * 100 = 50.
     */
    private float toPercent(float temp) {
        return (temp - minTemperature) / (maxTemperature - minTemperature) * 100f;
    }

    /**
     * Keeps the switch, both step buttons and the value's dimming tied to one power flag; when
     * off, the buttons are disabled and the value fades to half opacity.
     */
    private void setStatusBySwitch(boolean isOpen) {
        switchButton.setChecked(isOpen);
        subtractButton.setEnabled(isOpen);
        addButton.setEnabled(isOpen);
        if (switchButton.isChecked()) {
            valueLayout.setAlpha(1f);
        } else {
            valueLayout.setAlpha(0.5f);
        }
    }

    // Looks up the mode's display text through the string resource named by the mode entry
    private String getModeName(Integer mode) {
        // A null result, from an empty list or no matching entry, makes refresh hide the mode
        // label.
        if (modes == null || modes.size() == 0) {
            return null;
        }
        for (DeviceModeValue valueBean : modes) {
            if (valueBean.getValue() == mode) {
                int nameRes = getResources().getIdentifier(valueBean.getName(), "string", getContext().getPackageName());
                return getResources().getString(nameRes);
            }
        }
        return null;
    }

    /**
     * Sends the opposite of the switch's current state as "power": 0 when it is checked, 1 when it
     * is not. The switch itself is left unchanged here.
     */
    @Override
    public void togglePower() {
        Map<String, Object> option = new HashMap<>();
        option.put("power", switchButton.isChecked() ? 0 : 1);
        sendStatus(option);
    }

    /**
     * Applies the new power state to the controls and saves it on the device record in the local
     * database.
     */
    @Override
    public void onPowerChanged(boolean isOpen) {
        setStatusBySwitch(isOpen);
        device.setIsOpen(isOpen);
        DeviceDbManager.getInstance(getContext()).saveDevice(device);
    }

    /**
     * loadControlData runs first, so the mode list and range are current before the mode name is
     * looked up and before the buttons can step. The setpoint comes from the status data, while
     * power and mode come from the device record.
     */
    @Override
    public void refresh() {
        super.refresh();
        loadControlData();
        deviceState = device.getStateData();
        statusData = deviceState.getStatus();
        Integer temperature = statusData.getTemperature();
        temperatureText.setText(temperature + "");
        String modName = getModeName(device.getMode());
        if (TextUtils.isEmpty(modName)) {
            modeText.setVisibility(GONE);
        } else {
            modeText.setVisibility(View.VISIBLE);
            modeText.setText(modName);
        }
        setStatusBySwitch(device.getIsOpen());

    }

    /**
     * Sends {"status": {"temperature": value}} for this device's serial number. The context is
     * cast to LifecycleOwner, so the host must implement it or the cast throws.
     */
    private void sendTemperature(Integer temperature) {
        Map<String, Object> option = new HashMap<>();
        option.put("temperature", temperature);
        Map<String, Object> status = new HashMap<>();
        status.put("status", option);
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), status, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                // The wait dialog is shown, and hidden in onEnd, only when the host is an
                // AppActivity.
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // The new value goes to the device record, not to statusData, so a later failure
                // restores the value from the last refresh.
                device.setTemperature(temperature);
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
            }

            @Override
            public void onFail(Exception e) {
                // Replaces the value shown while the request was pending with the last refreshed
                // status value and shows a failure toast.
                temperatureText.setText(statusData.getTemperature() + "");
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

    /**
     * Picks the config bean class by the device's type string and copies its mode list and
     * temperature bounds; for any other type the previous values stay.
     */
    private void loadControlData() {
        if (DeviceCategory.AIRCONDITIONER.stringType.equals(device.getType())) {
            ControlDataAirConditionerBean mAirConditionerInfo = DeviceConfigLoader.loadDeviceConfig(getContext(), device.getDeviceType(), ControlDataAirConditionerBean.class);
            ControlDataAirConditionerBean.ControlData controlData = mAirConditionerInfo.getControlData();
            modes = controlData.getMode();
            minTemperature = controlData.getTemperature_min();
            maxTemperature = controlData.getTemperature_max();
        } else if (DeviceCategory.FLOORHEATING.stringType.equals(device.getType())) {
            ControlDataFloorHeatingBean mFloorHeatingInfo = DeviceConfigLoader.loadDeviceConfig(getContext(), device.getDeviceType(), ControlDataFloorHeatingBean.class);
            ControlDataFloorHeatingBean.ControlData controlData = mFloorHeatingInfo.getControlData();
            modes = controlData.getMode();
            minTemperature = controlData.getTemperature_min();
            maxTemperature = controlData.getTemperature_max();

        }

    }


}
