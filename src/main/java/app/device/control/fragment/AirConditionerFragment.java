/*
 * Drives an air conditioner control panel: a seek bar for temperature and power, a tab row built
 * from whichever of the mode, wind speed and wind direction lists the device config holds, and a
 * horizontal value row showing the selected tab's entries. initView loads the config by device
 * type, builds both lists and ends with refreshData, which paints the stored device state. Each
 * user action sends one status field through LLHttpManager.operationDevice. On success the field
 * is written into the shared device object, saved to the database and announced with
 * notifyLocalChange; on failure the view is reset from the stored device values.
 */
package app.device.control.fragment;

import android.util.Log;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.ControlDataAirConditionerBean;
import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.AirConditionerSeekBar;

import app.db.manager.DeviceDbManager;
import app.ui.adapter.ModeAdapter;
import app.ui.adapter.ModeValueAdapter;

import device.storage.DeviceConfigLoader;

import com.hjq.base.BaseAdapter;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class AirConditionerFragment extends DeviceBaseFragment {

    private AirConditionerSeekBar seekBar;

    private RecyclerView modeRecyclerView;
    private RecyclerView valueRecyclerView;

    private ModeAdapter modeAdapter;
    private ModeValueAdapter valueAdapter;

    /**
     * Device config loaded once in initView by device type; its control data supplies the
     * temperature range and the three value lists.
     */
    private ControlDataAirConditionerBean airConditionerBean;

    private ControlDataAirConditionerBean.ControlData controlData;

    /**
     * Localized label of the selected tab, compared by string equality against the mode, wind
     * speed and wind direction resources to choose which list is shown and which send method a
     * value click calls.
     */
    private String currentMode;

    public static AirConditionerFragment newInstance() {
        return new AirConditionerFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_air_conditioner;
    }

    @Override
    public void initView() {
        super.initView();

        seekBar = findViewById(R.id.air_conditioner_seek_bar);
        modeRecyclerView = findViewById(R.id.mode_recycler_view);
        valueRecyclerView = findViewById(R.id.mode_value_recycler_view);
        seekBar.setOnChangeListener(new AirConditionerSeekBar.OnChangeListener() {

            // Nothing is sent while dragging; only the released value in onTempChanged goes out.
            @Override
            public void onTempChanging(float progress) {

            }

            @Override
            public void onTempChanged(float progress) {
                // The float is truncated to int, so a release at 24.7 sends 24.
                sendTemperature((int)progress);
            }

            @Override
            public void onSwitch(boolean isOpen) {
                // The bar is set to the inverse of isOpen before sending, and sendPowerSwitch then
                // requests the inverse of whatever the bar shows; the stored state only changes in
                // its success callback.
                seekBar.setOpenState(!isOpen);
                sendPowerSwitch();
            }
        });

        List<String> modeList = new ArrayList<>();
        // device must already be set through loadDevice or restored in onCreate, since its type
        // picks the config to load.
        airConditionerBean = DeviceConfigLoader.loadDeviceConfig(getContext(), device.getDeviceType(), ControlDataAirConditionerBean.class);
        controlData = airConditionerBean.getControlData();
        seekBar.setTempRange(controlData.getTemperature_min(), controlData.getTemperature_max());

        // Tabs are added in fixed order and only for non-empty lists, so a config with just a
        // windspeed list yields a single wind speed tab.
        if (controlData.getMode() != null && controlData.getMode().size() > 0) {
            modeList.add(getString(R.string.mode));
        }
        if (controlData.getWindspeed() != null && controlData.getWindspeed().size() > 0) {
            modeList.add(getString(R.string.wind_speed));
        }
        if (controlData.getWinddirection() != null && controlData.getWinddirection().size() > 0) {
            modeList.add(getString(R.string.wind_direction));
        }

        // One grid column per tab keeps all tabs on a single row; two tabs give a span count of 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),modeList.size());
        modeRecyclerView.setLayoutManager(gridLayoutManager);
        modeAdapter = new ModeAdapter(getContext());
        modeAdapter.setData(modeList);
        modeAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                // Switching tabs swaps the value row to that tab's list and moves the selection to
                // the device's stored value for it; only the mode tab passes true as the mode flag
                // to the adapter.
                currentMode = modeAdapter.getData().get(position);
                modeAdapter.select(position);
                if (currentMode.equals(getString(R.string.mode))) {
                    valueAdapter.setData(controlData.getMode());
                    applyValueSelection(true, device.getMode());
                } else if (currentMode.equals(getString(R.string.wind_speed))) {
                    valueAdapter.setData(controlData.getWindspeed());
                    applyValueSelection(false, device.getWindSpeed());
                } else if (currentMode.equals(getString(R.string.wind_direction))) {
                    valueAdapter.setData(controlData.getWinddirection());
                    applyValueSelection(false, device.getWindDirection());
                }
            }
        });
        modeRecyclerView.setAdapter(modeAdapter);
        // Starts on the first tab. The value list below is filled with that tab's list to match.
        modeAdapter.select(0);
        currentMode = modeList.get(0);

        valueAdapter = new ModeValueAdapter(getContext());
        // Picks the list matching currentMode; since currentMode is the first tab, this is the
        // mode list whenever the config has one.
        valueAdapter.setData(currentMode.equals(getString(R.string.wind_speed)) ? controlData.getWindspeed()
                : currentMode.equals(getString(R.string.wind_direction)) ? controlData.getWinddirection() : controlData.getMode());
        valueAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                // Value clicks are refused while the bar shows power off.
                if (!seekBar.isOpen()) {
                    ToastUtils.show(R.string.device_off_disable);
                    return;
                }
                boolean isMode = false;
                DeviceModeValue value = valueAdapter.getData().get(position);
                if (currentMode.equals(getString(R.string.mode))) {
                    // The config's name is a string resource name resolved at runtime; the label
                    // on the bar changes before the request, and a failure resets it through
                    // refreshModeName.
                    int id = getResources().getIdentifier(value.getName(), "string", getContext().getPackageName());
                    seekBar.setModeName(getString(id));
                    isMode = true;
                    sendMode(value.getValue());
                } else if (currentMode.equals(getString(R.string.wind_speed))) {
                    isMode = false;
                    sendWindSpeed(value.getValue());
                } else if (currentMode.equals(getString(R.string.wind_direction))) {
                    isMode = false;
                    sendWindDirection(value.getValue());
                }
                // The selection moves at once; the failure callbacks call syncCurrentValue to move
                // it back to the stored value.
                valueAdapter.selectMode(isMode, position);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        valueRecyclerView.setLayoutManager(linearLayoutManager);
        valueRecyclerView.setAdapter(valueAdapter);

        // Paints the stored device state only after both adapters exist, because applyOpenState
        // may touch valueAdapter.
        refreshData();
    }

    /**
     * 切换设备开关
     */
    private void sendPowerSwitch() {
        Log.i("devtrace","switchOperation isOpen:" + seekBar.isOpen());
        Map<String, Object> status = new HashMap<>();
        // power is 1 when the bar currently shows off and 0 when it shows on, so a bar showing off
        // requests power on.
        status.put("power", !seekBar.isOpen() ? 1 : 0);
        Map<String, Object> params = new HashMap<>();
        params.put(STATUS_KEY, status);

        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), params, new HttpCallback<HttpData<Void>>(null) {

            // Every request in this class brackets itself with a wait dialog shown in onStart and
            // hidden in onEnd, each guarded so a context that is not an AppActivity shows nothing.
            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // Trace: the bar shows off, power 1 is sent, success stores isOpen true, and
                // applyOpenState(true) sets the bar on and re-selects the current tab's stored
                // value.
                device.setIsOpen(!seekBar.isOpen());
                applyOpenState(device.getIsOpen());
                Log.i("devtrace","switchOperation onSucceed isOpen:" + (seekBar.isOpen()));
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                // Other screens are told about the change only through notifyLocalChange; it posts
                // nothing when hosted by HomeActivity.
                notifyLocalChange();
            }

            @Override
            public void onFail(Exception e) {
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
     * 发送温度
     * @param temperature 温度
     */
    private void sendTemperature(int temperature) {
        // Checks the stored device state, unlike value clicks, which check the bar.
        if (!device.getIsOpen()) {
            ToastUtils.show(R.string.device_off_disable);
            return;
        }
        Map<String, Object> status = new HashMap<>();
        status.put("temperature", temperature);
        Map<String, Object> params = new HashMap<>();
        params.put(STATUS_KEY, status);

        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), params, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // The bar already shows the new temperature, so success only records and saves it.
                device.setTemperature(temperature);
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                notifyLocalChange();
            }

            @Override
            public void onFail(Exception e) {
                // On failure the bar snaps back to the stored temperature, truncated to int.
                seekBar.setTemp(Float.valueOf(device.getTemperature().intValue()));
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
     * 发送模式
     * @param mode 模式值
     */
    private void sendMode(int mode) {
        Map<String, Object> status = new HashMap<>();
        status.put("mode", mode);
        Map<String, Object> params = new HashMap<>();
        params.put(STATUS_KEY, status);

        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), params, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // The stored mode changes only after the device accepts it, so failure handling
                // can read the old value back.
                device.setMode(mode);
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                notifyLocalChange();
            }

            @Override
            public void onFail(Exception e) {
                // Restores the label set optimistically on click, then the selection;
                // syncCurrentValue also refreshes the label when the mode tab is shown.
                refreshModeName();
                syncCurrentValue();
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
     * 发送风速
     * @param windSpeed 风速值
     */
    private void sendWindSpeed(int windSpeed) {
        Map<String, Object> status = new HashMap<>();
        status.put("windspeed", windSpeed);
        Map<String, Object> params = new HashMap<>();
        params.put(STATUS_KEY, status);

        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), params, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // Stored only after the device accepts it; the selection already moved on click.
                device.setWindSpeed(windSpeed);
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                notifyLocalChange();
            }

            @Override
            public void onFail(Exception e) {
                // Moves the value row back to the stored wind speed when that tab is showing.
                syncCurrentValue();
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
     * 发送风向
     * @param windDirection 风向值
     */
    private void sendWindDirection(int windDirection) {
        Map<String, Object> status = new HashMap<>();
        status.put("winddirection", windDirection);
        Map<String, Object> params = new HashMap<>();
        params.put(STATUS_KEY, status);

        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), params, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // Stored only after the device accepts it; a failure below re-selects the stored
                // direction instead.
                device.setWindDirection(windDirection);
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                notifyLocalChange();
            }

            @Override
            public void onFail(Exception e) {
                syncCurrentValue();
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
     * Only the selected tab's list is on screen, so only its selection is re-applied from the
     * stored device values.
     */
    private void syncCurrentValue() {
        if (currentMode.equals(getString(R.string.mode))) {
            refreshModeName();
            applyValueSelection(true, device.getMode());
        } else if (currentMode.equals(getString(R.string.wind_speed))) {
            applyValueSelection(false, device.getWindSpeed());
        } else if (currentMode.equals(getString(R.string.wind_direction))) {
            applyValueSelection(false, device.getWindDirection());
        }
    }

    /**
     * Linear search for the first entry whose value equals value; with no match the selection is
     * left as it is. value is unboxed, so it must be non-null.
     */
    private void applyValueSelection(boolean isMode, Integer value) {
        // Do not change selection when device is off
        if (!seekBar.isOpen()) {
            return;
        }
        for (int i = 0; i < valueAdapter.getData().size(); i++) {
            if (valueAdapter.getData().get(i).getValue() == value.intValue()) {
                valueAdapter.selectMode(isMode, i);
                break;
            }
        }
    }

    /**
     * When closed, the value row is cleared instead of re-selected.
     */
    private void applyOpenState(boolean isOpen) {
        seekBar.setOpenState(isOpen);
        if (isOpen) {
            syncCurrentValue();
        } else {
            valueAdapter.clearSelection();
        }
    }

    /**
     * Leaves the label unchanged when the config has no mode list or the stored mode is not in it.
     * Throws if the stored mode is null.
     */
    private void refreshModeName() {
        if (controlData.getMode() == null) {
            return;
        }
        for (DeviceModeValue value : controlData.getMode()) {
            if (device.getMode().equals(value.getValue())) {
                int id = getResources().getIdentifier(value.getName(), "string", getContext().getPackageName());
                seekBar.setModeName(getString(id));
                break;
            }
        }
    }

    /**
     * Called at the end of initView and by the base class when a device event brings new data; the
     * base call rebinds name and room first.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        seekBar.setEnabled(true);
        // The stored temperature is shown as a whole number.
        seekBar.setTemp(Float.valueOf(device.getTemperature().intValue()));
        refreshModeName();
        applyOpenState(device.getIsOpen());
    }
}
