/*
 * Edits a floor-heating action: a temperature seek bar drives the "power" and "temperature"
 * values, and refreshState reads them back into the bar. The bar's range comes from the device's
 * control config loaded in initViews, so initViews must run before the bar is used. Switching off
 * removes temperature, and any change of power also removes "mode" and resets the tracked mode to
 * defaultValue. The mode label and list are hidden in this view.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.ControlDataFloorHeatingBean;
import com.veltaren.phone.R;
import com.veltaren.phone.widget.FloorHeatingSeekBar;

import device.storage.DeviceConfigLoader;
import app.ui.adapter.FloorHeatingModeAdapter;

public class FloorHeatingShotView extends BaseDeviceActView {
    private FloorHeatingSeekBar seekBar;
    private RecyclerView modeValueRecycler;
    private FloorHeatingModeAdapter modeAdapter;
    private TextView modeLabel;

    private ControlDataFloorHeatingBean controlDataBean;
    private ControlDataFloorHeatingBean.ControlData controlData;

    private String mode;

    public FloorHeatingShotView(Context context, String type, String deviceType) {
        super(context, type, deviceType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.floor_heating_shot_view;
    }

    @Override
    public void initViews() {
        seekBar = findViewById(R.id.floor_heating_seek_bar);
        modeLabel = findViewById(R.id.tv_mode_label);
        modeValueRecycler = findViewById(R.id.mode_value_recycler_view);

        seekBar.setSelectMode(true);
        seekBar.setOnChangeListener(new FloorHeatingSeekBar.OnChangeListener() {
            @Override
            public void onProgressChanged(float progress) {

            }

            @Override
            public void onTempChanged(float progress) {
                putValue("temperature", formatTemperature(progress));
            }

            @Override
            public void onOpenChanged(boolean isOpen) {
                if (isOpen) {
                    putValue("power", "1");
                    // On opening, the bar moves back to the stored temperature, or to 0 when none
                    // is stored; Float.valueOf throws on non-numeric text.
                    seekBar.setTemp(Float.valueOf(getValue("temperature", "0")));
                } else {
                    putValue("power", "0");
                    removeValue("temperature");
                }
                removeValue("mode");
                mode = defaultValue;
                selectMode(mode);
            }
        });

        // The config is loaded by deviceType, and getControlData must return non-null because its
        // min and max are read right away.
        controlDataBean = DeviceConfigLoader.loadDeviceConfig(getContext(), deviceType, ControlDataFloorHeatingBean.class);
        controlData = controlDataBean.getControlData();

        seekBar.setRange(controlData.getTemperature_min(), controlData.getTemperature_max());

        modeLabel.setVisibility(GONE);
        modeValueRecycler.setVisibility(GONE);
    }

    // Whole temperatures are written without a decimal part
    private String formatTemperature(float temperature) {
        String temp;
        // Multiplying by ten tests only the first decimal: 22.0 gives 220 % 10 == 0 and returns
        // "22", while 22.5 gives 225 % 10 == 5 and returns "22.5".
        if ((temperature * 10) % 10 == 0) {
            int tempInt = (int) temperature;
            temp = "" + tempInt;
        } else {
            temp = "" + temperature;
        }
        return temp;
    }

    /**
     * Highlights the adapter row whose numeric value equals mode, or clears the selection when no
     * row matches; it does nothing while the adapter or its data is null, and
     * Integer.valueOf(mode) throws if mode is not numeric text.
     */
    private void selectMode(String mode) {
        if (modeAdapter == null || modeAdapter.getData() == null) {
            return;
        }
        boolean isHave = false;
        for (int i = 0; i < modeAdapter.getData().size(); i++) {
            if (modeAdapter.getData().get(i).getValue() == Integer.valueOf(mode)) {
                modeAdapter.setSelectedPosition(i);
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
        // An empty deviceActs makes power default to "1", so the bar opens; otherwise the stored
        // power decides.
        if (deviceActs.size() == 0) {
            putValue("power", "1");
        }
        seekBar.setOpenState("1".equals(getValue("power", "0")));
        seekBar.setTemp(Float.valueOf(getValue("temperature", "0")));
        mode = getValue("mode", defaultValue);
        selectMode(mode);
    }
}
