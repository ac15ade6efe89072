/*
 * Setting row that shows the device's sensor trigger type and lets the user change it from a
 * bottom wheel dialog. A selection is sent with LLHttpManager.sendDeviceSetting, whose reply
 * carries a query code and a state. Pending states are polled once a second through
 * querySendDeviceSetting with the newest code. Polling stops when a success state updates the row
 * text, when a failure state or failed call arrives, or when 20 seconds pass. A view-posted
 * timeout check and a Handler that schedules each next query both read sendTime, and both are
 * cleared on success or failure.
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
import com.veltaren.phone.bean.WheelValueBean;
import com.veltaren.phone.ui.dialog.BottomWheelViewDialog;

import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * desc:  触发类型
 **/
public class DeviceSettingTriggerMode extends SettingBar implements View.OnClickListener {

    private AppActivity activity;
    private DeviceBean device;

    /**
     * Overall budget in milliseconds, measured from sendTime, which sendSetting resets on every
     * send.
     */
    private int timeoutMillis = 20000;
    private Handler handler;
    private long sendTime;
    private String queryCode;
    /**
     * Runs about once a second only to check the overall timeout; the actual status queries are
     * driven by nextQueryTask.
     */
    private Runnable timeoutCheckTask = new Runnable() {
        @Override
        public void run() {
            // Posted at send time and rerun every 990 ms, so with the 20000 ms budget the check
            // near 20790 ms is the first to find it exceeded and report failure.
            if ((System.currentTimeMillis() - sendTime) > timeoutMillis) {
                showSendFailure();
            } else {
                postDelayed(this, 990);
            }
        }
    };

    /**
     * Issues the next status query one second after a pending result.
     */
    private Runnable nextQueryTask = new Runnable() {
        @Override
        public void run() {
            retryQuery();
        }
    };

    public DeviceSettingTriggerMode(AppActivity context, DeviceBean deviceBean) {
        this(context, null, deviceBean);
    }

    public DeviceSettingTriggerMode(AppActivity context, @Nullable AttributeSet attrs, DeviceBean deviceBean) {
        this(context, attrs, 0, deviceBean);
    }

    public DeviceSettingTriggerMode(AppActivity context, @Nullable AttributeSet attrs, int defStyleAttr, DeviceBean deviceBean) {
        this(context, attrs, defStyleAttr, R.style.setting_item_style, deviceBean);
    }


    /**
     * Boxed so that a device without a sensortriggtype setting stays null; the row then shows no
     * right text and the wheel starts at value 0.
     */
    private Integer triggerType;

    public DeviceSettingTriggerMode(@NonNull AppActivity context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, DeviceBean deviceBean) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.device = deviceBean;
        this.activity = context;
        setLeftText(R.string.trigger_mode);
        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        // Requires the device's state data and its settings object to be present; only the trigger
        // value itself may be null.
        triggerType = device.getStateData().getSettings().getSensortriggtype();
        if (triggerType != null) {
            // Only 0 and 2 have labels, matching the two wheel entries; any other value leaves the
            // right text unset.
            switch (triggerType) {
                case 0:
                    setRightText(R.string.high_electrical_level);
                    break;
                case 2:
                    setRightText(R.string.pwm);
                    break;
            }
        }
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setRightTextSize(0, DisplayUtils.dp2px(context, 12));
        setOnClickListener(this);
    }

    private BottomWheelViewDialog wheelDialog;

    private void showWheelDialog() {
        // The dialog is built and wrapped by XPopup once and reused on later clicks; only its
        // current item is reset each time.
        if (wheelDialog == null) {
            wheelDialog = new BottomWheelViewDialog(activity, getData());
            wheelDialog.setLabel(getResources().getString(R.string.trigger_mode));
            wheelDialog.setDialogClickListener(new BottomWheelViewDialog.OnValueSelectedListener() {

                @Override
                public void onSelected(WheelValueBean bean) {
                    //点击后关闭
                    wheelDialog.dismiss();
                    // selectedValue must be set before sendSetting, which sends its value; its
                    // label is read again when the success state arrives.
                    selectedValue = bean;
                    sendSetting();
                }
            });
            new XPopup.Builder(getContext())
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(wheelDialog);
        }
        if (triggerType == null) {
            wheelDialog.setCurItem("0");
        } else {
            // Wheel items carry the numeric value as a string, so a stored 2 selects the entry
            // with value "2".
            wheelDialog.setCurItem("" + triggerType);
        }
        //显示下拉
        wheelDialog.show();
    }

    private List<WheelValueBean> getData() {
        List<WheelValueBean> list = new ArrayList<>();
        // No entry is added for index 1, so the list holds two items: high_electrical_level with
        // value "0" and pwm with value "2".
        for (int index = 0; index < 3; index++) {
            WheelValueBean value = null;
            switch (index) {
                case 0:
                    value = new WheelValueBean(getResources().getString(R.string.high_electrical_level), index + "");
                    list.add(value);
                    break;
                case 2:
                    value = new WheelValueBean(getResources().getString(R.string.pwm), index + "");
                    list.add(value);
                    break;
            }

        }
        return list;
    }

    @Override
    public void onClick(View view) {
        showWheelDialog();
    }

    private WheelValueBean selectedValue;

    private void sendSetting() {
        // The clock and the timeout check start before the request, so a call that never answers
        // still ends in failure once the budget runs out.
        sendTime = System.currentTimeMillis();
        post(timeoutCheckTask);
        Map<String, Object> data = new HashMap<>();
        Map<String, Object> settings = new HashMap<>();
        // Request body is {settings: {sensortriggtype: value}}, with the wheel's string value such
        // as "2".
        settings.put("sensortriggtype", selectedValue.getValue());
        data.put("settings", settings);
        LLHttpManager.sendDeviceSetting(activity, device.getDeviceSerialNo(), data, new HttpCallback<HttpData<QueryCodeResultBean<String, Object>>>(null) {
            @Override
            public void onStart(Call call) {
                // The wait dialog appears only when the view's context is an AppActivity. onEnd
                // leaves it up, so it stays until processQueryResult reaches success or
                // showSendFailure runs.
                if(getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog(getResources().getString(R.string.setting));
                }
            }

            @Override
            public void onSucceed(HttpData<QueryCodeResultBean<String, Object>> result) {
                QueryCodeResultBean<String, Object> data = result.getData();
                // The first reply already carries a state, so it goes through the same handler as
                // the poll results and may end the flow at once.
                processQueryResult(data);
            }

            @Override
            public void onEnd(Call call) {
            }

            @Override
            public void onFail(Exception e) {
                showSendFailure();
            }
        });
    }

    /**
     * 查询命令
     */
    private void retryQuery() {
        // Uses the query code kept from the latest reply, so processQueryResult has always run at
        // least once before this is scheduled.
        LLHttpManager.querySendDeviceSetting(activity, queryCode, new HttpCallback<HttpData<QueryCodeResultBean<String, Object>>>(null) {

            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onEnd(Call call) {

            }

            @Override
            public void onSucceed(HttpData<QueryCodeResultBean<String, Object>> result) {
                QueryCodeResultBean<String, Object> data = result.getData();
                processQueryResult(data);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                showSendFailure();
            }
        });

    }

    /**
     * 处理查询结果
     */
    private void processQueryResult(QueryCodeResultBean<String, Object> data) {
        if (data != null) {
            // Each result replaces queryCode, so the next poll uses the newest code.
            queryCode = data.getQueryCode();
            switch (data.getQueryStateType()) {
                // States 0 and 1 are pending, and a query is scheduled 1000 ms later only while
                // still within the budget. For example, a reply at 19500 ms schedules one more
                // query, while one at 20600 ms schedules none and the timeout check reports
                // failure.
                case 0:
                case 1:
                    if (handler == null) {
                        handler = new Handler();
                    }
                    if ((System.currentTimeMillis() - sendTime) <= timeoutMillis) {
                        handler.postDelayed(nextQueryTask, 1000);
                    }
                    break;
                // State 2 is success: both timers are cleared, then the label of the chosen value
                // becomes the row text.
                case 2:
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    removeCallbacks(timeoutCheckTask);
                    dismissLoading();
                    setRightText(selectedValue.getLabel());
                    ToastUtils.show(R.string.set_success);
                    break;
                // States 3 to 5 end in failure; any other state is ignored, leaving only the
                // timeout check to end the flow.
                case 3:
                case 4:
                case 5:
                    showSendFailure();
                    break;
            }
        }
    }

    private void showSendFailure() {
        // Clears both timers so no further query or timeout report follows, then hides the wait
        // dialog; reached from a failed call, a failure state or the timeout.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        removeCallbacks(timeoutCheckTask);

        ToastUtils.show(R.string.set_failed);
        dismissLoading();
    }

    private void dismissLoading() {
        if(getContext() != null && getContext() instanceof AppActivity) {
            ((AppActivity) getContext()).hideWaitDialog();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any scheduled query once the view leaves the window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
