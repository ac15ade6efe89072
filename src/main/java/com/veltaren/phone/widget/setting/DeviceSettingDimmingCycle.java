/*
 * A settings row that shows and changes a device's dimming period in seconds. A tap opens a bottom
 * dialog of second values, and a selection sends the new period to the server. The server replies
 * with a query code and a state. While the state is 0 or 1, the row polls once a second with the
 * latest code. State 2 shows the chosen label and a success toast. States 3 to 5, a failed
 * request, or a 20-second watchdog end the attempt with a failure toast. The watchdog and the
 * polling both measure time from startTime, which is set when the request is sent.
 */
package com.veltaren.phone.widget.setting;

import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.QueryCodeResultBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.TimeLimitBean;
import com.veltaren.phone.ui.dialog.BottomTimeLimitDialog;

import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class DeviceSettingDimmingCycle extends SettingBar implements View.OnClickListener {

    private AppActivity activity;
    private TimeLimitBean timeLimit;
    /**
     * Read once from the device state at construction. It formats the right text and preselects
     * the dialog item.
     */
    private Float period;
    private BottomTimeLimitDialog dialog;
    private DeviceBean device;

    private Handler handler;
    /**
     * Replaced by each result that arrives, so every poll uses the newest code the server
     * returned.
     */
    private String queryCode;

    private long startTime;
    /**
     * The limit in milliseconds, shared by the watchdog and by the decision whether to schedule
     * another poll.
     */
    private int timeoutMillis = 20000;

    /**
     * Checks about every 990 ms and calls handleFailure once more than 20000 ms have passed. For a
     * request sent at t=0, the check near 19800 ms passes and the one near 20790 ms fails.
     */
    private Runnable checkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - startTime > timeoutMillis) {
                handleFailure();
            } else {
                // Runnable has no postDelayed, so this calls the enclosing view's method with this
                // task. That reschedules the task on the view's queue, and
                // removeCallbacks(checkTimeoutTask) stops it.
                postDelayed(this, 990);
            }
        }
    };

    /**
     * Posted through handler rather than the view, so handler.removeCallbacksAndMessages(null)
     * cancels a pending poll.
     */
    private Runnable queryTask = new Runnable() {
        @Override
        public void run() {
            queryStatus();
        }
    };

    public DeviceSettingDimmingCycle(AppActivity context, DeviceBean deviceBean, String title) {
        this(context, null, deviceBean, title);
    }

    public DeviceSettingDimmingCycle(AppActivity context, AttributeSet attrs, DeviceBean deviceBean, String title) {
        this(context, attrs, 0, deviceBean, title);
    }

    public DeviceSettingDimmingCycle(AppActivity context, AttributeSet attrs, int defStyleAttr, DeviceBean deviceBean, String title) {
        this(context, attrs, defStyleAttr, R.style.setting_item_style,  deviceBean, title);
    }

    public DeviceSettingDimmingCycle(@NonNull AppActivity context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, DeviceBean deviceBean, String title) {
        super(context, attrs, defStyleAttr, defStyleRes);
        device = deviceBean;
        activity = context;

        setLeftText(title);

        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        // A null period leaves the right text empty. Zero shows the "immediately" string.
        period = device.getStateData().getSettings().getPeriod();
        if (period != null) {
            String text;
            if (period == 0) {
                text = getResources().getString(R.string.immediately);
            } else {
                // This tests whether the first decimal digit is zero. For 5.0, 50 % 10 = 0, which
                // shows "5s". For 2.5, 25 % 10 = 5, which shows "2.5s".
                if (period*10%10 == 0) {
                    // The Float is unboxed and truncated, so 5.0 becomes 5.
                    text = (int)(float) period + "s";
                } else {
                    text = period + "s";
                }
            }
            setRightText(text);
        }

        //设置宽高
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setRightTextSize(0, DisplayUtils.dp2px(context, 12));

        setOnClickListener(this);
    }

    private void showTimeLimitDialog() {
        // The dialog is built and set up on the first tap and then reused. Later taps only refresh
        // the selection and show it again.
        if (dialog == null) {
            dialog = new BottomTimeLimitDialog(getContext());
            dialog.setLabel(getResources().getString(R.string.dimming_cycle));
            dialog.setType(BottomTimeLimitDialog.TYPE_SECONDS);
            dialog.setDialogClickListener(new BottomTimeLimitDialog.OnTimeLimitSelectedListener() {
                @Override
                public void onSelected(TimeLimitBean timeLimitBean) {
                    dialog.dismiss();
                    // The choice is stored before sending. The request reads its number value, and
                    // the success branch shows its label.
                    timeLimit = timeLimitBean;
                    sendSettingRequest();
                }
            });

            new XPopup.Builder(getContext())
                    .dismissOnBackPressed(true).enableDrag(true)
                    .asCustom(dialog);
        }
        dialog.setSelectedItem(period);
        dialog.show();
    }

    private void sendSettingRequest() {
        // The start time is set and the watchdog posted before the request goes out, so the
        // 20-second limit also covers the first send.
        startTime = System.currentTimeMillis();
        post(checkTimeoutTask);

        Map<String, Object> stateData = new HashMap<>();
        Map<String, Object> settings = new HashMap<>();

        settings.put("period", timeLimit.getNumberValue());

        stateData.put("settings", settings);

        LLHttpManager.sendDeviceSetting(activity, device.getDeviceSerialNo(), stateData,
                new HttpCallback<HttpData<QueryCodeResultBean<String, Object>>>(null) {
            @Override
            public void onStart(Call call) {
                // The wait dialog is shown only when the row's context is an AppActivity.
                // dismissWaiting uses the same check.
                if (DeviceSettingDimmingCycle.this.getContext() != null) {
                    if (DeviceSettingDimmingCycle.this.getContext() instanceof AppActivity) {
                        ((AppActivity) DeviceSettingDimmingCycle.this.getContext())
                                .showWaitDialog(DeviceSettingDimmingCycle.this.getResources().getString(R.string.setting));
                    }
                }
            }

            @Override
            public void onSucceed(@NonNull HttpData<QueryCodeResultBean<String, Object>> result) {
                handleQueryResult(result.getData());
            }

            @Override
            public void onFail(Exception e) {
                handleFailure();
            }

            // Left empty so the wait dialog stays up across the polls. Only the success or failure
            // path closes it.
            @Override
            public void onEnd(Call call) {
            }
        });
    }

    /**
     * Sends the latest queryCode. Its result goes back into handleQueryResult, which closes the
     * polling loop.
     */
    private void queryStatus() {
        LLHttpManager.querySendDeviceSetting(activity,queryCode ,new HttpCallback<HttpData<QueryCodeResultBean<String, Object>>>(null) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(@NonNull HttpData<QueryCodeResultBean<String, Object>> result) {
                handleQueryResult(result.getData());
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                handleFailure();
            }

            @Override
            public void onEnd(Call call) {

            }
        });
    }

    private void handleQueryResult(QueryCodeResultBean data) {
        // Null data schedules nothing, so in that case only the watchdog ends the wait.
        if (data != null) {
            queryCode = data.getQueryCode();
            int queryStateType = data.getQueryStateType();
            switch (queryStateType) {
                // States 0 and 1 are pending. A new poll is queued 1000 ms later only while the
                // limit has not passed. For example, a reply at 19500 ms queues a poll, and one at
                // 20100 ms does not. Any state not listed here falls through and leaves the ending
                // to the watchdog.
                case 0:
                case 1:
                    if (handler == null) {
                        // Created lazily on the first pending reply, then reused for every later
                        // poll.
                        handler = new Handler();
                    }
                    if (System.currentTimeMillis() - startTime <= timeoutMillis) {
                        handler.postDelayed(queryTask, 1000);
                    }
                    // 处理未产生状态的情况
                    break;
                // Both the watchdog and any queued poll are cancelled first, so neither can report
                // a failure after success.
                case 2:
                    // 处理成功的状态
                    removeCallbacks(checkTimeoutTask);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    dismissWaiting();
                    setRightText(timeLimit.getLabel());
                    ToastUtils.show(R.string.set_success);
                    break;
                case 3:
                case 4:
                case 5:
                    // 处理失败的状态
                    handleFailure();
                    break;
            }

        }
    }

    /**
     * Reached from the watchdog, a failed request or poll, or states 3 to 5. It cancels both
     * timers, so it ends the attempt whichever path calls it.
     */
    private void handleFailure() {
        removeCallbacks(checkTimeoutTask);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ToastUtils.show(R.string.set_failed);
        dismissWaiting();
    }

    private void dismissWaiting() {
        if (getContext() != null) {
            if (getContext() instanceof AppActivity) {
                ((AppActivity)getContext()).hideWaitDialog();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued poll, so no request starts after the row leaves the window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onClick(View v) {
        showTimeLimitDialog();
    }
}
