/*
 * Sends a motor-reverse setting (td_setting 1) to a device from a settings row and tracks its
 * outcome. Confirming the dialog starts a 20-second timeout loop and sends the command. The
 * queryCode from the response is stored and used to poll the command's status about once a second.
 * handleQueryData maps queryStateType: 2 succeeds, 3, 4 and 5 fail, and 0 and 1 keep polling while
 * inside the timeout. Success and failure stop both loops and hide the wait dialog; detach only
 * stops the loops.
 */
package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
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

import com.veltaren.phone.ui.dialog.MessageDialog;
import com.hjq.base.BaseDialog;
import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 电机反向
 */
public class DeviceSettingCodeMotorReverse extends SettingBar implements View.OnClickListener {

    /**
     * Milliseconds measured from startTime; both the timeout checker and the poll rescheduling
     * compare against it.
     */
    private int timeout = 20_000;  // 倒计时 毫秒
    private AppActivity activity;
    private DeviceBean deviceBean;
    private BaseDialog dialog;
    private MessageDialog.Builder dialogBuilder;
    private long startTime; // 开始时间 毫秒

    /**
     * Set from each send or poll response that carries data and reused by every later poll; it
     * keeps its previous value when a response has no data.
     */
    private String queryCode;

    /**
     * Unlike the other rows, the full setup lives in this first constructor; the three shorter
     * ones chain into it with defStyle 0 and setting_item_style.
     */
    public DeviceSettingCodeMotorReverse(@NonNull AppActivity context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, DeviceBean deviceBean,String title) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.deviceBean = deviceBean;
        this.activity = context;
        setLeftText(title);
        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setRightTextSize(0,DisplayUtils.dp2px(context, 12));
        setOnClickListener(this::onClick);

    }

    public DeviceSettingCodeMotorReverse(AppActivity context, DeviceBean deviceBean,String title) {
        this(context, null,deviceBean,title);
    }

    public DeviceSettingCodeMotorReverse(AppActivity context, @Nullable AttributeSet attrs,DeviceBean deviceBean,String title) {
        this(context, attrs,0,deviceBean,title);
    }

    public DeviceSettingCodeMotorReverse(AppActivity context, AttributeSet attrs, int defStyle,DeviceBean deviceBean,String title) {
        this(context, attrs, defStyle, R.style.setting_item_style,deviceBean,title);
    }


    @Override
    public void onClick(View v) {
        showReverseDialog();
    }

    /**
     * 显示电机反向对话框
     */
    private void showReverseDialog(){
        if (this.dialog == null) {
            this.dialogBuilder = new MessageDialog.Builder(getContext());
            this.dialogBuilder.setCancel(getResources().getString(R.string.cancel));
            this.dialogBuilder.setConfirm(getResources().getString(R.string.reverse));
            this.dialogBuilder.setMessage(getResources().getString(R.string.motor_reverse_hint));
            this.dialogBuilder.setListener(new MessageDialog.OnListener() {
                @Override
                public void onCancel(BaseDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(BaseDialog dialog) {
                    dialog.dismiss();
                    sendReverseCommand();
                }
            });
            this.dialog = dialogBuilder.create();
        }
        dialog.show();
    }

    /**
     * 发送反向命令
     */
    private void sendReverseCommand() {
        // Set before the checker is posted, so its first run sees an elapsed time near zero and
        // reposts itself.
        startTime = System.currentTimeMillis();
        post(timeoutChecker);
        Map<String,Object> stateData = new HashMap<>();
        Map<String,Object> settings = new HashMap<>();
        settings.put("td_setting",1); // 发送反向命令
        stateData.put("settings",settings);
        LLHttpManager.sendDeviceSetting(activity, deviceBean.getDeviceSerialNo(), stateData, new HttpCallback<HttpData<QueryCodeResultBean<String, Object>>>(null) {

            @Override
            public void onStart(Call call) {
                if(getContext()!=null&&getContext() instanceof AppActivity){
                    ((AppActivity)getContext()).showWaitDialog(getResources().getString(R.string.setting));
                }
            }

            @Override
            public void onSucceed(HttpData<QueryCodeResultBean<String, Object>> result) {
                // The send response is handled like a poll result, so it may already report a
                // final state, in which case no poll is scheduled.
                onQueryResult(result.getData());
            }

            @Override
            public void onFail(Exception e) {
                onReverseFailed();
            }

            @Override
            public void onEnd(Call call) {

            }
        });
    }

    /**
     * 处理查询的结果
     */
    private void onQueryResult(QueryCodeResultBean data) {
        // With null data, queryCode stays unchanged and handleQueryData does nothing, leaving only
        // the timeout checker to end the attempt.
        if (data != null) {
            queryCode = data.getQueryCode();
        }
        handleQueryData(data);

    }

    private Runnable queryTask = new Runnable() {
        @Override
        public void run() {
            queryReverseState();
        }
    };

    /**
     * 查询电机反向状态
     */
    private void queryReverseState() {
        // Polls by the stored queryCode rather than by device serial, so a send response carrying
        // data must have arrived first.
        LLHttpManager.querySendDeviceSetting(activity, queryCode, new HttpCallback<HttpData<QueryCodeResultBean<String, Object>>>(null) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<QueryCodeResultBean<String, Object>> result) {
                onQueryResult(result.getData());
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                onReverseFailed();
            }

            @Override
            public void onEnd(Call call) {

            }
        });
    }

    /**
     * 处理响应数据
     */
    private void handleQueryData(QueryCodeResultBean data) {
        // Example: a send at t=0 returns state 1, so polls repeat each second; a poll at 6 000 ms
        // returning 2 shows success and stops both loops. A state outside 0–5 matches no case, so
        // nothing is reposted and only the timeout checker can end the attempt.
        if(data != null){
            int queryState = data.getQueryStateType();
            switch (queryState){
                case 2:
                    // 设置成功
                    removeCallbacks(queryTask);
                    removeCallbacks(timeoutChecker);
                    ToastUtils.show(R.string.set_success);
                    closeActivity();
                    break;

                case 3:
                    onReverseFailed();
                    break;

                case 4:
                    onReverseFailed();
                    break;

                case 0:
                case 1:
                    // 稍后再次查询
                    if (System.currentTimeMillis() - startTime <= timeout) {
                        getHandler().postDelayed(queryTask,1000);
                    }
                    break;

                case 5:
                    onReverseFailed();
                    break;
            }
        }
    }

    /**
     * 控制倒计时
     */
    private Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // With a 990 ms period, checks land near 0, 990, …, 19 800 ms, and the run near 20 790
            // ms is the first past the limit.
            if((currentTime - startTime) > timeout){
                onReverseFailed();
            }else{
                DeviceSettingCodeMotorReverse.this.postDelayed(this,990);
            }
        }
    };

    /**
     * 反向失败
     */
    private void onReverseFailed(){
        // Both loops are removed first so neither can fire again or toast a second time; the wait
        // dialog is then hidden while the activity stays open.
        removeCallbacks(queryTask);
        removeCallbacks(timeoutChecker);
        ToastUtils.show(R.string.set_failed);
        closeActivity();
    }

    // 隐藏等待对话框
    private void closeActivity() {
        if(getContext()!=null&&getContext() instanceof AppActivity){
            ((AppActivity)getContext()).hideWaitDialog();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops both loops; a request that has already been sent is not cancelled here.
        removeCallbacks(queryTask);
        removeCallbacks(timeoutChecker);
    }
}
