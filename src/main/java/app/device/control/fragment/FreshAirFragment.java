/*
 * Controls a fresh-air unit: a power switch, a supply wind speed, an optional exhaust wind speed
 * and a list of modes. initView loads a per-device-type configuration whose windspeed,
 * exhaustspeed and mode lists map UI positions to device values and to string resource names, then
 * wires each control to a send method. Each send method posts a one-key "status" map through
 * LLHttpManager.operationDevice. On success it writes the value to the shared device object, saves
 * it with DeviceDbManager and calls notifyLocalChange. refreshData rebuilds every control from the
 * device: the open state through applyOpenState, seek bar steps through getSpeedIndex, and a
 * layout that depends on whether exhaust speeds exist.
 */
package app.device.control.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.veltaren.api.entity.ControlDataFreshAirBean;
import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.FreshAirSwitchView;
import com.veltaren.phone.widget.WindSpeedSeekBar;

import app.db.manager.DeviceDbManager;
import app.device.text.DeviceType;
import app.ui.adapter.ModeValueAdapter;
import device.storage.DeviceConfigLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 新风机
 */
public final class FreshAirFragment extends DeviceBaseFragment {

    public static FreshAirFragment newInstance() {
        return new FreshAirFragment();
    }

    /**
     * Label for the view tv_fresh_air. refreshData leaves it visible only when the configuration
     * has exhaust speeds.
     */
    private TextView modeLabel;
    private TextView exhaustWindLabel;

    private FreshAirSwitchView freshAirSwitch;

    /**
     * Wraps the supply seek bar. refreshData adjusts its bottom padding to fit a layout with one
     * bar or with two.
     */
    private View windSpeedContainer;
    private WindSpeedSeekBar windSpeedSeekBar;
    private WindSpeedSeekBar exhaustSpeedSeekBar;

    private RecyclerView modeRecyclerView;

    private ModeValueAdapter modeAdapter;

    /**
     * Configuration for this device type, loaded once in initView. controlData holds the speed and
     * mode lists that every lookup below indexes into.
     */
    private ControlDataFreshAirBean controlDataBean;
    private ControlDataFreshAirBean.ControlData controlData;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fresh_air;
    }

    @Override
    public void initView() {
        super.initView();
        modeLabel = findViewById(R.id.tv_fresh_air);
        exhaustWindLabel = findViewById(R.id.tv_exhaust_wind);
        freshAirSwitch = findViewById(R.id.fresh_air_switch_view);
        windSpeedContainer = findViewById(R.id.wind_speed_seek_bar_container);
        windSpeedSeekBar = findViewById(R.id.wind_speed_seek_bar);
        exhaustSpeedSeekBar = findViewById(R.id.exhaust_wind_speed_seek_bar);
        modeRecyclerView = findViewById(R.id.mode_value_recycler_view);

        // Loaded before the listeners and the adapter are set up, because all of them read
        // controlData.
        controlDataBean = DeviceConfigLoader.loadDeviceConfig(getContext(), device.getDeviceType(), ControlDataFreshAirBean.class);
        controlData = controlDataBean.getControlData();

        freshAirSwitch.setOnChangeListener(new FreshAirSwitchView.OnChangeListener() {
            @Override
            public void onChanged(boolean open) {
                // Puts the switch back to its previous state before sending, so isOpen still
                // reports the current power state. sendPowerCommand inverts that state, and the
                // switch flips only once the request succeeds.
                freshAirSwitch.setOpenState(!open);
                sendPowerCommand();
            }
        });
        windSpeedSeekBar.setOnSeekBarChangeListener(new WindSpeedSeekBar.OnStepChangeListener() {
            @Override
            public void onStepChanged(int step) {
                // The step is an index into the windspeed list. A missing list, or a step past its
                // end, sends nothing.
                if (controlData.getWindspeed() == null || step >= controlData.getWindspeed().size()) {
                    return;
                }
                // 通知控制板修改风速键值
                int nameID = getResources().getIdentifier(controlData.getWindspeed().get(step).getName(), "string", getContext().getPackageName());
                // The entry name, resolved above as a string resource of this package, becomes the
                // speed label on the switch. Config names must therefore match string resource
                // names.
                freshAirSwitch.setSpeedName(getString(nameID));
                sendSpeedCommand(controlData.getWindspeed().get(step).getValue(), false);

            }
        });
        exhaustSpeedSeekBar.setOnSeekBarChangeListener(new WindSpeedSeekBar.OnStepChangeListener() {
            @Override
            public void onStepChanged(int step) {
                // Exhaust steps index the exhaustspeed list and send the entry's value under the
                // exhaustspeed key. The label on the switch is left unchanged.
                if (controlData.getWindspeed() == null || step >= controlData.getExhaustspeed().size()) {
                    return;
                }
                // 通知控制板修改风速键值
                sendSpeedCommand(controlData.getExhaustspeed().get(step).getValue(), true);
            }
        });

        modeAdapter = new ModeValueAdapter(getContext());
        modeAdapter.setData(controlData.getMode());
        modeAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                // Modes cannot be picked while the unit is off. When it is on, the item is
                // highlighted before the request is sent, and the device model is updated only on
                // success.
                if (!freshAirSwitch.isOpen()) {
                    ToastUtils.show(R.string.device_off_disable);
                    return;
                }
                modeAdapter.select(position);
                DeviceModeValue valueBean = modeAdapter.getData().get(position);
                sendModeCommand(valueBean.getValue());
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Modes are laid out in a single horizontal row.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        modeRecyclerView.setLayoutManager(layoutManager);
        modeRecyclerView.setAdapter(modeAdapter);

        // Fills every control from the stored device state once the views and the configuration
        // are ready.
        refreshData();
    }

    /**
     * Sends the inverse of the current switch state: power 1 when off, 0 when on. On success the
     * device's open flag is set to that same inverse, and applyOpenState updates the switch, both
     * seek bars and the mode highlight together.
     */
    private void sendPowerCommand() {
        Map<String, Object> status = new HashMap<>();
        status.put("power", freshAirSwitch.isOpen() ? 0 : 1);

        Map<String, Object> param = new HashMap<>();
        param.put("status", status);
        // As in the other send methods, the host context must be a LifecycleOwner, and the wait
        // dialog appears only for an AppActivity. A failure only shows a toast and leaves the
        // device and the controls untouched.
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), param, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // Computed from the switch, which still shows the old state at this point. This
                // stores the new state before applyOpenState redraws the controls.
                device.setIsOpen(!freshAirSwitch.isOpen());
                applyOpenState(device.getIsOpen());
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                notifyLocalChange();
            }

            @Override
            public void onFail(Exception exception) {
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
     * Sends the value of the selected config entry. On success it stores the value on the device,
     * so that refreshData and selectModeValue can highlight it again later.
     */
    private void sendModeCommand(int mode) {
        Map<String, Object> status = new HashMap<>();
        status.put("mode", mode);

        Map<String, Object> param = new HashMap<>();
        param.put("status", status);
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), param, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                device.setMode(mode);
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                notifyLocalChange();

            }

            @Override
            public void onFail(Exception exception) {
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
     * One method serves both bars. isExhaustspeed picks both the request key and the device field
     * that is updated on success.
     */
    private void sendSpeedCommand(int windspeed, boolean isExhaustspeed) {
        Map<String, Object> status = new HashMap<>();
        if (isExhaustspeed) {
            status.put("exhaustspeed", windspeed);
        } else {
            status.put("windspeed", windspeed);
        }

        Map<String, Object> param = new HashMap<>();
        param.put("status", status);
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), param, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                if (isExhaustspeed) {
                    device.setExhaustSpeed(windspeed);
                } else {
                    device.setWindSpeed(windspeed);
                }
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                notifyLocalChange();
            }

            @Override
            public void onFail(Exception exception) {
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
     * Highlights the first mode entry whose value matches the device's mode, but only while the
     * unit is on. With no match, the current selection is left as it is.
     */
    private void selectModeValue(Integer value) {
        if (freshAirSwitch.isOpen() && modeAdapter.getData() != null) {
            for (int i = 0; i < modeAdapter.getData().size(); i++) {
                if (modeAdapter.getData().get(i).getValue() == value) {
                    modeAdapter.select(i);
                    break;
                }
            }
        }
    }

    /**
     * Keeps the switch, both seek bars and the mode highlight in one open or closed state. Closing
     * clears the mode highlight, and opening restores it from device.getMode().
     */
    private void applyOpenState(boolean open) {
        freshAirSwitch.setOpenState(open);
        windSpeedSeekBar.setOpenState(open);
        exhaustSpeedSeekBar.setOpenState(open);
        if (open) {
            selectModeValue(device.getMode());
        } else {
            modeAdapter.clearSelection();
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();

        freshAirSwitch.setEnabled(true);
        // Only this device type shows a value on the switch: the device's ambient temperature with
        // a °C suffix. Other types show no value.
        if (DeviceType.LANSHE_FRESHAIR.stringType.equals(device.getDeviceType())) {
            freshAirSwitch.setHasValue(true);
            freshAirSwitch.setValue(device.getAmbienttemperature() + "°C");
        } else {
            freshAirSwitch.setHasValue(false);
        }

        // The label comes from the configured windspeed list. An unknown speed falls back to the
        // first entry's name, as traced at getSpeedName.
        freshAirSwitch.setSpeedName(getSpeedName(device.getWindSpeed(), false));
        applyOpenState(device.getIsOpen());
        // Without supply speeds, the supply bar and the label are hidden. Otherwise the bar's step
        // is the list index of the device's current speed, and its step count is the list size.
        if (controlData == null || controlData.getWindspeed() == null || controlData.getWindspeed().size() <= 0) {
            modeLabel.setVisibility(View.GONE);
            windSpeedSeekBar.setVisibility(View.GONE);
        } else {
            windSpeedSeekBar.setVisibility(View.VISIBLE);
            windSpeedSeekBar.setStep(getSpeedIndex(device.getWindSpeed(), false));
            windSpeedSeekBar.setWindSpeedTotalStep(controlData.getWindspeed().size());
        }

        // With no exhaust speeds, the supply bar becomes the only bar and is drawn larger. Its
        // bottom padding is smaller when a mode row follows it than when it stands alone.
        if (controlData == null || controlData.getExhaustspeed() == null || controlData.getExhaustspeed().size() <= 0) {
            modeLabel.setVisibility(View.GONE);

            windSpeedSeekBar.setLineHeight(getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_7));
            windSpeedSeekBar.setWindSpeedBarHeight(getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_40));
            windSpeedSeekBar.setWindSpeedBarThumbHeight(getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_40));
            if (modeAdapter.getItemCount() > 0) {
                windSpeedContainer.setPadding(windSpeedContainer.getPaddingLeft(), windSpeedContainer.getPaddingTop(), windSpeedContainer.getPaddingRight(), getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_18));
            } else {
                windSpeedContainer.setPadding(windSpeedContainer.getPaddingLeft(), windSpeedContainer.getPaddingTop(), windSpeedContainer.getPaddingRight(), getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_48));
            }
            exhaustWindLabel.setVisibility(View.GONE);
            exhaustSpeedSeekBar.setVisibility(View.GONE);
        } else {
            // With exhaust speeds, both bars are shown in a compact size. The supply bar takes
            // thumb drawables from the exhaust-air attributes, and the exhaust bar's step and step
            // count come from the exhaust list.
            modeLabel.setVisibility(View.VISIBLE);

            windSpeedSeekBar.setLineHeight(getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_6));
            windSpeedSeekBar.setWindSpeedBarHeight(getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_22));
            windSpeedSeekBar.setWindSpeedBarThumbHeight(getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_36));
            windSpeedSeekBar.setThumbDrawables(R.attr.icon_devicecontrol_freshair_exhaustair, R.attr.icon_devicecontrol_freshair_exhaustair_close);
            windSpeedContainer.setPadding(windSpeedContainer.getPaddingLeft(), windSpeedContainer.getPaddingTop(), windSpeedContainer.getPaddingRight(), getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_8));
            exhaustWindLabel.setVisibility(View.VISIBLE);
            exhaustSpeedSeekBar.setVisibility(View.VISIBLE);
            exhaustSpeedSeekBar.setStep(getSpeedIndex(device.getExhaustSpeed(), true));
            exhaustSpeedSeekBar.setWindSpeedTotalStep(controlData.getExhaustspeed().size());
        }

    }

    /**
     * Maps a device speed value to its display name. A null speed or an empty list gives null.
     * With windspeed values [1, 2, 3], speed 2 yields the second entry's string and speed 5 yields
     * the first entry's string, because no match falls back to index 0.
     */
    private String getSpeedName(Integer speed, boolean exhaust) {
        if (speed == null) {
            return null;
        }
        List<DeviceModeValue> controlList;
        if (exhaust) {
            controlList = controlData.getExhaustspeed();
        } else {
            controlList = controlData.getWindspeed();
        }

        if (controlList == null || controlList.size() == 0) {
            return null;
        }

        for (int i = 0; i < controlList.size(); i++) {
            if (controlList.get(i).getValue() == speed) {
                int nameID = getResources().getIdentifier(controlList.get(i).getName(), "string", getContext().getPackageName());
                return getResources().getString(nameID);
            }
        }
        int nameID = getResources().getIdentifier(controlList.get(0).getName(), "string", getContext().getPackageName());
        return getResources().getString(nameID);
    }

    /**
     * Same lookup, but returns the list position used as a seek bar step. Values [1, 2, 3] with
     * speed 3 give 2. A null speed, an empty list or no match all give 0.
     */
    private int getSpeedIndex(Integer speed, boolean exhaust) {
        if (speed == null) {
            return 0;
        }
        List<DeviceModeValue> controlList;

        if (exhaust) {
            controlList = controlData.getExhaustspeed();
        } else {
            controlList = controlData.getWindspeed();
        }

        if (controlList == null || controlList.size() == 0) {
            return 0;
        }

        for (int i = 0; i < controlList.size(); i++) {
            if (controlList.get(i).getValue() == speed) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Inverse of getSpeedIndex: returns the value at a list position as text. Index 1 of values
     * [1, 2, 3] gives "2", and an index outside the list gives null.
     */
    private String getSpeedValue(Integer index, boolean exhaust) {
        if (index == null) {
            return null;
        }
        List<DeviceModeValue> controlList;
        if (exhaust) {
            controlList = controlData.getExhaustspeed();
        } else {
            controlList = controlData.getWindspeed();
        }
        for (int i = 0; i < controlList.size(); i++) {
            if (i == index) {
                return controlList.get(i).getValue() + "";
            }
        }
        return null;
    }

}
