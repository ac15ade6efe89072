/*
 * Shows a light control with a brightness dial, a colour-temperature bar and optional preset
 * buttons, and records power, brightness ("light") and colour temperature ("kelvin") as device
 * acts. Dial changes set power and brightness and turn the temperature bar on or off. Bar releases
 * and preset taps record a kelvin value, and setKelvinItem keeps the preset highlight matched to
 * it. The device config, loaded in initViews, gives the kelvin range, the presets and the gradient
 * colours. refreshState redraws every control from the stored acts.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.ControlDataColorTemperatureBean;
import com.veltaren.phone.R;
import com.veltaren.phone.widget.ColorTemperatureSeekBar;
import com.veltaren.phone.widget.RoundSeekBar;

import device.storage.DeviceConfigLoader;
import app.ui.adapter.ColorTempAdapter;
import com.hjq.base.BaseAdapter;

public class ColorTemperatureLightShotView extends BaseDeviceActView {

    private RoundSeekBar roundSeekBar;
    private RecyclerView colorTemperatureRecyclerView;
    private ColorTemperatureSeekBar colorTemperatureSeekBar;

    private ColorTempAdapter colorAdapter;

    private ControlDataColorTemperatureBean controlDataBean;
    private ControlDataColorTemperatureBean.ControlData controlData;

    public ColorTemperatureLightShotView(Context context) {
        super(context);
    }


    public ColorTemperatureLightShotView(Context context, String deviceType) {
        // These constructors leave type null, so acts built by putValue carry a null type.
        super(context, deviceType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.color_temperature_shot_view;
    }

    @Override
    public void initViews() {
        roundSeekBar = findViewById(R.id.round_seek_bar);
        roundSeekBar.setOnChangeListener(new RoundSeekBar.OnChangeListener() {
            @Override
            public void onProgressChanged(int progress) {

            }

            @Override
            public void onProgressCommitted(int progress) {
                // A committed brightness of 0 counts as switching off: power "0" is stored and the
                // brightness and kelvin acts are dropped.
                if (progress == 0) {
                    putValue("power", "0");
                    colorTemperatureSeekBar.setOpenState(false);
                    if (colorAdapter != null) colorAdapter.clearSelection();
                    removeValue("light");
                    removeValue("kelvin");
                } else {
                    putValue("power", "1");
                    putValue("light", "" + progress);

                    colorTemperatureSeekBar.setOpenState(true);
                    // A non-positive reading from the temperature bar is not recorded, so the
                    // kelvin act stays as it was.
                    int kelvin = colorTemperatureSeekBar.getColorTemp();
                    if (kelvin > 0) {
                        setKelvinItem(kelvin);
                        putValue("kelvin", "" + kelvin);
                    }
                }
            }

            @Override
            public void onOpenStateChanged(boolean open) {
                if (open) {
                    putValue("power", "1");
                    // Turning on with the dial at 0 records power alone, without a brightness act.
                    if (roundSeekBar.getProgress() != 0) {
                        putValue("light", "" + roundSeekBar.getProgress());
                    } else {
                        removeValue("light");
                    }
                    colorTemperatureSeekBar.setOpenState(true);
                    int kelvin = colorTemperatureSeekBar.getColorTemp();
                    if (kelvin > 0) {
                        setKelvinItem(kelvin);
                        putValue("kelvin", "" + kelvin);
                    }
                } else {
                    putValue("power", "0");
                    if (colorAdapter != null) colorAdapter.clearSelection();
                    removeValue("light");
                    removeValue("kelvin");
                }
                // Repeats the state already set in each branch, so the temperature bar always
                // follows the final open flag.
                colorTemperatureSeekBar.setOpenState(open);
            }
        });

        colorTemperatureRecyclerView = findViewById(R.id.color_temperature_recycler_view);
        colorTemperatureSeekBar = findViewById(R.id.color_temperature_seek_bar);
        // Only a released drag is recorded; values passed during dragging are ignored.
        colorTemperatureSeekBar.setOnSeekBarChangeListener(new ColorTemperatureSeekBar.ColorTempChangeListener() {
            @Override
            public void onProgressChanged(int kelvin) {

            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch(int kelvin) {
                setKelvinItem(kelvin);
                putValue("kelvin", "" + kelvin);
            }
        });
        controlDataBean = DeviceConfigLoader.loadDeviceConfig(getContext(), deviceType, ControlDataColorTemperatureBean.class);
        controlData = controlDataBean.getControlData();
        colorTemperatureSeekBar.setRange(controlData.getColourtemperature_min(), controlData.getColourtemperature_max());

        // Presets and the gradient exist only when the config lists colour data; otherwise
        // colorAdapter stays null.
        if (controlData.getColorData() != null && controlData.getColorData().size() > 0) {
            colorAdapter = new ColorTempAdapter(getContext());
            colorAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View itemView, int position) {
                    // Preset taps are ignored while the dial is off.
                    if (roundSeekBar.isOpen()) {
                        colorAdapter.setSelectedPosition(position);
                        ControlDataColorTemperatureBean.ColorData colorData = colorAdapter.getData().get(position);
                        colorTemperatureSeekBar.setColorTemp(colorData.getValue());
                        putValue("kelvin", "" + colorData.getValue());
                    }
                }
            });
            colorTemperatureRecyclerView.setAdapter(colorAdapter);
            // One grid column per preset, so all presets share a single row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), controlData.getColorData().size());
            colorTemperatureRecyclerView.setLayoutManager(gridLayoutManager);
            colorAdapter.setData(controlData.getColorData());
            int[] colors = new int[controlData.getColorData().size()];
            for (int i = 0; i < controlData.getColorData().size(); i++) {
                ControlDataColorTemperatureBean.ColorData colorData = controlData.getColorData().get(i);
                String color = colorData.getColor_16();
                // Each preset's colour string is parsed with Color.parseColor, so it must use a
                // form that method accepts, such as "#RRGGBB".
                colors[i] = Color.parseColor(color);
            }
            colorTemperatureSeekBar.setGradientColors(colors);
        }
    }

    /**
     * Highlights the first preset whose value equals kelvin exactly and clears the highlight
     * otherwise; a value between two presets selects neither.
     */
    private void setKelvinItem(int kelvin) {
        if (controlData.getColorData() != null) {
            boolean hasSame = false;
            for (int i = 0; i < controlData.getColorData().size(); i++) {
                ControlDataColorTemperatureBean.ColorData colorData = controlData.getColorData().get(i);
                if (colorData.getValue() == kelvin) {
                    colorAdapter.setSelectedPosition(i);
                    hasSame = true;
                    break;
                }
            }
            if (!hasSame) colorAdapter.clearSelection();
        }
    }

    @Override
    public void refreshState() {
        // An empty act map means a new scene, so power defaults to on before the controls are
        // drawn.
        if (deviceActs.size() == 0) {
            putValue("power", "1");
        }
        roundSeekBar.setOpenState("1".equals(getValue("power", "0")));
        // Missing brightness and kelvin acts are read as 0, which leaves the dial at zero and no
        // preset highlighted unless a preset has value 0.
        roundSeekBar.setProgress(Integer.valueOf(getValue("light", "0")));
        int kelvin = Integer.valueOf(getValue("kelvin", "0"));
        colorTemperatureSeekBar.setOpenState(roundSeekBar.isOpen());
        colorTemperatureSeekBar.setColorTemp(kelvin);
        setKelvinItem(kelvin);
    }

}
