/*
 * Controls a roller shutter through three buttons and a drag seek bar. Each command goes to the
 * device via LLHttpManager.operationDevice as status → {strokestate} or status →
 * {strokepercentage}. The seek bar's progress is the inverse of the stroke percentage, so both the
 * initial setProgress and the value sent on release subtract from 100. Open and close share a
 * touch listener that tells a tap from a hold: a hold starts the motion and its release stops it,
 * while pause sends the stop code by click. After a successful command the new value is stored on
 * the device, saved through DeviceDbManager and announced with notifyLocalChange.
 */
package app.device.control.fragment;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.veltaren.api.entity.DeviceState;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import app.db.manager.DeviceDbManager;
import com.veltaren.phone.widget.RollerShutterSeek;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 窗帘控制
 */
public final class RollerShutterFragment extends DeviceBaseFragment  {

    public static RollerShutterFragment newInstance() {
        return new RollerShutterFragment();
    }

    private RollerShutterSeek rollerSeek;

    /**
     * Open and close are driven only by touchListener; pause goes through the fragment's onClick.
     */
    private View btnOpen;
    private View btnPause;
    private View btnClose;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_roller_shutter;
    }

    @Override
    public void initView() {
        super.initView();
        rollerSeek = findViewById(R.id.roller_shutter_seek);
        btnOpen = findViewById(R.id.btn_open);
        btnPause = findViewById(R.id.btn_pause);
        btnClose = findViewById(R.id.btn_close);
        setOnClickListener(btnPause);
        btnOpen.setOnTouchListener(touchListener);
        btnClose.setOnTouchListener(touchListener);
        rollerSeek.setOnChangeListener(new RollerShutterSeek.ProgressListener() {
            @Override
            public void onTouchHold() {

            }

            @Override
            public void onProgressChanged(int value) {

            }

            @Override
            public void onStopTracking(int value) {
                //拖拽松手
               int strokePercentage = 100 - value;
               // Example: releasing the slider at 30 sends 70, and releasing it at 0 sends 100.
               sendStrokePercentage(strokePercentage);
            }
        });
        refreshData();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // The stored stroke percentage is converted to a Float and truncated before it is
        // inverted. Example: 45.7 becomes 45, which sets progress 55.
        DeviceState deviceState = device.getStateData();
        //开合度
        Float strokePercentage = Float.valueOf(deviceState.getStatus().getStrokepercentage());
        rollerSeek.setEnabled(true);
        rollerSeek.setProgress(100 - strokePercentage.intValue());
    }

    /**
     * Time of the last ACTION_DOWN in milliseconds. It is set to 0 once a hold fires, so the hold
     * command goes out once per press and the following release counts as the end of a hold.
     */
    private long pressTime;

    /**
     * Returning true consumes every event, so the buttons' own click handling does not run; taps
     * are recognised here on ACTION_UP instead. Command codes used: 1 closes, 2 opens, 3 stops.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                // 按下
                case MotionEvent.ACTION_DOWN:
                    pressTime = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A hold is detected only on a move event more than 600 ms after the press. It
                    // gives haptic feedback and sends close (1) or open (2) once. Example: press
                    // at 0 and move at 650 ms sends the command. The later release then sees an
                    // elapsed time far above 600, because pressTime is 0, and sends stop (3).
                    if (pressTime != 0 && System.currentTimeMillis() - pressTime > 600){
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        pressTime = 0;
                        switch (v.getId()){
                            case R.id.btn_close:
                                sendStrokeState(1);
                                break;
                            case R.id.btn_open:
                                sendStrokeState(2);
                                break;
                        }
                    }
                    break;
                // 抬起
                case MotionEvent.ACTION_UP:
                    //抬起时间
                    if (System.currentTimeMillis() - pressTime > 600){
                        //长按后松手，停止
                       sendStrokeState(3);
                    }else {
                        //执行单击功能
                        if (event.getX() > 0 && event.getX() < v.getWidth()
                                && event.getY() > 0 && event.getY() < v.getHeight()) {
                            // Reached when the release comes within 600 ms of the press. It also
                            // has to land inside the button's bounds, so a release dragged off the
                            // button sends nothing. A release after 600 ms sends stop even if no
                            // move event fired the hold.
                            switch (v.getId()){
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
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Registered for the pause button in initView; pause sends stop (3).
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pause){
            sendStrokeState(3);
        }
    }

    /**
     * 开合度
     * @param strokePercentage
     */
    private void sendStrokePercentage(int strokePercentage) {
        // On success the same percentage that was sent is stored on the device, not a value read
        // back from it. On failure only the exec_failure toast appears.
        Map<String, Object> option = new HashMap<>();
        option.put("strokepercentage", strokePercentage);
        Map<String, Object> status = new HashMap<>();
        status.put("status", option);
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), status, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> data) {
                device.setStrokeStatePercentage(strokePercentage);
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
     * 窗帘开合停控制
     * @param strokeState
     */
    private void sendStrokeState(int strokeState) {
        // Sends strokestate 1, 2 or 3 as the callers choose. The code is stored on the device only
        // after the request succeeds, so a failed command leaves the saved state unchanged.
        Map<String, Object> option = new HashMap<>();
        option.put("strokestate", strokeState);
        Map<String, Object> status = new HashMap<>();
        status.put("status", option);
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), status, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                device.setStrokeState(strokeState);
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

}
