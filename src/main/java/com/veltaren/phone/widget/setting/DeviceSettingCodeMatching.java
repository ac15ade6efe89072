/*
 * Runs code matching for a device from a settings row. The right text shows matched or not
 * matching, based on cm_result at construction, where 0 counts as matched. Confirming the dialog
 * starts a timeout loop and sends the codematch setting. After a successful send, the row polls
 * the device about once a second until cm_result becomes 0 or 15 seconds pass. Both loops run on
 * the view's message queue. Success and failure stop both loops and hide the wait dialog; detach
 * only stops the loops.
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
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DeviceSettingCodeMatching extends SettingBar implements View.OnClickListener  {

    private DeviceBean device;
    private AppActivity activity;
    /**
     * Built lazily on the first click and reused for later clicks, together with its builder.
     */
    private BaseDialog dialog;
    private MessageDialog.Builder dialogBuilder;
    /**
     * Set when the command is sent; both the poll and the timeout checker measure elapsed time
     * from it.
     */
    private long startTime;  // 对码开始时间
    private int timeout = 15_000;  // 超时时间 毫秒

    private String queryCode;

    public DeviceSettingCodeMatching(AppActivity context, DeviceBean device,String title) {
        this(context, null,device,title);
    }

    public DeviceSettingCodeMatching(AppActivity context, @Nullable AttributeSet attrs,DeviceBean device,String title) {
        this(context, attrs,0,device,title);
    }

    public DeviceSettingCodeMatching(AppActivity context, AttributeSet attrs, int defStyle,DeviceBean device,String title) {
        this(context, attrs, defStyle, R.style.setting_item_style,device,title);
    }

    public DeviceSettingCodeMatching(@NonNull AppActivity context, @Nullable AttributeSet attrs, int defStyle, int styleResId,DeviceBean deviceBean,String title) {
        super(context, attrs, defStyle, styleResId);
        this.device = deviceBean;
        this.activity = context;
        setLeftText(title);
        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        Integer state = device.getStateData().getSettings().getCm_result();
        String cmResult;
        // Only 0 shows as matched; every other value shows the not-matching text.
        if(state == 0){
            cmResult = getResources().getString(R.string.matched_code);
        }else{
            cmResult = getResources().getString(R.string.not_matching_code);
        }
        setRightText(cmResult);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setRightTextSize(0, DisplayUtils.dp2px(context, 12));
        setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        showMatchDialog();
    }

    private void showMatchDialog(){
        if(dialog == null){
            dialogBuilder = new MessageDialog.Builder(getContext());
            dialogBuilder.setCancel(getResources().getString(R.string.cancel));
            dialogBuilder.setConfirm(getResources().getString(R.string.start_match_code));
            dialogBuilder.setMessage(getResources().getString(R.string.code_matching_hint));
            dialogBuilder.setListener(new MessageDialog.OnListener() {
                @Override
                public void onCancel(BaseDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(BaseDialog dialog) {
                    dialog.dismiss();
                    sendMatchCommand();  // 开始对码
                }
            });
            dialog = dialogBuilder.create();
        }
        dialog.show();
    }

    private void sendMatchCommand() {
        // Set before the checker is posted, so the checker's first run sees an elapsed time near
        // zero and reposts itself.
        startTime = System.currentTimeMillis();
        post(timeoutChecker);

        Map<String,Object> stateData = new HashMap<>();
        Map<String,Object> settings = new HashMap<>();
        settings.put("codematch",1);
        stateData.put("settings",settings);
        LLHttpManager.sendDeviceSetting(activity, device.getDeviceSerialNo(), stateData, new HttpCallback<HttpData<QueryCodeResultBean<String, Object>>>(null) {

            @Override
            public void onStart(Call call) {
                // The wait dialog is shown only when the view's context is an AppActivity.
                if(getContext()!=null&&getContext() instanceof AppActivity){
                    ((AppActivity)getContext()).showWaitDialog(getResources().getString(R.string.matching_code));
                }
            }

            @Override
            public void onSucceed(HttpData<QueryCodeResultBean<String, Object>> result) {
                // The response body is ignored; the outcome is learned by fetching the device,
                // starting one second after the send succeeds.
                getHandler().postDelayed(queryTask,1000);
            }

            @Override
            public void onFail(Exception e) {
                onMatchFailed();
            }

            @Override
            public void onEnd(Call call) {

            }
        });
    }

    /**
     * 查询对码结果
     */
    private Runnable queryTask = new Runnable() {
        @Override
        public void run() {
            fetchDeviceState();
        }
    };

    /**
     * Each poll fetches the device record from the server; a failed fetch ends the attempt as
     * failed instead of retrying.
     */
    private void fetchDeviceState() {
       LLHttpManager.getDeviceItem(activity, device.getDeviceSerialNo(), new HttpCallback<HttpData<List<DeviceBean>>>(null) {
           @Override
           public void onStart(Call call) {
               
           }

           @Override
           public void onSucceed(HttpData<List<DeviceBean>> result) {
               checkMatchResult(result.getData());
           }

           @Override
           public void onFail(Exception e) {
               // The callback's default failure handling runs first, then this row's own failure
               // path.
               super.onFail(e);
               onMatchFailed();
           }

           @Override
           public void onEnd(Call call) {

           }
       });
    }

    /**
     * 判断对码结果是否成功
     */
    private void checkMatchResult(List<DeviceBean> deviceBeans) {
       // Only the first element is read, so the list must hold at least one device.
       DeviceBean deviceBean = deviceBeans.get(0);
       Integer cmResult = deviceBean.getStateData().getSettings().getCm_result();
       if(cmResult!=0){
          // 尚未成功，继续查询
           if (System.currentTimeMillis() - startTime <= timeout) {
               getHandler().postDelayed(queryTask,1000);
           }
       }else{
           // 对码成功
           removeCallbacks(queryTask);
           removeCallbacks(timeoutChecker);
           ToastUtils.show(R.string.matching_code_success);
           closeActivity();
       }
    }

    /**
     * 判断对码是否超时
     */
    private Runnable timeoutChecker = new Runnable(){
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // With a 990 ms period, checks land near 0, 990, …, 14 850 ms, and the run near 15 840
            // ms is the first past the 15 000 ms limit.
            if((currentTime - startTime) > timeout){
                onMatchFailed();
            }else{
                // Reposts itself on the view, where removeCallbacks clears it together with the
                // poll.
                DeviceSettingCodeMatching.this.postDelayed(this,990);
            }
        }
    };

    private void onMatchFailed(){
        // Removing both callbacks stops both loops, so a failure after success, or a second failure
        // toast, cannot follow.
        removeCallbacks(queryTask);
        removeCallbacks(timeoutChecker);
        ToastUtils.show(R.string.matching_code_failed);
        closeActivity();
    }

    // 隐藏等待对话框
    private void closeActivity() {
        // Only the wait dialog is hidden; the activity itself stays open.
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
