/*
 * A settings row that shows the localized key count of the device's type and lets the user switch
 * the device to another type in the same family. A tap opens a bottom wheel dialog that lists
 * every DeviceType whose "type" info equals the current one, each labelled by its key count.
 * Picking an entry sends changeDeviceType to the server. Only on success does the device bean take
 * the new type and its loaded base config; the row label is then refreshed, the device saved to
 * the local database, and two EventBus events posted. The dialog is built once and reused, and
 * each opening moves the wheel to the device's current type.
 */
package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBaseConfigInfo;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.WheelValueBean;
import com.veltaren.phone.event.DeviceChangeEvent;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.ui.dialog.BottomWheelViewDialog;

import device.storage.DeviceConfigLoader;
import app.db.manager.DeviceDbManager;
import app.device.text.DeviceStatusFormatter;
import app.device.text.DeviceType;
import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeviceSettingKeyChange extends SettingBar implements View.OnClickListener {

    private AppActivity activity;
    private DeviceBean device;
    /**
     * Built on the first tap and kept. Its option list is computed only then. It stays valid
     * because every selectable type shares the current "type" value, so a change never moves the
     * device to another family.
     */
    private BottomWheelViewDialog keyChangeDialog;



    public DeviceSettingKeyChange(AppActivity activity, DeviceBean device, String title) {
        this(activity, null, device, title);
    }

    public DeviceSettingKeyChange(AppActivity activity, AttributeSet attrs, DeviceBean device, String title) {
        this(activity, attrs, 0, device, title);
    }

    public DeviceSettingKeyChange(AppActivity activity, AttributeSet attrs, int defStyleAttr, DeviceBean device, String title) {
        this(activity, attrs, defStyleAttr, R.style.setting_item_style, device, title);
    }

    public DeviceSettingKeyChange(@NonNull AppActivity activity, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, DeviceBean device, String title) {
        super(activity, attrs, defStyleAttr, defStyleRes);
        this.device = device;
        this.activity = activity;
        setLeftText(title);
        // An unknown device type makes the row fail in its constructor with a NullPointerException
        // from requireNonNull.
        DeviceType deviceType = DeviceStatusFormatter.findDeviceType(this.device.getDeviceType());
        Objects.requireNonNull(deviceType);
        String valueStr = deviceType.getDeviceTypeInfo("keynum");
        // The label is found by resource name: keynum "3" looks up the string resource key_3. If
        // no such resource exists, getIdentifier returns 0 and getString throws
        // Resources.NotFoundException.
        String valueName = activity.getString(activity.getResources().getIdentifier("key_"+valueStr,"string",activity.getPackageName()));
        setRightText(valueName);
        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(params);
        setRightTextSize(0, DisplayUtils.dp2px(activity, 12));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        showDeviceTypeDialog();
    }



    /**
     * 显示设备类型选择对话框
     */
    private void showDeviceTypeDialog() {
        // Only the first call builds the list, the listener and the popup configuration; later
        // calls just reposition and show.
        if (keyChangeDialog == null) {
            List<WheelValueBean> deviceTypeList = getData();
            keyChangeDialog = new BottomWheelViewDialog(activity, deviceTypeList);
            keyChangeDialog.setLabel(getResources().getString(R.string.key_change));
            keyChangeDialog.setDialogClickListener(new BottomWheelViewDialog.OnValueSelectedListener() {
                @Override
                public void onSelected(WheelValueBean value) {
                    keyChangeDialog.dismiss();
                    // The dialog is dismissed before the request, so it is already closed whether
                    // or not the change succeeds.
                    changeDeviceType(value.getValue());
                }
            });
            // Registers the dialog with XPopup so that back press dismisses it and dragging is
            // enabled. The builder's return value is not kept, and show() is called on the dialog
            // itself.
            new XPopup.Builder(getContext())
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(keyChangeDialog);
        }
        // The wheel values are DeviceType.stringType strings, so the device's type string selects
        // the matching entry. After a successful change this is the new type, because the bean was
        // updated.
        keyChangeDialog.setCurItem(device.getDeviceType());
        keyChangeDialog.show();
    }

    /**
     * 获取当前设备类型对应的设备类型列表数据
     * 根据当前设备类型的type字段，筛选出所有具有相同type的设备类型
     *
     * @return 包含同类型设备类型的WheelValueBean数据列表
     */
    private List<WheelValueBean> getData() {
        // 根据当前设备类型查找对应的DeviceType枚举
        DeviceType deviceTypeInfo = DeviceStatusFormatter.findDeviceType(this.device.getDeviceType());
        Objects.requireNonNull(deviceTypeInfo);
        // 获取当前设备类型的基本类型标识
        String currentType = deviceTypeInfo.getDeviceTypeInfo("type");

        // 创建数据列表用于存储设备类型选项
        List<WheelValueBean> dataList = new ArrayList<>();

        // 遍历所有设备类型，找出具有相同type的选项
        for (DeviceType item : DeviceType.values()) {
            // 获取每个设备类型的基本类型标识
            String typeValue = item.getDeviceTypeInfo("type");

            // 如果基本类型与当前设备类型相同，则添加到选项列表中
            if (typeValue.equals(currentType)) {
                // 获取按键数量信息
                String valueStr = item.getDeviceTypeInfo("keynum");
                // 根据按键数量获取本地化显示名称
                String valueName = activity.getString(activity.getResources().getIdentifier("key_"+valueStr,"string",activity.getPackageName()));
                // 创建选项对象，使用枚举的字符串类型作为值
                WheelValueBean wheelValue = new WheelValueBean(valueName,item.stringType);
                // 添加到数据列表中
                dataList.add(wheelValue);
            }
        }

        // The current type always matches itself, so the list holds at least one entry. Entries
        // follow the declaration order of DeviceType.values().
        return dataList;
    }

    //设备按键修改
    private void changeDeviceType(String deviceType){
        // Nothing local changes until onSucceed, so a failed request leaves the bean, the label
        // and the database as they were.
        LLHttpManager.changeDeviceType(activity, device.getDeviceSerialNo(),deviceType,new HttpCallback<HttpData<Void>>(activity) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                super.onSucceed(result);
                // The config is loaded for the newly chosen type, so the bean's base config
                // matches the type it is about to carry.
                DeviceBaseConfigInfo configInfo = DeviceConfigLoader.loadDeviceConfig(DeviceSettingKeyChange.this.getContext(), deviceType, DeviceBaseConfigInfo.class);
                device.setDeviceType(deviceType);
                device.setDeviceBaseConfigInfo(configInfo);
                //拿到新按键修改name
                DeviceType deviceTypeInfo = DeviceStatusFormatter.findDeviceType(device.getDeviceType());
                Objects.requireNonNull(deviceTypeInfo);
                String valueStr = deviceTypeInfo.getDeviceTypeInfo("keynum");
                String valueName = activity.getString(activity.getResources().getIdentifier("key_"+valueStr,"string",activity.getPackageName()));
                DeviceSettingKeyChange.this.setRightText(valueName);
                // The save comes after both setters, so the stored record holds the new type and
                // config.
                DeviceDbManager.getInstance(DeviceSettingKeyChange.this.getContext()).saveDevice(device);
                // Both events carry the room serial and favourite flag, and DeviceChangeEvent also
                // carries the device serial, so listeners on either event can refresh.
                EventBus.getDefault().post(new RefreshDeviceEvent(device.getRoomSerialNo(),device.getIsFavourite()));
                EventBus.getDefault().post(new DeviceChangeEvent(device.getRoomSerialNo(),device.getDeviceSerialNo(),device.getIsFavourite()));
                activity.toast(R.string.reset_success);
            }
        });
    }
}
