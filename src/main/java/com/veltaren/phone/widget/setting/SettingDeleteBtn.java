/*
 * Shadow-styled card holding one device_setting_btn label, set to the delete text, that removes
 * the device after the user confirms. A click opens a confirm dialog, and confirming sends
 * LLHttpManager.deviceDelete for this device's serial number, with a wait dialog shown from start
 * to end of the call. On success it closes the hosting activity when that activity is a
 * DeviceSettingActivity. It then deletes the device from the local database, posts
 * RefreshDeviceEvent and DeviceChangeEvent, and shows a toast.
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
 * desc:  删除设备按钮
 **/
public class SettingDeleteBtn extends ShapeLinearLayout {

    private AppActivity activity;
    private DeviceBean device;
    private TextView deleteLabel;

    public SettingDeleteBtn(AppActivity context, DeviceBean device) {
        this(context, null, device);
    }

    public SettingDeleteBtn(AppActivity context, AttributeSet attrs, DeviceBean device) {
        this(context, attrs, 0, device);
    }

    public SettingDeleteBtn(AppActivity context, AttributeSet attrs, int defStyleAttr, DeviceBean device) {
        // The style, margins and padding match those of SettingAreaView, so this card lines up
        // with the setting areas.
        super(context, attrs, defStyleAttr, R.style.shadow_layout_style);
        this.activity = context;
        this.device = device;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_12);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_12);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_8);
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        int area_padding = DisplayUtils.dp2px(context, 4);
        setPadding(area_padding, area_padding, area_padding, area_padding);
        LayoutInflater.from(getContext()).inflate(R.layout.device_setting_btn, this, true);
        deleteLabel = findViewById(R.id.btn);
        deleteLabel.setText(R.string.delete);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null device makes the click do nothing; requestDelete checks the device again.
                if (SettingDeleteBtn.this.device == null) {
                    return;
                }
                showConfirmDialog();
            }
        });
    }

    /**
     * 删除确定对话框
     */
    private ConfirmDialog.ConfirmDialogBuilder dialogBuilder;
    private BaseDialog confirmDialog;

    private void showConfirmDialog() {
        // Builder and dialog are created once and reused; the listener and message are set again
        // on every show.
        if (confirmDialog == null) {
            dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getContext());
            dialogBuilder.setConfirm(R.string.common_confirm);
            confirmDialog = dialogBuilder.create();
        }
        dialogBuilder.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                dialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                dialogBuilder.dismiss();
                // Only confirming sends the request; cancelling just closes the dialog.
                requestDelete();
            }
        });
        dialogBuilder.setMessage(activity.getString(R.string.delete_device_hint));
        confirmDialog.show();
    }

    /**
     * 请求删除设备
     */
    private void requestDelete() {
        if (device == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        // The API takes a list of serial numbers; here it holds only this device's one.
        list.add(device.getDeviceSerialNo());
        LLHttpManager.deviceDelete(activity, list, new HttpCallback<HttpData<Void>>(activity) {
            @Override
            public void onStart(Call call) {
                activity.showWaitDialog(activity.getString(R.string.deleting));
            }

            @Override
            public void onSucceed(HttpData<Void> data) {
                // finish only asks the activity to close, so the local delete, events and toast
                // below still run with the same activity and context.
                if (activity instanceof DeviceSettingActivity) {
                    activity.finish();
                }
                //本地删除
                DeviceDbManager.getInstance(getContext()).deleteDevice(device);
                //数据列表刷新数据
                EventBus.getDefault().post(new RefreshDeviceEvent(device.getRoomSerialNo(), device.getIsFavourite()));
                // Both events carry the room serial and favourite flag read from the bean after
                // the local delete; DeviceChangeEvent also carries the device serial.
                EventBus.getDefault().post(new DeviceChangeEvent(device.getRoomSerialNo(), device.getDeviceSerialNo(), device.getIsFavourite()));
                activity.toast(R.string.delete_success);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                // The wait dialog opened in onStart is hidden here, not in onSucceed or onFail.
                activity.hideWaitDialog();
            }
        });

    }

}
