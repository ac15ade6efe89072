/*
 * Drives a curtain device from three buttons and a slider. Presses on the open and close buttons,
 * a tap on pause and the end of a slider drag each build a one-key "status" map and send it
 * through LLHttpManager.operationDevice. On success the new value is written into the shared
 * device object, saved through DeviceDbManager and announced with notifyLocalChange. refreshData
 * reads the stroke percentage back from the device state and positions the slider. The slider runs
 * opposite to the stroke percentage, so every read and write goes through 100 minus the value.
 */
package app.device.control.fragment;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.veltaren.api.entity.DeviceState;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.KHCurtainSeek;

import app.db.manager.DeviceDbManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 窗帘
 */
public final class CurtainFragment extends DeviceBaseFragment {

    public static CurtainFragment newInstance() {
        return new CurtainFragment();
    }

    /**
     * Buttons wired in initView: open and close get the touch listener below, and pause gets only
     * a click listener.
     */
    private View openButton;
    private View pauseButton;
    private View closeButton;
    private KHCurtainSeek curtainSeek;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_kh_curtain;
    }

    @Override
    public void initView() {
        super.initView();
        openButton = findViewById(R.id.btn_open);
        pauseButton = findViewById(R.id.btn_pause);
        closeButton = findViewById(R.id.btn_close);
        // Only pause is routed through onClick. Open and close are handled entirely by
        // touchListener, which consumes their events.
        setOnClickListener(pauseButton);

        openButton.setOnTouchListener(touchListener);
        closeButton.setOnTouchListener(touchListener);
        curtainSeek = findViewById(R.id.curtain_seek);
        // Only the end of a drag sends a command, so one drag issues a single request. The start
        // of the drag and the intermediate progress are ignored.
        curtainSeek.setOnChangeListener(new KHCurtainSeek.ProgressListener() {
            @Override
            public void onSeekStart() {

            }

            @Override
            public void onProgressChanged(int mProgress) {

            }

            @Override
            public void onSeekEnd(int mProgress) {
                // Slider progress is the inverse of the stroke percentage. Progress 30 sends 70,
                // and refreshData maps it back with the same 100-minus step.
                int curtainPercent = 100 - mProgress;
                sendStrokePercentage(curtainPercent);
            }
        });
        // Positions the slider from the stored state once the views exist. refreshData needs
        // curtainSeek to be assigned first.
        refreshData();
    }

    /**
     * Tells a tap from a hold using lastPressTime and a 600 ms threshold. A tap sends one command
     * on release. A hold sends its command once, during a move, and then sends 3 on release.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastPressTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Zeroing lastPressTime after firing keeps later move events in the same
                    // gesture from sending again. Holding open past 600 ms and moving sends 2
                    // once.
                    if (lastPressTime != 0 && (System.currentTimeMillis() - lastPressTime) > 600) {
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        lastPressTime = 0;
                        switch (v.getId()) {
                            case R.id.btn_open:
                                sendStrokeState(2);
                                break;
                            case R.id.btn_close:
                                sendStrokeState(1);
                                break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // After a long press lastPressTime is 0, so the difference equals the whole
                    // clock value and release always sends 3. A hold past 600 ms with no move
                    // event also reaches this branch and sends only 3.
                    if ((System.currentTimeMillis() - lastPressTime) > 600) {
                        sendStrokeState(3);
                    } else if (event.getX() > 0 && event.getX() < v.getWidth() && event.getY() > 0 && event.getY() < v.getHeight()) {
                        // Reached only for a press shorter than 600 ms that is released inside the
                        // button's bounds. Sliding off the button before release sends nothing.
                        switch (v.getId()) {
                            case R.id.btn_open:
                                v.playSoundEffect(SoundEffectConstants.CLICK);
                                sendStrokeState(2);
                                break;
                            case R.id.btn_close:
                                v.playSoundEffect(SoundEffectConstants.CLICK);
                                sendStrokeState(1);
                                break;
                        }
                    }
                    break;
            }
            // Returning true consumes every event, so the buttons' own click handling never runs
            // for these views.
            return true;
        }

    };

    /**
     * Press start time in milliseconds, shared by both buttons. A value of 0 marks that the
     * long-press command has already been sent for the current gesture.
     */
    private long lastPressTime = 0;

    /**
     * Sends {status: {strokepercentage: percent}}. The host context must be a LifecycleOwner for
     * the cast to succeed. The wait dialog is shown and hidden only when that context is an
     * AppActivity.
     */
    private void sendStrokePercentage(int percent) {
        Map<String, Object> status = new HashMap<>();
        status.put("strokepercentage", percent);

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
                // The device model is updated, persisted and announced only on success. onFail
                // only shows a toast.
                device.setStrokeStatePercentage(percent);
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
     * Same request shape and callbacks as sendStrokePercentage, with the key strokestate. The
     * values sent are 2 from open, 1 from close, and 3 from pause or the end of a hold.
     */
    private void sendStrokeState(int state) {
        Map<String, Object> status = new HashMap<>();
        status.put("strokestate", state);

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
                device.setStrokeState(state);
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

    @Override
    public void refreshData() {
        super.refreshData();

        DeviceState deviceState = device.getStateData();
        // Unboxing for the float cast requires the stored state to carry a percentage. A stored 70
        // becomes slider progress 30.
        Integer percent = deviceState.getStatus().getStrokepercentage();
        Float position = (float) percent;

        curtainSeek.setEnabled(true);
        curtainSeek.setProgress(100 - position.intValue());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Pause is the only id routed here. It sends 3, the same value a long press sends on
            // release.
            case R.id.btn_pause:
                sendStrokeState(3);
                break;
        }
    }
}
