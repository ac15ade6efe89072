/*
 * A settings row that opens a key-learning dialog for a device with several keys. A tap on a key
 * sends an operation that puts the key id under the field named by the device type's "learn" info.
 * A long press opens a name editor for that key. Saving a name posts it to the server and, on
 * success, updates the key record in keyDataList, the dialog, the local database, and posts a
 * DeviceKeyChangeEvent. keyDataList is shared by the long-press lookup, the save callback and the
 * server fetch. selectedKey carries the key being renamed from the long press to the confirm
 * callback. Both dialogs are created lazily and then reused.
 */
package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.DeviceKeyChangeEvent;
import com.veltaren.phone.ui.dialog.BottomEditDialog;
import com.veltaren.phone.ui.dialog.BottomKeyStudyDialog;

import app.db.manager.DeviceDbManager;
import app.device.text.DeviceStatusFormatter;
import app.device.text.DeviceType;
import com.veltaren.phone.widget.listener.OnBtnClickListener;
import com.veltaren.phone.widget.listener.OnBtnLongClickListener;
import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DeviceSettingKeyStudy extends SettingBar implements View.OnClickListener {

    private AppActivity activity;
    private DeviceBean device;
    private BottomKeyStudyDialog keyStudyDialog;
    /**
     * Created on the first long press, with keyStudyDialog's context.
     */
    public BottomEditDialog keyNameDialog;
    /**
     * Null until a server fetch succeeds or the first rename is saved. Each successful fetch
     * replaces it with the server's list.
     */
    private List<DeviceCustomKeyBean.KeyData> keyDataList;
    /**
     * Set by each long press and read by the confirm callback. That callback is registered only
     * once, so it must read this field rather than capture a key.
     */
    private DeviceCustomKeyBean.KeyData selectedKey;



    public DeviceSettingKeyStudy(AppActivity activity, DeviceBean device, String title) {
        this(activity, null, device, title);
    }

    public DeviceSettingKeyStudy(AppActivity activity, AttributeSet attrs, DeviceBean device, String title) {
        this(activity, attrs, 0, device, title);
    }

    public DeviceSettingKeyStudy(AppActivity activity, AttributeSet attrs, int defStyleAttr, DeviceBean device, String title) {
        this(activity, attrs, defStyleAttr, R.style.setting_item_style, device, title);
    }

    public DeviceSettingKeyStudy(@NonNull AppActivity activity, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, DeviceBean device, String title) {
        super(activity, attrs, defStyleAttr, defStyleRes);

        this.device = device;
        this.activity = activity;
        setLeftText(title);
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
        showKeyStudyDialog();
    }


    /**
     * 显示按键学习对话框
     * 创建并配置按键学习弹窗，设置按键的单击和长按事件监听器
     */
    private void showKeyStudyDialog() {
        if (keyStudyDialog == null) {
            keyStudyDialog = new BottomKeyStudyDialog(activity);
            // 设置按键单击事件监听器 - 响应用户点击按键的操作
            keyStudyDialog.setOnBtnClickListener(new OnBtnClickListener() {
                @Override
                public void onBtnClick(int id) {
                    Log.i("ssssss","onClickf:"+id);
                    // 获取设备类型信息，用于确定学习命令格式
                    DeviceType deviceTypeInfo = DeviceStatusFormatter.findDeviceType(device.getDeviceType());
                    // If the type's learn field is named k, pressing key 2 sends {status: {k: 2}}.
                    String learn = deviceTypeInfo.getDeviceTypeInfo("learn"); // 获取学习命令字段名

                    // 构建设备状态参数 - 发送按键学习命令到设备
                    Map<String,Object> subStatus = new HashMap<>();
                    subStatus.put(learn,id); // 添加按键编号

                    Map<String,Object> status = new HashMap<>();
                    status.put("status",subStatus); // 包装为状态对象

                    // 发送设备操作请求到服务器
                    LLHttpManager.operationDevice(activity, device.getDeviceSerialNo(), status, new HttpCallback<HttpData<Void>>(activity) {
                    });
                }
            });

            // 设置按键长按事件监听器 - 响应用户长按按键操作，用于重命名按键
            keyStudyDialog.setOnBtnLongClickListener(new OnBtnLongClickListener() {
                @Override
                public void onBtnLongClick(int id) {
                    Log.i("ssssss","onLongClickf:"+id);
                    // 在已配置的自定义按键列表中查找匹配的按键数据
                    selectedKey = findKeyDataByIndex(String.valueOf(id));
                    // 如果按键不存在，创建新的按键数据对象
                    if (selectedKey == null) {
                        // A key with no saved name gets a fresh record; it is added to
                        // keyDataList once the new name is saved.
                        selectedKey = new DeviceCustomKeyBean.KeyData();
                        selectedKey.setDeviceSerialNo(device.getDeviceSerialNo()); // 设置设备序列号
                        selectedKey.setKeyIndex(String.valueOf(id)); // 设置按键索引
                    }
                    // 显示按键命名编辑弹窗 - 让用户自定义按键名称
                    showKeyNameDialog(selectedKey.getKeyName());
                }
            });

            new XPopup.Builder(getContext())
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(keyStudyDialog);
        }
        // The fetch is asynchronous, so the key count is set and the dialog shown before custom
        // names arrive; the callback applies them later through setCustomKeys.
        getDeviceCustomKeyList();
        // The key count comes from the type's keynum string parsed as an int.
        keyStudyDialog.setKeyCount(getDeviceKeyCount());
        keyStudyDialog.show();
    }

    /**
     * 显示按键命名编辑对话框
     * 为指定按键提供自定义名称的输入界面，支持用户为每个按键设置个性化描述
     *
     * @param value 当前按键的名称值，用于在编辑框中预显示
     */
    private void showKeyNameDialog(String value) {
        // 如果选中的按键为空，不显示对话框
        if(selectedKey==null){
            return;
        }

        // 如果按键命名弹窗不存在，则创建新的底部弹窗
        if (keyNameDialog == null) {
            keyNameDialog = new BottomEditDialog(keyStudyDialog.getContext());

            // 设置弹窗标签文本
            keyNameDialog.setLabel(getContext().getString(R.string.key_name));
            // 设置输入框占位符提示
            keyNameDialog.setHint(getContext().getString(R.string.input_key_name_hint));

            // 设置确认按钮的点击监听器
            keyNameDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // 发送保存自定义按键的HTTP请求到服务器
                    LLHttpManager.saveDeviceCustomKey(activity, selectedKey, keyNameDialog.getText(), new HttpCallback<HttpData<Void>>(activity) {
                        @Override
                        public void onSucceed(HttpData<Void> data) {
                            // 请求成功后的处理逻辑
                            super.onSucceed(data);
                            // 更新选中按键的名称
                            selectedKey.setKeyName(keyNameDialog.getText());
                            if (keyDataList == null) {
                                keyDataList = new ArrayList<>();
                            }
                            // A record found in the list is the same object as selectedKey and is
                            // already updated in place; only a new record is appended, so the list
                            // never holds the same index twice.
                            if (findKeyDataByIndex(selectedKey.getKeyIndex()) == null) {
                                keyDataList.add(selectedKey);
                            }
                            // 更新按键学习对话框中的显示
                            keyStudyDialog.updateKeyName(selectedKey.getKeyIndex(),keyNameDialog.getText());
                            // 将更新后的按键数据保存到本地数据库
                            DeviceDbManager.getInstance(DeviceSettingKeyStudy.this.getContext()).setDeviceCustomKeys(device.getDeviceSerialNo(), keyDataList);
                            // 发送设备按键变化事件通知其他组件
                            EventBus.getDefault().post(new DeviceKeyChangeEvent(device.getDeviceSerialNo()));
                        }
                    });
                }
            });

            // 构建按键命名弹窗
            new XPopup.Builder(keyStudyDialog.getContext())
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(keyNameDialog);
        }

        // 设置输入框的当前文本值
        keyNameDialog.setText(value);
        // 设置输入框最大字符长度限制
        keyNameDialog.setMaxLength(16);
        // 显示按键命名弹窗
        keyNameDialog.show();
    }

    /**
     * 获取设备的按键数量
     * @return 设备按键数量
     */
    private int getDeviceKeyCount(){
        // 根据设备类型获取keynum字段
        String keyCount = DeviceStatusFormatter.findDeviceType(device.getDeviceType()).getDeviceTypeInfo("keynum");
        // 将字符串转换为整数
        return Integer.parseInt(keyCount);
    }

    /**
     * True only for the exact string "1"; null or any other value gives false, which stops the
     * custom-key fetch.
     */
    private boolean getCanCustomKeyName() {
        // 根据设备类型获取custom字段
        String canCustomKeyName = DeviceStatusFormatter.findDeviceType(device.getDeviceType()).getDeviceTypeInfo("custom");
        if("1".equals(canCustomKeyName)) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * 根据键索引查找对应的KeyData对象
     * @param keyIndex 要查找的键索引
     * @return 匹配的KeyData对象，如果未找到则返回null
     */
    private DeviceCustomKeyBean.KeyData findKeyDataByIndex(String keyIndex){
        // 检查 keyDataList 是否为空，如果为空则直接返回null
        if (keyDataList == null) {
            return null;
        }

        // 遍历 keyDataList 查找匹配的按键
        for (DeviceCustomKeyBean.KeyData keyData : keyDataList) {
            // 比较当前键数据的索引是否与目标索引相等
            if (keyData.getKeyIndex().equals(keyIndex)) {
                // 找到匹配的记录，立即返回
                return keyData;
            }
        }
        return null;
    }

    /**
     * 获取设备自定义按键列表
     * 通过HTTP请求从服务器获取指定设备的自定义按键配置信息
     */
    private void getDeviceCustomKeyList() {
        // Devices without custom names skip the request, leaving keyDataList null until a rename
        // is saved, so a long press on an unsaved key creates a new record.
        if(!getCanCustomKeyName()){
            return;
        }
        // The empty onStart and onEnd overrides do not call super, which replaces the base
        // callback's start and end handling for this fetch.
        LLHttpManager.getDeviceCustomKeyList(activity,device.getDeviceSerialNo(), new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {
            @Override
            public void onStart(Call call) {
            }

            @Override
            public void onSucceed(HttpData<DeviceCustomKeyBean> data) {
                // 请求成功后处理返回的数据
                keyDataList = data.getData().getDeviceCustomKeys();
                // 如果按键学习对话框不为空，则更新其中的自定义按键信息
                if(keyStudyDialog!=null){
                    // The dialog may not have been created if this response arrives first; the
                    // next opening fetches again in any case.
                    keyStudyDialog.setCustomKeys(keyDataList);
                }
            }

            @Override
            public void onEnd(Call call) {
            }
        });
    }
}
