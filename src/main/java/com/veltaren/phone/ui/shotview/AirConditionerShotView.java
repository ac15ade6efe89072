/*
 * Shows an air-conditioner control and records the user's choices as device acts through the base
 * view's putValue and removeValue. The seek bar sets power and temperature. A category row (mode,
 * wind speed, wind direction) picks which value list the second row shows. The device config,
 * loaded once in initViews, decides the temperature range and which categories appear. The current
 * category and the last chosen value of each category are kept in fields. refreshState reloads
 * those fields from the stored acts, and selectCurrentValue highlights the matching entry in
 * whichever list is showing.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.ControlDataAirConditionerBean;
import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.phone.R;
import com.veltaren.phone.widget.AirConditionerSeekBar;

import device.storage.DeviceConfigLoader;
import app.ui.adapter.ModeAdapter;
import app.ui.adapter.ModeValueAdapter;
import com.hjq.base.BaseAdapter;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AirConditionerShotView extends BaseDeviceActView {

    private AirConditionerSeekBar seekBar;
    private RecyclerView modeRecyclerView;
    private RecyclerView modeValueRecyclerView;
    private ModeAdapter modeAdapter;
    private ModeValueAdapter modeValueAdapter;

    /**
     * Filled in initViews from the config for deviceType; every list and range below comes from
     * controlData.
     */
    private ControlDataAirConditionerBean controlDataBean;
    private ControlDataAirConditionerBean.ControlData controlData;
    /**
     * Holds the display label of the selected category, not a key. Each handler tells categories
     * apart by comparing it with the label resources.
     */
    private String currentMode;//当前选择的模式
    /**
     * Last chosen value of each category as a numeric string, or defaultValue ("-1") when none is
     * set; selectValue parses these with Integer.valueOf.
     */
    private String modeValue;
    private String windSpeedValue;
    private String windDirectionValue;

    public AirConditionerShotView(Context context, String type, String deviceType) {
        super(context, type, deviceType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.air_conditioner_shot_view;
    }

    @Override
    public void initViews() {
        seekBar = findViewById(R.id.air_conditioner_seek_bar);
        modeRecyclerView = findViewById(R.id.mode_recycler_view);
        modeValueRecyclerView = findViewById(R.id.mode_value_recycler_view);

        seekBar.setOnChangeListener(new AirConditionerSeekBar.OnChangeListener() {
            @Override
            public void onTempChanging(float temp) {

            }

            @Override
            public void onTempChanged(float temp) {
                // Committing a temperature also records power as on, so a scene never stores a
                // temperature with power off.
                putValue("power", "1");
                putValue("temperature", formatTemperature(temp));
            }

            @Override
            public void onSwitch(boolean open) {
                // Turning on restores the seek bar's current temperature. Turning off drops the
                // temperature act, so only power "0" remains.
                if (open) {
                    putValue("power", "1");
                    putValue("temperature", formatTemperature(seekBar.getTemp()));
                } else {
                    putValue("power", "0");
                    removeValue("temperature");
                }
                // Either way the mode and wind settings are dropped, so after a switch the user
                // must pick them again.
                removeValue("mode");
                removeValue("windspeed");
                removeValue("winddirection");

                // Resetting the cached values to defaultValue makes selectCurrentValue find no
                // match and clear the highlight in the visible list.
                modeValue = defaultValue;
                windSpeedValue = defaultValue;
                windDirectionValue = defaultValue;
                selectCurrentValue();
            }
        });

        List<String> modes = new ArrayList<>();
        controlDataBean = DeviceConfigLoader.loadDeviceConfig(getContext(), deviceType, ControlDataAirConditionerBean.class);
        controlData = controlDataBean.getControlData();
        seekBar.setTempRange(controlData.getTemperature_min(), controlData.getTemperature_max());

        // A category gets a tab only when its config list is non-empty; tab order is always mode,
        // wind speed, wind direction.
        if (controlData.getMode() != null && controlData.getMode().size() > 0) {

            modes.add(getResources().getString(R.string.mode));
        }
        if (controlData.getWindspeed() != null && controlData.getWindspeed().size() > 0) {

            modes.add(getResources().getString(R.string.wind_speed));
        }
        if (controlData.getWinddirection() != null && controlData.getWinddirection().size() > 0) {

            modes.add(getResources().getString(R.string.wind_direction));
        }

        // One grid column per tab, so all tabs share a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), modes.size());
        modeRecyclerView.setLayoutManager(gridLayoutManager);
        modeAdapter = new ModeAdapter(getContext());
        modeAdapter.setData(modes);
        modeAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View itemView, int position) {
                currentMode = modeAdapter.getData().get(position);
                modeAdapter.select(position);
                // Swaps the value list for the tapped category, then re-highlights the value
                // chosen earlier for it.
                if (currentMode.equals(getResources().getString(R.string.mode))) {
                    modeValueAdapter.setData(controlData.getMode());
                    selectValue(true, modeValue);
                } else if (currentMode.equals(getResources().getString(R.string.wind_speed))) {
                    modeValueAdapter.setData(controlData.getWindspeed());
                    selectValue(false, windSpeedValue);
                } else if (currentMode.equals(getResources().getString(R.string.wind_direction))) {
                    modeValueAdapter.setData(controlData.getWinddirection());
                    selectValue(false, windDirectionValue);
                }
            }
        });
        modeRecyclerView.setAdapter(modeAdapter);
        // The first tab starts selected; the value list below is filled with the mode entries
        // before any tab is tapped.
        modeAdapter.select(0);
        currentMode = modes.get(0);

        modeValueAdapter = new ModeValueAdapter(getContext());
        modeValueAdapter.setData(controlData.getMode());
        modeValueAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View itemView, int position) {
                // While the seek bar reports the device as off, a tap only shows a toast and
                // nothing is recorded.
                if (!seekBar.isOpen()) {
                    ToastUtils.show(R.string.device_off_disable);
                    return;
                }
                boolean isMode = false;
                DeviceModeValue valueBean = modeValueAdapter.getData().get(position);
                if (currentMode.equals(getResources().getString(R.string.mode))) {
                    isMode = true;
                    // The entry's name is used as a string resource name so the seek bar can show
                    // the translated mode label.
                    int modeId = getResources().getIdentifier(valueBean.getName(), "string", getContext().getPackageName());
                    seekBar.setModeName(getResources().getString(modeId));
                    // Stored as a string because acts hold string values; the same string is later
                    // matched by selectValue.
                    modeValue = valueBean.getValue() + "";
                    putValue("mode", modeValue);
                } else if (currentMode.equals(getResources().getString(R.string.wind_speed))) {
                    windSpeedValue = valueBean.getValue() + "";
                    putValue("windspeed", windSpeedValue);
                } else if (currentMode.equals(getResources().getString(R.string.wind_direction))) {
                    windDirectionValue = valueBean.getValue() + "";
                    putValue("winddirection", windDirectionValue);
                }
                // isMode is true only for the mode list, so the adapter knows which kind of list
                // it is highlighting.
                modeValueAdapter.selectMode(isMode, position);

            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        modeValueRecyclerView.setLayoutManager(linearLayoutManager);
        modeValueRecyclerView.setAdapter(modeValueAdapter);
    }

    /**
     * Drops the decimal for whole degrees: 26.0 gives 260 % 10 == 0 and returns "26", while 26.5
     * gives 265 % 10 == 5 and returns "26.5".
     */
    private String formatTemperature(float temp) {
        String tempStr;
        if (((temp * 10) % 10) == 0) {
            tempStr = "" + ((int) temp);
        } else {
            tempStr = "" + (temp);
        }

        return tempStr;
    }

    /**
     * Re-highlights the stored value for whichever tab is current, using that tab's cached field.
     */
    private void selectCurrentValue() {
        if (currentMode.equals(getResources().getString(R.string.mode))) {
            selectValue(true, modeValue);
        } else if (currentMode.equals(getResources().getString(R.string.wind_speed))) {
            selectValue(false, windSpeedValue);
        } else if (currentMode.equals(getResources().getString(R.string.wind_direction))) {
            selectValue(false, windDirectionValue);
        }
    }

    /**
     * Highlights the first entry whose numeric value equals the parsed string, otherwise clears
     * the highlight. For example, defaultValue "-1" clears it unless some entry has value -1.
     */
    private void selectValue(boolean isMode, String value) {
        boolean hasSame = false;
        for (int i = 0; i < modeValueAdapter.getData().size(); i++) {
            if ((modeValueAdapter.getData().get(i).getValue() == Integer.valueOf(value))) {
                modeValueAdapter.selectMode(isMode, i);
                hasSame = true;
                break;
            }
        }
        if (!hasSame) {
            modeValueAdapter.clearSelection();
        }
    }

    /**
     * Maps a stored mode value to its translated label for the seek bar; returns null when no mode
     * entry has that value.
     */
    private String findModeName(String mode) {
        for (DeviceModeValue valueBean : controlData.getMode()) {
            if ((valueBean.getValue() == Integer.valueOf(mode))) {
                int modeId = getResources().getIdentifier(valueBean.getName(), "string", getContext().getPackageName());
                return getResources().getString(modeId);
            }
        }
        return null;
    }

    @Override
    public void refreshState() {
        // An empty act map means a new scene, so power defaults to on; putValue also notifies the
        // listener.
        if (deviceActs.size() == 0) {
            putValue("power", "1");
        }
        seekBar.setOpenState("1".equals(getValue("power", "0")));
        // Reads state back from the acts, with missing temperature read as 0 and missing mode or
        // wind values as defaultValue.
        seekBar.setTemp(Float.valueOf(getValue("temperature", "0")));
        seekBar.setModeName(findModeName(getValue("mode", defaultValue)));
        modeValue = getValue("mode", defaultValue);
        windSpeedValue = getValue("windspeed", defaultValue);
        windDirectionValue = getValue("winddirection", defaultValue);
        selectCurrentValue();
    }
}
