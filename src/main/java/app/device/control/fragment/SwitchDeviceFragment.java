/*
 * Controls an on/off device through one switch view. Each tap sends a power command by
 * LLHttpManager.operationDevice as status → {power}, with a wait dialog on an AppActivity host.
 * After success the view flips and its new state is copied to the device, saved through
 * DeviceDbManager and announced with notifyLocalChange. refreshData shows the stored open state.
 */
package app.device.control.fragment;

import androidx.lifecycle.LifecycleOwner;

import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import app.db.manager.DeviceDbManager;
import com.veltaren.phone.widget.SwitchDeviceView;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public final class SwitchDeviceFragment extends DeviceBaseFragment {

    public static SwitchDeviceFragment newInstance() {
        return new SwitchDeviceFragment();
    }

    private SwitchDeviceView switchView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_switch_device;
    }

    @Override
    public void initView() {
        super.initView();
        switchView = findViewById(R.id.switch_view);
        // A tap only sends the request; the view changes state only after the server confirms it.
        switchView.setOnClickListener(new SwitchDeviceView.OnSwitchListener() {
            @Override
            public void onSwitch() {
                sendPowerCommand();
            }
        });
        refreshData();
    }

    private void sendPowerCommand(){
        // The power value requested is the opposite of what the view shows: an open view sends 0,
        // a closed one sends 1.
        Map<String, Object> option = new HashMap<>();
        option.put("power", !switchView.isOpen() ? 1 : 0);
        Map<String, Object> status = new HashMap<>();
        status.put("status", option);
        // The host context must implement LifecycleOwner because of this cast.
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), status, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity){
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                //开启变成关闭，关闭变成开启
                switchView.setState(!switchView.isOpen());
                // The device reads its state from the view after the flip, so both agree. A failed
                // request leaves both unchanged and shows exec_failure.
                device.setIsOpen(switchView.isOpen());
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                notifyLocalChange();
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.show(R.string.exec_failure);
            }

            @Override
            public void onEnd(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity){
                    ((AppActivity) getContext()).hideWaitDialog();
                }
            }
        });

    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Re-enables the switch and shows the open state saved on the device record.
        switchView.setEnabled(true);
        switchView.setState(device.getIsOpen());
    }

}
