/*
 * A settings row that lets the user rename a device's buttons. Tapping it opens a bottom key
 * dialog, refetches the device's custom key list from the server and passes the device type to the
 * dialog. The dialog is built and registered with XPopup only on the first tap. Long-pressing a
 * key looks it up by index in the cached list, or makes a new record, then opens a shared edit
 * dialog filled with its name. Confirming saves the name on the server; on success the key dialog,
 * the local device database and EventBus listeners are updated. customKeys and selectedKey are
 * shared by the fetch callback, the lookup and the save callback.
 */
package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.event.DeviceKeyChangeEvent;
import com.veltaren.phone.ui.dialog.BottomEditDialog;
import com.veltaren.phone.ui.dialog.BottomModifyKeyNameDialog;

import app.db.manager.DeviceDbManager;
import com.veltaren.phone.widget.listener.OnBtnLongClickListener;

import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

public class DeviceSettingModifyKeyName extends SettingBar implements View.OnClickListener {

    private AppActivity activity;
    private BottomModifyKeyNameDialog modifyKeyNameDialog;
    public BottomEditDialog editDialog;

    /**
     * Holds the list from the last successful fetch. It is null until the first fetch returns, and
     * until then findKeyByIndex finds nothing, so every long-pressed key is treated as new.
     */
    private List<DeviceCustomKeyBean.KeyData> customKeys;

    private DeviceBean device;

    /**
     * The key last long-pressed. The edit dialog's confirm listener is built once and reads this
     * field when confirm is pressed, so it always saves whichever key was chosen most recently.
     */
    private DeviceCustomKeyBean.KeyData selectedKey;

    public DeviceSettingModifyKeyName(AppActivity activity, DeviceBean device, String title) {
        this(activity, null, device, title);
    }

    public DeviceSettingModifyKeyName(AppActivity activity, AttributeSet attrs, DeviceBean device, String title) {
        this(activity, attrs, 0, device, title);
    }

    public DeviceSettingModifyKeyName(AppActivity activity, AttributeSet attrs, int defStyleAttr, DeviceBean device, String title) {
        this(activity, attrs, defStyleAttr, R.style.setting_item_style, device, title);
    }

    public DeviceSettingModifyKeyName(@NonNull AppActivity activity, @Nullable AttributeSet attrs, int defStyleAttr, @StyleRes int defStyleRes, DeviceBean device, String title) {
        super(activity, attrs, defStyleAttr, defStyleRes);
        this.device = device;
        this.activity = activity;
        setLeftText(title);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setRightTextSize(0, DisplayUtils.dp2px(activity, 12));
        setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        showModifyDialog();
    }

    private void showModifyDialog() {
        // The key dialog and its long-press listener are built on the first tap only; later taps
        // reuse them.
        if (null == modifyKeyNameDialog) {
            modifyKeyNameDialog = new BottomModifyKeyNameDialog(activity);
            modifyKeyNameDialog.setOnBtnLongClickListener(new OnBtnLongClickListener() {
                @Override
                public void onBtnLongClick(int btnID) {
                    Log.i("ssssss", "onLongClickf:" + btnID);
                    // Key indexes are compared as strings, so a btnID of 3 matches an entry whose
                    // keyIndex is "3".
                    selectedKey = findKeyByIndex(String.valueOf(btnID));
                    if (null == selectedKey) {
                        // A key with no saved entry gets a new record carrying only the device
                        // serial and index; it joins customKeys once its name is saved.
                        selectedKey = new DeviceCustomKeyBean.KeyData();
                        selectedKey.setDeviceSerialNo(device.getDeviceSerialNo());
                        selectedKey.setKeyIndex(String.valueOf(btnID));
                    }
                    showEditDialog(selectedKey.getKeyName());
                }
            });


            // Wrapping the dialog with asCustom once is what lets the later show() calls display
            // it, with back-press dismissal and dragging turned on.
            new XPopup.Builder(getContext()).dismissOnBackPressed(true).enableDrag(true).asCustom(modifyKeyNameDialog);
        }
        // The fetch is asynchronous, so the dialog appears before the list arrives and is filled
        // by setKeyDataList in the callback. The list is fetched again on every tap.
        getDeviceCustomKeyList();
        modifyKeyNameDialog.setDeviceType(device.getDeviceType());
        modifyKeyNameDialog.show();
    }

    private void showEditDialog(String name) {
        if (null == selectedKey) {
            return ;
        }
        // Built once, like the key dialog. Its context comes from the key dialog, so the key
        // dialog must already exist, which it does, since only its long-press listener leads here.
        if (null == editDialog) {
            editDialog = new BottomEditDialog(modifyKeyNameDialog.getContext());
            editDialog.setLabel(getContext().getString(R.string.key_name));
            editDialog.setHint(getContext().getString(R.string.input_key_name_hint));
            editDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The typed text is sent next to selectedKey rather than stored in it first.
                    // The key's local name therefore changes only after the server accepts it.
                    LLHttpManager.saveDeviceCustomKey(activity, selectedKey, editDialog.getText(), new HttpCallback<HttpData<Void>>(activity) {
                        @Override
                        public void onSucceed(HttpData<Void> result) {
                            super.onSucceed(result);
                            selectedKey.setKeyName(editDialog.getText());
                            modifyKeyNameDialog.updateKeyName(selectedKey.getKeyIndex(), selectedKey.getKeyName());
                            // The whole cached list is written back. A key made on the spot is
                            // added to it first, so this local copy keeps its name.
                            if (null != customKeys && null == findKeyByIndex(selectedKey.getKeyIndex())) {
                                customKeys.add(selectedKey);
                            }
                            // The whole cached list replaces the device's stored keys. If no fetch
                            // has returned yet, customKeys is null here and the new key is not
                            // added to any list.
                            DeviceDbManager.getInstance(getContext()).setDeviceCustomKeys(device.getDeviceSerialNo(), customKeys);
                            // Posted after the database write, so the stored list is already
                            // updated when the event goes out.
                            EventBus.getDefault().post(new DeviceKeyChangeEvent(device.getDeviceSerialNo()));
                        }
                    });
                }
            });
            new XPopup.Builder(modifyKeyNameDialog.getContext()).dismissOnBackPressed(true).enableDrag(true).asCustom(editDialog);
        }
        editDialog.setText(name);
        // Reapplied on every show, limiting key names to 16 characters.
        editDialog.setMaxLength(16);
        editDialog.show();
    }

    private void getDeviceCustomKeyList() {
        // onStart and onEnd are overridden with empty bodies, so the base callback's start and end
        // handling does not run for this background fetch.
        LLHttpManager.getDeviceCustomKeyList(activity, device.getDeviceSerialNo(), new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {
            @Override
            public void onSucceed(HttpData<DeviceCustomKeyBean> result) {
                // Replaces the cached list as a whole. A key that was added locally earlier stays
                // only if the server now returns it.
                customKeys = result.getData().getDeviceCustomKeys();
                if (null != modifyKeyNameDialog) {
                    modifyKeyNameDialog.setKeyDataList(customKeys);
                }
            }
            @Override
            public void onEnd(Call call) {}
           @Override
            public void onStart(Call call) {}
        });
    }

    /**
     * A linear search that returns the first entry whose keyIndex equals the given string. It
     * returns null when no list is loaded or no entry matches.
     */
    private DeviceCustomKeyBean.KeyData findKeyByIndex(String keyIndex) {
        if (null == customKeys) {
            return null;
        }
        for (DeviceCustomKeyBean.KeyData data : customKeys) {
            if (data.getKeyIndex().equals(keyIndex)) {
                return data;
            }
        }

        return null;
    }
}
