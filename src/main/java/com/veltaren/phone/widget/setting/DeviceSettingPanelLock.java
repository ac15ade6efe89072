/*
 * A settings row for the panel lock, a two-state value where 0 is shown as unlock and 2 as lock. A
 * tap opens a bottom list dialog with those two labels, and the entry matching the row's current
 * text is marked. Picking an entry sends a status map with the chosen lock value to the device
 * operation endpoint. On success the row label, the DeviceBean and the local database are updated
 * and the dialog closes. The dialog, adapter and item listener are built on the first tap and
 * reused afterwards.
 */
package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.dialog.BottomListDialog;

import app.db.manager.DeviceDbManager;
import app.ui.adapter.LabelOptionAdapter;

import com.hjq.base.BaseAdapter;
import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettingPanelLock extends SettingBar implements View.OnClickListener {

    private AppActivity activity;

    private BottomListDialog listDialog;

    private DeviceBean device;

    public DeviceSettingPanelLock(AppActivity activity, DeviceBean device) {
        this(activity, null, device);
    }

    public DeviceSettingPanelLock(AppActivity activity, AttributeSet attrs, DeviceBean device) {
        this(activity, attrs, 0, device);
    }

    public DeviceSettingPanelLock(AppActivity activity, AttributeSet attrs, int defStyleAttr, DeviceBean device) {
        this(activity, attrs, defStyleAttr, R.style.setting_item_style, device);
    }

    public DeviceSettingPanelLock(@NonNull AppActivity activity, @Nullable AttributeSet attrs, int defStyleAttr, @StyleRes int defStyleRes, DeviceBean device) {
        super(activity, attrs, defStyleAttr, defStyleRes);

        this.device = device;
        this.activity = activity;
        setLeftText(R.string.panel_lock);
        // Only 0 and 2 set a label; null or any other value leaves the right text as the style set
        // it.
        Integer lock = device.getLock();
        if (null != lock) {
            if (lock == 0) {
                setRightText(R.string.unlock);
            } else if (lock == 2) {
                setRightText(R.string.lock);
            }
        }
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setRightTextSize(0, DisplayUtils.dp2px(activity, 12));
        setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        showLockDialog();
    }

    private void showLockDialog() {
        if (null == listDialog) {
            listDialog = new BottomListDialog(activity);
            // The dialog's own click listener is left empty; all the work happens in the adapter's
            // item listener.
            listDialog.setDialogClickListener(new BottomListDialog.OnDialogClickListener() {
                @Override
                public void onDialogClick() {

                }
            });
            LabelOptionAdapter listLabelAdapter = new LabelOptionAdapter(activity);
            List<String> data = new ArrayList<>();
            // Unlock is at position 0 and lock at position 1, but the lock value is chosen by
            // comparing labels, not by position.
            data.add(activity.getString(R.string.unlock));
            data.add(activity.getString(R.string.lock));
            listLabelAdapter.setData(data);
            listLabelAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    // A selected label that equals the unlock string gives 0; any other label
                    // gives 2.
                    String selectedLabel = listLabelAdapter.getSelectedLabel();
                    int lock = 0;
                    if (activity.getString(R.string.unlock).equals(selectedLabel)) {
                        lock = 0;
                    } else {
                        lock = 2;
                    }
                    // The body is nested, so choosing lock sends {"status": {"lock": 2}}.
                    Map<String, Object> status = new HashMap<>();
                    Map<String, Object> statusValue = new HashMap<>();
                    statusValue.put("lock", lock);
                    status.put("status", statusValue);
                    // lock is assigned more than once, so it is not effectively final; this copy
                    // lets the anonymous callback use it.
                    int finalLock = lock;
                    LLHttpManager.operationDevice(activity, device.getDeviceSerialNo(), status, new HttpCallback<HttpData<Void>>(activity) {
                        @Override
                        public void onSucceed(HttpData<Void> result) {
                            super.onSucceed(result);
                            DeviceSettingPanelLock.this.setRightText(selectedLabel);
                            device.setLock(finalLock);
                            DeviceDbManager.getInstance(getContext()).saveDevice(device);
                            // The dialog closes only on success, so after a failed request it
                            // stays open for another try.
                            listDialog.dismiss();
                        }
                    });
                }
            });
            listDialog.setAdapter(listLabelAdapter);
            new XPopup.Builder(activity).dismissOnBackPressed(true).enableDrag(true).asCustom(listDialog);
        }
        // The adapter is read back from the dialog and cast, because the local created on the
        // first tap is gone. The selection is matched against the row's current text.
        LabelOptionAdapter listLabelAdapter = (LabelOptionAdapter) listDialog.getAdapter();
        listLabelAdapter.updateSelection(getRightText().toString());
        listDialog.show();
    }

}
