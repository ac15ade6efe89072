/*
 * A card-style button that switches one device between disabled and enabled. The label and its
 * color come from the device's isDisable flag. A click shows a confirm dialog, and confirming
 * sends the opposite state to the server. Only a successful reply changes the local bean and
 * database, posts the refresh events, updates the label and lets DeviceSettingActivity update its
 * own state.
 */
package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.DeviceChangeEvent;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.ui.activity.DeviceSettingActivity;

import com.hjq.base.BaseDialog;
import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;
import app.db.manager.DeviceDbManager;
import com.veltaren.phone.ui.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * desc:  停用 / 启用设备按钮
 **/
public class SettingStopBtn extends ShapeLinearLayout {

    private AppActivity activity;
    private DeviceBean device;
    private TextView stopLabel;

    /**
     * The activity is needed for the wait dialog, toasts, strings and the HTTP callback, so the
     * constructors take an AppActivity rather than a plain Context.
     */
    public SettingStopBtn(AppActivity context, DeviceBean device) {
        this(context, null, device);
    }

    public SettingStopBtn(AppActivity context, AttributeSet attrs, DeviceBean device) {
        this(context, attrs, 0, device);
    }

    public SettingStopBtn(AppActivity context, AttributeSet attrs, int defStyleAttr, DeviceBean device) {
        super(context, attrs, defStyleAttr, R.style.shadow_layout_style);
        this.activity = context;
        this.device = device;
        // The button sets its own full-width layout params with side and top margins, so callers
        // can add it without params.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_12);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_12);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_8);
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        int area_padding = DisplayUtils.dp2px(context, 4);
        setPadding(area_padding, area_padding, area_padding, area_padding);
        // Attaching to this view lets findViewById below find the label inside the inflated
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.device_setting_btn, this, true);
        stopLabel = findViewById(R.id.btn);
        updateLabel();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no device there is no state to toggle, so the click does nothing.
                if (SettingStopBtn.this.device == null) {
                    return;
                }
                showConfirmDialog();
            }
        });
    }

    /**
     * 启用中显示“停用”，已停用显示“启用”
     */
    private void updateLabel() {
        if (device != null && device.getIsDisable()) {
            stopLabel.setText(R.string.start_using);
            stopLabel.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        } else {
            stopLabel.setText(R.string.stop_using);
            stopLabel.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor1));
        }
    }

    /**
     * 停用 / 启用确定对话框
     */
    private ConfirmDialog.ConfirmDialogBuilder dialogBuilder;
    /**
     * The dialog is built once on first use and reused; the listener and message are set again on
     * every show.
     */
    private BaseDialog confirmDialog;

    private void showConfirmDialog() {
        if (confirmDialog == null) {
            dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getContext());
            dialogBuilder.setConfirm(R.string.common_confirm);
            confirmDialog = dialogBuilder.create();
        }
        // A fresh listener on each show reads the device's state at confirm time.
        dialogBuilder.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                dialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                dialogBuilder.dismiss();
                // Requests the opposite of the current state: a disabled device is enabled, and
                // the other way round.
                requestDisable(!device.getIsDisable());
            }
        });
        // The message is chosen from the current state, so it describes the change about to be
        // made.
        dialogBuilder.setMessage(activity.getString(device.getIsDisable() ? R.string.device_enable_hint : R.string.device_disable_hint));
        confirmDialog.show();
    }

    /**
     * 请求停用或启用设备
     */
    private void requestDisable(final boolean isDisable) {
        // The request takes a list of serial numbers; this button always sends just one.
        List<String> list = new ArrayList<>();
        list.add(device.getDeviceSerialNo());
        LLHttpManager.deviceIsDisable(activity, list, isDisable, new HttpCallback<HttpData<Void>>(activity) {
            @Override
            public void onStart(Call call) {
                activity.showWaitDialog(activity.getString(R.string.setting));
            }

            @Override
            public void onSucceed(HttpData<Void> data) {
                // The local bean and database change only after the server agrees, so a failed
                // request leaves the label as it was.
                device.setIsDisable(isDisable);
                DeviceDbManager.getInstance(getContext()).setDisabled(device.getDeviceSerialNo(), isDisable);
                // Both events carry the room serial and favourite flag so that other screens can
                // reload this device.
                EventBus.getDefault().post(new RefreshDeviceEvent(device.getRoomSerialNo(), device.getIsFavourite()));
                EventBus.getDefault().post(new DeviceChangeEvent(device.getRoomSerialNo(), device.getDeviceSerialNo(), device.getIsFavourite()));
                updateLabel();
                // 设置页按新状态显示或隐藏相关设置
                if (activity instanceof DeviceSettingActivity) {
                    ((DeviceSettingActivity) activity).updateDisableState();
                }
                activity.toast(R.string.set_success);
            }

            @Override
            public void onEnd(Call call) {
                // onStart and onEnd bracket the request, so the wait dialog covers it whether it
                // succeeds or fails.
                activity.hideWaitDialog();
            }
        });
    }
}
