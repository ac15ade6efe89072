/*
 * Edits a fresh-air unit's action: a power switch, a supply wind-speed bar, an optional exhaust
 * wind-speed bar and an optional row of modes, all set up from the control data loaded for
 * deviceType. The bars work in step indexes while stored values are the numeric values from the
 * config lists, so stepToValue and valueToStep translate both ways and valueToName turns a value
 * into the speed label shown on the switch. Widgets write "power", "windspeed", "exhaustspeed" and
 * "mode" through putValue, and refreshState reads them back. initViews must run first, because
 * every converter reads controlData.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.ControlDataFreshAirBean;
import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.phone.R;
import com.veltaren.phone.widget.FreshAirSwitchView;
import com.veltaren.phone.widget.WindSpeedSeekBar;

import com.hjq.base.BaseAdapter;
import com.hjq.toast.ToastUtils;
import device.storage.DeviceConfigLoader;
import app.ui.adapter.ModeValueAdapter;

import java.util.List;

public class FreshAirShotView extends BaseDeviceActView {
    private TextView freshAirLabel;
    private FreshAirSwitchView switchView;
    private TextView modeLabel;
    private RecyclerView modeValueRecycler;
    private ModeValueAdapter modeAdapter;
    private WindSpeedSeekBar windSpeedSeekBar;
    private WindSpeedSeekBar exhaustWindSpeedSeekBar;

    private View windSpeedContainer;
    private View exhaustWindSpeedContainer;

    private ControlDataFreshAirBean controlDataBean;
    private ControlDataFreshAirBean.ControlData controlData;

    /**
     * Current mode value as text; reset to defaultValue when power goes off and refilled from
     * stored values in refreshState.
     */
    private String mode;

    public FreshAirShotView(Context context, String type, String deviceType) {
        super(context, type, deviceType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fresh_air_shot_view;
    }

    @Override
    public void initViews() {
        switchView = findViewById(R.id.fresh_air_switch_view);
        freshAirLabel = findViewById(R.id.tv_fresh_air);
        windSpeedContainer = findViewById(R.id.wind_speed_seek_bar_container);
        windSpeedSeekBar = findViewById(R.id.wind_speed_seek_bar);
        exhaustWindSpeedContainer = findViewById(R.id.exhaust_wind_speed_seek_bar_container);
        exhaustWindSpeedSeekBar = findViewById(R.id.exhaust_wind_speed_seek_bar);
        modeLabel = findViewById(R.id.tv_mode);
        modeValueRecycler = findViewById(R.id.mode_value_recycler_view);

        switchView.setHasValue(false);

        windSpeedSeekBar.setOnSeekBarChangeListener(new WindSpeedSeekBar.OnStepChangeListener() {
            @Override
            public void onStepChanged(int step) {
                // With windspeed values [1, 2, 3], step 1 stores "2", and the switch label is
                // refreshed from that same value.
                String windSpeed = stepToValue(step, false);
                putValue("windspeed", windSpeed);
                switchView.setSpeedName(valueToName(windSpeed, false));
            }
        });

        exhaustWindSpeedSeekBar.setOnSeekBarChangeListener(new WindSpeedSeekBar.OnStepChangeListener() {
            @Override
            public void onStepChanged(int step) {
                // Exhaust steps map through the exhaustspeed list and set no label; only the
                // supply speed is named on the switch.
                String exhaustWindSpeed = stepToValue(step, true);
                putValue("exhaustspeed", exhaustWindSpeed);
            }
        });

        switchView.setOnChangeListener(new FreshAirSwitchView.OnChangeListener() {
            @Override
            public void onChanged(boolean isOpen) {
                if (isOpen) {
                    putValue("power", "1");

                    // Opening writes the speeds the bars already show, so the stored action
                    // matches the visible steps without the user moving them.
                    String windSpeed = stepToValue(windSpeedSeekBar.getStep(), false);
                    putValue("windspeed", windSpeed);
                    switchView.setSpeedName(valueToName(windSpeed, false));

                    // The exhaust bar's visibility, set from the config in initViews, stands for
                    // whether the device has exhaust speeds at all.
                    if (exhaustWindSpeedSeekBar.getVisibility() == View.VISIBLE) {
                        String exhaustWindSpeed = stepToValue(exhaustWindSpeedSeekBar.getStep(), true);
                        putValue("exhaustspeed", exhaustWindSpeed);
                    }
                } else {
                    // Closing clears the mode and both speeds and drops the mode highlight.
                    putValue("power", "0");
                    removeValue("mode");
                    removeValue("windspeed");
                    removeValue("exhaustspeed");
                    mode = defaultValue;
                    selectMode(mode);
                }
                // Both bars follow the switch state in either branch, including a hidden exhaust
                // bar.
                windSpeedSeekBar.setOpenState(isOpen);
                exhaustWindSpeedSeekBar.setOpenState(isOpen);
            }
        });

        controlDataBean = DeviceConfigLoader.loadDeviceConfig(getContext(), deviceType, ControlDataFreshAirBean.class);
        controlData = controlDataBean.getControlData();

        // The supply bar gets one step per configured wind speed, e.g. three values give three
        // steps; with none, the bar and the fresh-air label are hidden.
        if (controlData != null && controlData.getWindspeed() != null && controlData.getWindspeed().size() > 0) {
            windSpeedSeekBar.setVisibility(View.VISIBLE);
            windSpeedSeekBar.setWindSpeedTotalStep(controlData.getWindspeed().size());
        } else {
            freshAirLabel.setVisibility(View.GONE);
            windSpeedSeekBar.setVisibility(View.GONE);
        }
        // With an exhaust list the supply bar is drawn smaller (6, 22 and 36 dp) with exhaust-air
        // thumbs and the mode label is hidden; without it the supply bar is drawn larger (7, 40
        // and 40 dp) and the mode label is shown. This block runs after the supply block, so its
        // freshAirLabel setting wins.
        if (controlData != null && controlData.getExhaustspeed() != null && controlData.getExhaustspeed().size() > 0) {
            freshAirLabel.setVisibility(View.VISIBLE);
            windSpeedSeekBar.setLineHeight(getResources().getDimensionPixelSize(R.dimen.dp_6));
            windSpeedSeekBar.setWindSpeedBarHeight(getResources().getDimensionPixelSize(R.dimen.dp_22));
            windSpeedSeekBar.setWindSpeedBarThumbHeight(getResources().getDimensionPixelSize(R.dimen.dp_36));
            windSpeedSeekBar.setThumbDrawables(R.attr.icon_devicecontrol_freshair_exhaustair, R.attr.icon_devicecontrol_freshair_exhaustair_close);
            exhaustWindSpeedContainer.setVisibility(View.VISIBLE);
            exhaustWindSpeedSeekBar.setVisibility(View.VISIBLE);
            exhaustWindSpeedSeekBar.setWindSpeedTotalStep(controlData.getExhaustspeed().size());
            modeLabel.setVisibility(View.GONE);
        } else {
            freshAirLabel.setVisibility(View.GONE);
            windSpeedSeekBar.setLineHeight(getResources().getDimensionPixelSize(R.dimen.dp_7));
            windSpeedSeekBar.setWindSpeedBarHeight(getResources().getDimensionPixelSize(R.dimen.dp_40));
            windSpeedSeekBar.setWindSpeedBarThumbHeight(getResources().getDimensionPixelSize(R.dimen.dp_40));
            exhaustWindSpeedContainer.setVisibility(View.GONE);
            exhaustWindSpeedSeekBar.setVisibility(View.GONE);
            modeLabel.setVisibility(View.VISIBLE);
        }

        // With no modes the mode row is hidden, and when the exhaust bar is hidden too, the switch
        // and supply container move up to a 10 dp top margin.
        if (controlData.getMode() == null || controlData.getMode().size() <= 0) {
            modeLabel.setVisibility(View.GONE);
            modeValueRecycler.setVisibility(View.GONE);
            if (exhaustWindSpeedSeekBar.getVisibility() == View.GONE) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) switchView.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);

                layoutParams = (ConstraintLayout.LayoutParams) windSpeedContainer.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
            }
        } else {
            // modeAdapter is created only when the config has modes, which is why selectMode
            // checks it for null.
            modeAdapter = new ModeValueAdapter(getContext());
            modeAdapter.setData(controlData.getMode());
            modeAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    // Modes can't be picked while the switch is off; a toast is shown and nothing
                    // is stored.
                    if (!switchView.isOpen()) {
                        ToastUtils.show(R.string.device_off_disable);
                        return;
                    }

                    modeAdapter.select(position);
                    DeviceModeValue valueBean = modeAdapter.getData().get(position);
                    // The stored mode is the row's numeric value as text, not its position.
                    mode = valueBean.getValue() + "";
                    putValue("mode", mode);
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            modeValueRecycler.setLayoutManager(layoutManager);
            modeValueRecycler.setAdapter(modeAdapter);
        }
    }

    /**
     * Highlights the row whose value equals mode and clears the selection when none does; it
     * returns early with no adapter or an empty list, and Integer.valueOf(mode) throws on
     * non-numeric text.
     */
    private void selectMode(String mode) {
        if (modeAdapter == null || modeAdapter.getData() == null || modeAdapter.getData().size() == 0) {
            return;
        }
        boolean isHave = false;
        for (int i = 0; i < modeAdapter.getData().size(); i++) {
            if (modeAdapter.getData().get(i).getValue() == Integer.valueOf(mode)) {
                modeAdapter.select(i);
                isHave = true;
                break;
            }
        }
        if (!isHave) {
            modeAdapter.clearSelection();
        }
    }

    @Override
    public void refreshState() {
        // An empty deviceActs makes power default to "1", so the switch and both bars open.
        if (deviceActs.size() == 0) {
            putValue("power", "1");
        }
        boolean isOpen = "1".equals(getValue("power", "0"));
        switchView.setOpenState(isOpen);

        // A missing key falls back to defaultValue for mode and both speeds.
        mode = getValue("mode", defaultValue);

        String windSpeed = getValue("windspeed", defaultValue);
        // valueToStep maps an unknown or missing value to step 0.
        windSpeedSeekBar.setStep(valueToStep(windSpeed, false));
        windSpeedSeekBar.setOpenState(isOpen);
        switchView.setSpeedName(valueToName(windSpeed, false));

        String exhaustWindSpeed = getValue("exhaustspeed", defaultValue);
        exhaustWindSpeedSeekBar.setStep(valueToStep(exhaustWindSpeed, true));
        exhaustWindSpeedSeekBar.setOpenState(isOpen);

        // Mode highlighting runs last and does not depend on the power state.
        selectMode(mode);
    }

    /**
     * Finds the entry whose value matches and looks up its name as a string resource in this
     * package; a null value, an empty list or no match gives null. A name with no such resource
     * gives identifier 0, and getString then throws Resources.NotFoundException.
     */
    private String valueToName(String value, boolean isExhaust) {
        if (value == null) {
            return null;
        }
        List<DeviceModeValue> values;
        if (isExhaust) {
            values = controlData.getExhaustspeed();
        } else {
            values = controlData.getWindspeed();
        }
        if (values == null || values.size() == 0) {
            return null;
        }
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).getValue() == Integer.valueOf(value)) {
                int nameId = getResources().getIdentifier(values.get(i).getName(), "string", getContext().getPackageName());
                return getResources().getString(nameId);
            }
        }
        return null;
    }

    /**
     * Returns the list index of the matching value, e.g. "3" in [1, 2, 3] gives 2; a null value,
     * empty list or no match gives 0, the first step.
     */
    private int valueToStep(String value, boolean isExhaust) {
        if (value == null) {
            return 0;
        }
        List<DeviceModeValue> values;
        if (isExhaust) {
            values = controlData.getExhaustspeed();
        } else {
            values = controlData.getWindspeed();
        }
        if (values == null || values.size() == 0) {
            return 0;
        }
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).getValue() == Integer.valueOf(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the value at index step as text; a null step, an empty list, or a step outside 0 to
     * size - 1 gives null.
     */
    private String stepToValue(Integer step, boolean isExhaust) {
        if (step == null) {
            return null;
        }
        List<DeviceModeValue> values;
        if (isExhaust) {
            values = controlData.getExhaustspeed();
        } else {
            values = controlData.getWindspeed();
        }
        if (values == null || values.size() == 0) {
            return null;
        }
        for (int i = 0; i < values.size(); i++) {
            if (i == step) {
                return values.get(i).getValue() + "";
            }
        }
        return null;
    }
}
