/*
 * Drives a floor-heating control screen. A seek bar sets the temperature and the power. Each
 * change is posted to the device-operation endpoint as a nested {"status": {...}} map. Only a
 * successful reply updates the shared device object, saves it to the local database and calls
 * notifyLocalChange. initView wires the bar's listener and loads the config for the device type,
 * whose min and max temperature bound the bar. It then calls refreshData, which redraws the bar
 * from the stored device state. The mode label and list are hidden, and the mode helpers return
 * early while modeAdapter is null.
 */
package app.device.control.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.ControlDataFloorHeatingBean;
import com.veltaren.api.entity.DeviceState;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import app.db.manager.DeviceDbManager;
import app.ui.adapter.FloorHeatingModeAdapter;
import device.storage.DeviceConfigLoader;
import com.veltaren.phone.widget.FloorHeatingSeekBar;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 地暖界面
 */
public final class FloorHeatingFragment extends DeviceBaseFragment {

    //温度表
    private FloorHeatingSeekBar seekBar;
    private TextView modeLabel;
    private RecyclerView modeRecycler;
    private FloorHeatingModeAdapter modeAdapter;
    /**
     * Config loaded in initView from the device type; its controlData supplies the temperature
     * range for the bar.
     */
    private ControlDataFloorHeatingBean heatingBean;
    private ControlDataFloorHeatingBean.ControlData controlData;
    public static FloorHeatingFragment newInstance(){
        return new FloorHeatingFragment();
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_floor_heating;
    }

    @Override
    public void initView() {
        super.initView();
        seekBar = findViewById(R.id.floor_heating_seek_bar);
        modeLabel = findViewById(R.id.tv_mode_label);
        modeRecycler = findViewById(R.id.mode_value_recycler_view);
        //温度拖动条
        seekBar.setOnChangeListener(new FloorHeatingSeekBar.OnChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
            }

            @Override
            public void onTempChanged(float temp) {
                // Compares against the last temperature the server accepted, so settling on the
                // same value sends nothing; the float is cut to an int before sending, e.g. 23.7
                // becomes 23.
                DeviceState deviceState = device.getStateData();
                Integer curTemp = deviceState.getStatus().getTemperature();
                if (curTemp != temp) {
                    sendTemperature((int) temp);
                }
            }

            @Override
            public void onOpenChanged(boolean isOpen) {
                // The bar is set to the opposite of the state it reported before togglePower reads
                // it. The request is built from that reverted state, and the bar only moves to the
                // new state once the server accepts.
                seekBar.setOpenState(!isOpen);
                togglePower();
            }
        });
        // The config must be loaded before the range is set, and the range before refreshData
        // places the current temperature on the bar.
        heatingBean = DeviceConfigLoader.loadDeviceConfig(getContext(),device.getDeviceType(),ControlDataFloorHeatingBean.class);
        controlData=heatingBean.getControlData();
        seekBar.setRange(controlData.getTemperature_min(),controlData.getTemperature_max());
        refreshData();
        modeLabel.setVisibility(View.GONE);
        modeRecycler.setVisibility(View.GONE);
    }
    private void togglePower(){
        Map<String, Object> status = new HashMap<String, Object>();
        Map<String, Object> option = new HashMap<String, Object>();
        // Asks for the opposite of what the bar shows: 0 when it reads open, 1 when it reads
        // closed.
        option.put("power",seekBar.isOpen()?0:1);
        status.put("status",option);
        LLHttpManager.operationDevice((LifecycleOwner) getContext(),device.getDeviceSerialNo(),status, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                // The wait dialog is shown only when the host is an AppActivity; the same check in
                // onEnd hides it after either success or failure.
                if (getContext()!=null&&getContext() instanceof AppActivity){
                    ((AppActivity)getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // The bar still shows the pre-request state, so negating it gives the new power
                // flag. That flag is pushed to the bar and the mode list before it is persisted.
                device.setIsOpen(!seekBar.isOpen());
                seekBar.setOpenState(device.getIsOpen());
                applyOpenState(device.getIsOpen());
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                notifyLocalChange();
            }

            @Override
            public void onFail(Exception e) {
                // On failure no local state changes, so the bar keeps the last confirmed power
                // state.
                ToastUtils.show(R.string.exec_failure);
            }

            @Override
            public void onEnd(Call call) {
                if (getContext()!=null&&getContext() instanceof AppActivity){
                    ((AppActivity)getContext()).hideWaitDialog();
                }
            }
        });
    }
    private void sendTemperature(final int temp){
        // Temperature changes are refused locally while the stored device is off, so no request
        // goes out.
        if (!device.getIsOpen()){
            ToastUtils.show(R.string.device_off_disable);
            return;
        }
        Map<String, Object> status = new HashMap<String, Object>();
        Map<String, Object> option = new HashMap<String, Object>();
        option.put("temperature",temp);
        status.put("status",option);
        LLHttpManager.operationDevice((LifecycleOwner) getContext(),device.getDeviceSerialNo(),status, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                if (getContext()!=null&&getContext() instanceof AppActivity){
                    ((AppActivity)getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // The local temperature is updated only after the server accepts, so a failed
                // request leaves the device object unchanged.
                device.setTemperature(temp);
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                notifyLocalChange();
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.show(R.string.exec_failure);
            }

            @Override
            public void onEnd(Call call) {
                if (getContext()!=null&&getContext() instanceof AppActivity){
                    ((AppActivity)getContext()).hideWaitDialog();
                }
            }
        });
    }
    /**
     * Builds the same request shape with a "mode" value; the local mode is stored only on success.
     */
    private void sendMode(final int mode){
        Map<String, Object> status = new HashMap<String, Object>();
        Map<String, Object> option = new HashMap<String, Object>();
        option.put("mode",mode);
        status.put("status",option);
        LLHttpManager.operationDevice((LifecycleOwner) getContext(),device.getDeviceSerialNo(),status, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                if (getContext()!=null&&getContext() instanceof AppActivity){
                    ((AppActivity)getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                device.setMode(mode);
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                notifyLocalChange();
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.show(R.string.exec_failure);
            }

            @Override
            public void onEnd(Call call) {
                if (getContext()!=null&&getContext() instanceof AppActivity){
                    ((AppActivity)getContext()).hideWaitDialog();
                }
            }
        });
    }
    /**
     * 统一同步模式选中
     */
    private void syncModeSelection(Integer modeValue) {
        // Selection is skipped while the bar shows the device off, which leaves the list cleared
        // by applyOpenState.
        if (!seekBar.isOpen()) {
            return;
        }
        if (modeAdapter == null||modeAdapter.getData()==null) {
            return;
        }

        // Selects the first item whose value matches and stops; if nothing matches, the earlier
        // selection stays.
        for (int i = 0; i < modeAdapter.getData().size(); i++) {
            if (modeAdapter.getData().get(i).getValue() == modeValue) {
                modeAdapter.setSelectedPosition(i);
                break;
            }
        }
    }
    /**
     * Keeps the bar and the mode list in step: when on, the list marks the stored mode; when off,
     * its selection is cleared.
     */
    private void applyOpenState(boolean isOpen) {
        seekBar.setOpenState(isOpen);
        if (modeAdapter == null ||modeAdapter.getData()==null) {
            return;
        }

        if (isOpen) {
            syncModeSelection(device.getMode());
        } else {
            modeAdapter.clearSelection();
        }
    }
    @Override
    public void refreshData() {
        super.refreshData();
        // Re-enables the bar and shows the stored temperature as a whole number, e.g. 22 becomes
        // 22.0f, then reapplies the stored power state.
        seekBar.setEnabled(true);
        seekBar.setTemp(Float.valueOf(device.getTemperature().intValue()));
        applyOpenState(device.getIsOpen());
    }

}
