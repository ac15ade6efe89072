/*
 * Controls a dimmable light through a single round seek bar that carries both power and
 * brightness. Committed drags and switch presses each become a one-field request under "status".
 * On success the shared device object takes the sent value, is saved to the database, and
 * notifyLocalChange is called. refreshData, run at the end of initView, shows the stored
 * brightness and power on the bar.
 */
package app.device.control.fragment;

import androidx.lifecycle.LifecycleOwner;

import com.veltaren.api.entity.DeviceState;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.RoundSeekBar;

import app.db.manager.DeviceDbManager;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 调光灯
 */
public final class DimmingFragment extends DeviceBaseFragment {

    private RoundSeekBar roundSeekBar;

    public static DimmingFragment newInstance() {
        return new DimmingFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dimming;
    }

    @Override
    public void initView() {
        super.initView();

        // 调光模式
        roundSeekBar = findViewById(R.id.round_seek_bar);
        roundSeekBar.setOnChangeListener(new RoundSeekBar.OnChangeListener() {

            @Override
            public void onProgressChanged(int value) {
            }

            @Override
            public void onProgressCommitted(int value) {
                // Releasing at 0 sends a power-off command rather than a brightness of 0; any
                // other value is sent as brightness.
                if (value == 0) {
                    sendPower(0);
                } else {
                    sendLight(value);
                }
            }

            @Override
            public void onOpenStateChanged(boolean pressed) {
                // The switch is flipped for display before the request; the success callback then
                // sets the state that was sent.
                roundSeekBar.setOpenState(!pressed);
                sendPower(pressed ? 1 : 0);
            }
        });

        // 刷新数据
        refreshData();

    }


    /**
     * 执行开关操作
     */
    private void sendPower(int value) {
        Map<String, Object> data = new HashMap<>();
        // The body is {status: {power: value}}, with 1 for on and 0 for off.
        data.put("power", value);
        Map<String, Object> map = new HashMap<>();
        map.put("status", data);
        // The host context is cast to LifecycleOwner, so it must implement that interface or the
        // cast throws ClassCastException.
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
                        // The new state follows the power value that was sent.
                        device.setIsOpen(value == 1);
                        // In this fragment the round bar is the only widget that shows power.
                        roundSeekBar.setOpenState(device.getIsOpen());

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
                        // Any brightness above 0 means on. The power flag and bar change only when
                        // that differs from the stored flag, so sending 30 to a light stored as
                        // off switches it on.
                        device.setLight(value);
                        boolean open = value > 0;
                        if (open != device.getIsOpen()) {
                            device.setIsOpen(open);
                            roundSeekBar.setOpenState(device.getIsOpen());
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
     * 刷新数据
     */
    @Override
    public void refreshData() {
        super.refreshData();
        DeviceState deviceState = device.getStateData();

        // 更新开关/亮度
        Integer light = deviceState.getStatus().getLight();;
        // light is unboxed here, so a null brightness in the status throws NullPointerException.
        float brightnessProgress = light;
        roundSeekBar.setEnabled(true);
        roundSeekBar.setProgress((int) brightnessProgress);
        // Brightness 0 always shows as off; otherwise the stored isOpen flag decides. A brightness
        // of 0 with isOpen true shows off, and 50 with isOpen true shows on.
        boolean open = false;
        if (brightnessProgress != 0) {
            open = device.getIsOpen();
        }
        roundSeekBar.setOpenState(open);
        roundSeekBar.setProgress((int) brightnessProgress);

    }

}
