/*
 * Shows a large home card for a curtain or roller shutter whose seek bar and percentage text
 * mirror the device's stroke percentage. The bar's progress runs in the opposite direction to the
 * stroke percentage, so every conversion uses 100 minus the value. refresh loads the state from
 * the device, dragging updates the text live, and releasing sends the new percentage to the
 * server. A success updates the device object and stores it in the database; a failure restores
 * the bar and text from the status read at the last refresh.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.veltaren.api.entity.DeviceState;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import app.db.manager.DeviceDbManager;
import app.device.text.DeviceType;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class HomeCurtainBigView extends HomeDeviceBaseView {

    private TextView bigValueText;
    private CustomSeekCurtain seekBar;
    private DeviceState deviceState;
    private DeviceState.StatusDTO deviceStatus;

    public HomeCurtainBigView(Context context) {
        super(context, null);
    }

    public HomeCurtainBigView(Context context,int type){
        super(context, type);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_big_curtain_item;
    }

    @Override
    public void initViews() {
        // Set before super.initViews() so the flag is already in place when the base
        // initialisation runs.
        setBigView(true);
        super.initViews();
        bigValueText = findViewById(R.id.tv_value_big);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new CustomSeekCurtain.SeekCurtainListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Converts bar progress to stroke percentage: progress 30 shows "70%".
                int strokePercentage = 100 - progress;
                HomeCurtainBigView.this.setProgress(strokePercentage);
            }
            @Override
            public void onDragStart() {
            }
            @Override
            public void onDragEnd(int progress) {
                int strokePercentage = 100 - progress;
                HomeCurtainBigView.this.setProgress(strokePercentage);
                // Only the drag end sends a request; intermediate progress changes update the text
                // alone.
                HomeCurtainBigView.this.sendStrokePercentage(strokePercentage);
            }

        });
    }

    @Override
    public void onPowerChanged(boolean isOpen) {
    }

    private void setProgress(int progress) {
        String progressText = progress + "%";
        bigValueText.setText(progressText);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (device.getDeviceType().equals(DeviceType.WINDOW_CURTAINS.stringType)) {
            // Window curtains get left and right panel drawables, roller shutters only a left one;
            // other types keep whatever the bar already has.
            seekBar.setCurtainLeftDrawable(HomeCurtainBigView.this.getResources().getDrawable(R.drawable.home_curtain_left_drawable,HomeCurtainBigView.this.getContext().getTheme()));
            seekBar.setCurtainRightDrawable(HomeCurtainBigView.this.getResources().getDrawable(R.drawable.home_curtain_right_drawable,HomeCurtainBigView.this.getContext().getTheme()));
        } else if (device.getDeviceType().equals(DeviceType.ROLLER_SHUTTER.stringType)) {
            seekBar.setCurtainLeftDrawable(HomeCurtainBigView.this.getResources().getDrawable(R.drawable.home_curtain_left_drawable,HomeCurtainBigView.this.getContext().getTheme()));
            seekBar.setCurtainRightDrawable(null);
        }
        deviceState = device.getStateData();
        deviceStatus = deviceState.getStatus();
        // Stored as a whole number, so a fractional percentage is truncated before it is inverted
        // for the bar and shown as text.
        float progress = deviceStatus.getStrokepercentage().intValue();
        seekBar.setProgress(100.0F - progress);
        setProgress((int)progress);
        seekBar.setOpen(true);
    }
    private void sendStrokePercentage(int strokePercentage) {
        Map<String, Object> optionMap = new HashMap<>();
        optionMap.put("strokepercentage", Integer.valueOf(strokePercentage));
        Map<String, Object> sendMap = new HashMap<>();
        sendMap.put("status", optionMap);
        // The cast requires the view's context to be a LifecycleOwner; any other context throws
        // ClassCastException here.
        LLHttpManager.operationDevice((LifecycleOwner)getContext(), this.device.getDeviceSerialNo(), sendMap, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                // The wait dialog is shown and hidden only when the context is an AppActivity;
                // other contexts get no progress feedback.
                if (HomeCurtainBigView.this.getContext() != null && HomeCurtainBigView.this.getContext() instanceof AppActivity)
                    ((AppActivity)HomeCurtainBigView.this.getContext()).showWaitDialog("执行中...");
            }
            @Override
            public void onSucceed(HttpData<Void> data) {
                // The local copy is changed only after the server accepts the command; the state
                // flag is 2 for any percentage above zero and 1 for zero.
                HomeCurtainBigView.this.device.setStrokeStatePercentage(strokePercentage);
                HomeCurtainBigView.this.device.setStrokeState(strokePercentage > 0 ? 2 : 1);
                DeviceDbManager.getInstance(HomeCurtainBigView.this.getContext()).saveDevice(HomeCurtainBigView.this.device);
            }
            @Override
            public void onFail(Exception e) {
                // Rolls the bar and text back to the percentage read at the last refresh, since
                // the dragged value was not applied.
                Float progress = Float.valueOf(HomeCurtainBigView.this.deviceStatus.getStrokepercentage().intValue());
                HomeCurtainBigView.this.seekBar.setProgress(100.0F - progress.floatValue());
                HomeCurtainBigView.this.setProgress(progress.intValue());
                ToastUtils.show(R.string.exec_failure);
            }
            @Override
            public void onEnd(Call call) {
                if (HomeCurtainBigView.this.getContext() != null && HomeCurtainBigView.this.getContext() instanceof AppActivity)
                    ((AppActivity)HomeCurtainBigView.this.getContext()).hideWaitDialog();
            }
        });
    }
}
