/*
 * A settings row that shows the device's name and lets the user edit it. A tap opens a reusable
 * bottom edit dialog filled with the current name. Confirming writes the text into the shared
 * DeviceBean and sends the whole bean to the server. A wait dialog covers the request. On success
 * the row text, the local database and two EventBus events are updated, and onEnd hides the wait
 * dialog.
 */
package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.DeviceChangeEvent;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.ui.dialog.BottomEditDialog;

import app.db.manager.DeviceDbManager;

import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

public class DeviceSettingName extends SettingBar implements View.OnClickListener {

    private AppActivity activity;
    public BottomEditDialog editDialog;

    private DeviceBean device;

    public DeviceSettingName(AppActivity activity, DeviceBean device) {
        this(activity, null, device);
    }

    public DeviceSettingName(AppActivity activity, AttributeSet attrs, DeviceBean device) {
        this(activity, attrs, 0, device);
    }

    public DeviceSettingName(AppActivity activity, AttributeSet attrs, int defStyleAttr, DeviceBean device) {
        this(activity, attrs, defStyleAttr, R.style.setting_item_style, device);
    }

    public DeviceSettingName(@NonNull AppActivity activity, @Nullable AttributeSet attrs, int defStyleAttr, @StyleRes int defStyleRes, DeviceBean device) {
        super(activity, attrs, defStyleAttr, defStyleRes);
        this.device = device;
        this.activity = activity;
        setLeftText(R.string.device_name);
        setRightText(device.getName());
        // Takes the right-hand text colour from the theme attribute textColor2 instead of a fixed
        // colour.
        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setRightTextSize(0, DisplayUtils.dp2px(activity, 12));
        setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        // The dialog is filled with the device's current name, or with an empty string when there
        // is no device.
        String name = device == null ? "" : device.getName();
        showEditDialog(name);
    }

    private void showEditDialog(String name) {
        // The dialog and its confirm listener are built on the first tap and reused afterwards.
        if (null == editDialog) {
            editDialog = new BottomEditDialog(getContext());
            editDialog.setLabel(getContext().getString(R.string.device_name));
            editDialog.setHint(getContext().getString(R.string.please_enter_device_name));
            editDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The bean gets the new name before the request is sent, so it holds the new
                    // name even if the request fails. The row text changes only in onSucceed.
                    device.setName(editDialog.getText());
                    modifyDeviceName();
                }
            });
            new XPopup.Builder(getContext()).dismissOnBackPressed(true).enableDrag(true).asCustom(editDialog);
        }
        editDialog.setText(name);
        // Reapplied on every show, limiting device names to 16 characters.
        editDialog.setMaxLength(16);
        editDialog.show();
    }

    private void modifyDeviceName() {
        // The whole bean is sent, not just the name, so any other changed fields on it go along
        // too.
        LLHttpManager.modifyDevice(activity, this.device, new HttpCallback<HttpData<Void>>(activity){
            @Override
            public void onStart(Call call) {
                // Opened here and closed in onEnd, so the wait dialog covers the whole request.
                activity.showWaitDialog(activity.getString(R.string.modifying));
            }
            @Override
            public void onSucceed(HttpData<Void> result) {
                DeviceSettingName.this.setRightText(device.getName());
                // Saved only after the server accepts the change, so the database never holds a
                // name the server refused.
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                // Both events carry the room serial and the favourite flag; the second one also
                // names the device, so listeners can refresh the room or the single device.
                EventBus.getDefault().post(new RefreshDeviceEvent(device.getRoomSerialNo(), device.getIsFavourite()));
                EventBus.getDefault().post(new DeviceChangeEvent(device.getRoomSerialNo(),device.getDeviceSerialNo(), device.getIsFavourite()));
                activity.toast(R.string.reset_success);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
            @Override
            public void onEnd(Call call) {
                activity.hideWaitDialog();
            }
        });
    }
}
