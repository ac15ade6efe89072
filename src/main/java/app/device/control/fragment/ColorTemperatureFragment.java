/*
 * Drives a light with brightness and colour temperature. A round seek bar sets power and
 * brightness. A colour temperature seek bar and a grid of preset swatches set the kelvin value.
 * initView wires both controls, loads the per-type config that gives the kelvin range and swatch
 * list, and then calls refreshData to copy the stored device state onto the widgets. Each user
 * action posts one field under "status" through LLHttpManager.operationDevice; only on success is
 * the shared device object updated, saved to the database and announced with notifyLocalChange.
 * updateOpenState keeps both seek bars and the swatch selection in step with the power state.
 */
package app.device.control.fragment;

import android.graphics.Color;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.ControlDataColorTemperatureBean;
import com.veltaren.api.entity.DeviceState;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.ColorTemperatureSeekBar;
import com.veltaren.phone.widget.RoundSeekBar;

import device.storage.DeviceConfigLoader;
import app.db.manager.DeviceDbManager;
import app.ui.adapter.ColorTempAdapter;

import com.hjq.base.BaseAdapter;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 单色温等电光源
 */
public final class ColorTemperatureFragment extends DeviceBaseFragment {

    private RoundSeekBar roundSeekBar;
    private RecyclerView colorTempRecycler;
    private ColorTemperatureSeekBar colorTempSeekBar;
    /**
     * Config loaded in initView for the current device type; controlData is its control section
     * and supplies both the kelvin range and the swatch list.
     */
    private ControlDataColorTemperatureBean colorTempBean;
    private ControlDataColorTemperatureBean.ControlData controlData;
    /**
     * Stays null when the config lists no swatch colors; selectColorTemp and updateOpenState check
     * for that before touching it.
     */
    private ColorTempAdapter colorTempAdapter;

    public static ColorTemperatureFragment newInstance() {
        return new ColorTemperatureFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_color_temperature;
    }

    @Override
    public void initView() {
        super.initView();

        roundSeekBar = findViewById(R.id.round_seek_bar);
        roundSeekBar.setOnChangeListener(new RoundSeekBar.OnChangeListener() {

            @Override
            public void onProgressChanged(int value) {
            }

            // Fires once a drag ends: a value of 0 is sent as a power-off command rather than a
            // brightness of 0, and any other value is sent as a brightness level.
            @Override
            public void onProgressCommitted(int value) {
                if (value == 0) {
                    sendPower(0);
                } else {
                    sendLight(value);
                }
            }

            @Override
            public void onOpenStateChanged(boolean pressed) {
                // The switch shows the flipped state before the request goes out; sendPower's
                // success callback then sets the state from the value that was sent.
                roundSeekBar.setOpenState(!pressed);
                sendPower(pressed ? 1 : 0);
            }
        });

        colorTempRecycler = findViewById(R.id.color_temperature_recycler_view);
        colorTempSeekBar = findViewById(R.id.color_temperature_seek_bar);
        colorTempSeekBar.setOnSeekBarChangeListener(new ColorTemperatureSeekBar.ColorTempChangeListener() {
            @Override
            public void onProgressChanged(int progress) {

            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch(int pro) {
                // The swatch matching the released kelvin value is selected at once, before the
                // request; the device's kelvin is stored only when the request succeeds.
                selectColorTemp(pro);
                sendKelvin(pro);
            }
        });

        // Both device and the loader's result are dereferenced directly, so neither may be null
        // when initView runs.
        colorTempBean = DeviceConfigLoader.loadDeviceConfig(getContext(), device.getDeviceType(), ControlDataColorTemperatureBean.class);
        controlData = colorTempBean.getControlData();
        // 设置色温范围
        colorTempSeekBar.setRange(controlData.getColourtemperature_min(), controlData.getColourtemperature_max());
        // 设置色温轨道颜色
        if (controlData.getColorData() != null && controlData.getColorData().size() > 0) {
            // The swatch grid and gradient are built only when the config lists at least one
            // color.
            colorTempAdapter = new ColorTempAdapter(getContext());
            colorTempAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    // Swatch taps are ignored while the light is off; when it is on, a tap selects
                    // the swatch, moves the seek bar to its kelvin value and sends that value.
                    if (roundSeekBar.isOpen()) {
                        // 选中颜色
                        colorTempAdapter.setSelectedPosition(position);
                        // 颜色温度
                        ControlDataColorTemperatureBean.ColorData colorData = colorTempAdapter.getData().get(position);
                        colorTempSeekBar.setColorTemp(colorData.getValue());
                        // 设置色温
                        sendKelvin(colorData.getValue());
                    }
                }

            });
            colorTempRecycler.setAdapter(colorTempAdapter);
            // Span count equals the number of swatches, so with one span per item every swatch
            // sits in a single row; five colors give five columns.
            GridLayoutManager mGridLayoutManager  = new GridLayoutManager(getContext(), controlData.getColorData().size());
            colorTempRecycler.setLayoutManager(mGridLayoutManager);

            // 颜色列表
            colorTempAdapter.setData(controlData.getColorData());

            // 渐变颜色值
            int[] colorArray = new int[controlData.getColorData().size()];
            // Builds one gradient stop per swatch in list order. Color.parseColor throws
            // IllegalArgumentException if a color_16 string is not in a form it accepts, such as
            // #RRGGBB, which would abort initView.
            for (int i = 0; i < controlData.getColorData().size(); i++) {
                ControlDataColorTemperatureBean.ColorData colorData = controlData.getColorData().get(i);
                String gradient = colorData.getColor_16();
                int color = Color.parseColor(gradient);
                colorArray[i] = color;
            }

            // 设置渐变颜色值
            colorTempSeekBar.setGradientColors(colorArray);

        }

        // 刷新数据
        refreshData();

    }


    /**
     * Selects the first swatch whose value equals kelvin exactly and clears the selection when
     * none matches. With swatches 2700, 4000 and 6500, a kelvin of 4000 selects index 1 while 4100
     * clears all. Does nothing when there are no swatches.
     */
    private void selectColorTemp(int kelvin) {
        if (controlData.getColorData() != null && colorTempAdapter != null) {
            // 判断是否有一样的色温值
            boolean sameColorTemp = false;
            for (int i = 0; i < controlData.getColorData().size(); i++) {
                ControlDataColorTemperatureBean.ColorData colorData = controlData.getColorData().get(i);
                if (colorData.getValue() == kelvin) {
                    // 选中颜色
                    colorTempAdapter.setSelectedPosition(i);
                    sameColorTemp = true;
                    break;
                }
            }
            if (!sameColorTemp) {
                // 取消所有选中
                colorTempAdapter.clearSelection();
            }
        }
    }


    /**
     * 执行开关操作
     */
    private void sendPower(int value) {
        // Builds the body {status: {power: value}}, where 1 means on and 0 means off; sendLight
        // and sendKelvin use the same nesting with their own key.
        Map<String, Object> data = new HashMap<>();
        data.put("power", value);
        Map<String, Object> map = new HashMap<>();
        map.put("status", data);
        // The host context is cast to LifecycleOwner, so the fragment must be attached to an
        // activity that implements it, or the cast throws ClassCastException.
        LLHttpManager.operationDevice(
                (LifecycleOwner) getContext(),
                device.getDeviceSerialNo(),
                map,
                new HttpCallback<HttpData<Void>>(null) {
                    @Override
                    public void onStart(Call call) {
                        // The wait dialog is shown only when the context is an AppActivity; onEnd
                        // hides it under the same check.
                        if (getContext() != null && getContext() instanceof AppActivity) {
                            ((AppActivity) getContext()).showWaitDialog("\u6267\u884c\u4e2d...");
                        }
                    }

                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        // The new state follows the power value that was sent.
                        device.setIsOpen(value == 1);
                        roundSeekBar.setOpenState(device.getIsOpen());
                        // updateOpenState also turns the kelvin bar on or off and reselects or
                        // clears the swatch to match.
                        updateOpenState(device.getIsOpen());

                        // 保存到数据库
                        DeviceDbManager.getInstance(getContext()).saveDevice(device);
                        // Runs only after a successful request and after the database save.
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
     * 执行亮度操作
     */
    private void sendLight(int value) {
        Map<String, Object> data = new HashMap<>();
        data.put("light", value);
        Map<String, Object> map = new HashMap<>();
        map.put("status", data);
        LLHttpManager.operationDevice(
                (LifecycleOwner) getContext(),
                device.getDeviceSerialNo(),
                map,
                new HttpCallback<HttpData<Void>>(null) {

                    @Override
                    public void onStart(Call call) {
                        if (getContext() != null && getContext() instanceof AppActivity) {
                            ((AppActivity) getContext()).showWaitDialog("\u6267\u884c\u4e2d...");
                        }
                    }

                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        // Stores the brightness, then derives power from it: any value above 0
                        // counts as on. The power flag and widgets change only when that differs
                        // from the stored flag. Sending 40 to a light stored as off turns it on;
                        // sending 40 when it is already on leaves the open state alone.
                        device.setLight(value);
                        boolean open = value > 0;
                        if (open != device.getIsOpen()) {
                            device.setIsOpen(open);
                            roundSeekBar.setOpenState(device.getIsOpen());
                            updateOpenState(device.getIsOpen());
                        }

                        // 保存到数据库
                        DeviceDbManager.getInstance(getContext()).saveDevice(device);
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
     * 执行色温操作
     */
    private void sendKelvin(int value) {
        Map<String, Object> data = new HashMap<>();
        data.put("kelvin", value);
        Map<String, Object> map = new HashMap<>();
        map.put("status", data);
        LLHttpManager.operationDevice(
                (LifecycleOwner) getContext(),
                device.getDeviceSerialNo(),
                map,
                new HttpCallback<HttpData<Void>>(null) {

                    @Override
                    public void onStart(Call call) {
                        if (getContext() != null && getContext() instanceof AppActivity) {
                            ((AppActivity) getContext()).showWaitDialog("\u6267\u884c\u4e2d...");
                        }
                    }

                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        // Only the kelvin value changes here; power and brightness are left as
                        // they are.
                        device.setKelvin(value);

                        // 保存到数据库
                        DeviceDbManager.getInstance(getContext()).saveDevice(device);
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
     * 更新开关状态
     */
    private void updateOpenState(boolean open) {
        // 设置色温open状态
        colorTempSeekBar.setOpenState(open);
        roundSeekBar.setOpenState(open);

        // 选中色温
        if (colorTempAdapter != null) {
            // When the light is on, the swatch is reselected from the kelvin bar's current value
            // rather than from the device, so it follows whatever the bar shows; when it is off,
            // no swatch stays selected.
            if (open) {
                // 选中色温
                int colorTempValue = colorTempSeekBar.getColorTemp();
                selectColorTemp(colorTempValue);
            } else {
                // 取消色温选中
                colorTempAdapter.clearSelection();
            }
        }
    }


    /**
     * 刷新数据
     */
    @Override
    public void refreshData() {
        // Copies the stored device state onto the widgets; light and kelvin are unboxed from
        // Integer, so both must be non-null in the status.
        super.refreshData();
        DeviceState deviceState = device.getStateData();

        // 更新开关/亮度
        Integer light = deviceState.getStatus().getLight();;
        float brightnessProgress = light;
        // The round bar is always enabled here; power is shown separately through updateOpenState.
        roundSeekBar.setEnabled(true);
        roundSeekBar.setProgress((int) brightnessProgress);


        // 更新色温
        Integer kelvin = deviceState.getStatus().getKelvin();
        colorTempSeekBar.setColorTemp(kelvin);
        // 选中色温
        selectColorTemp(kelvin);


        // A stored brightness of 0 forces the off display whatever isOpen holds; otherwise the
        // stored isOpen flag decides. Light 0 with isOpen true shows off, light 60 with isOpen
        // false shows off, and light 60 with isOpen true shows on.
        boolean open = false;
        if (brightnessProgress != 0) {
            open = device.getIsOpen();
        }
        // Called last, so the swatch selected just above is cleared again when the light shows as
        // off.
        updateOpenState(open);

    }

}
