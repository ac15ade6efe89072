/*
 * Lists the switch bindings of one device or one scene, picked by the "type" extra, and lets the
 * user add or remove them. initView sets up the title bar, the dialogs and the OperateBindView
 * callbacks, which send an add request and then poll its state by coreId. initData reads the
 * serial number, builds bindingDataList (the actions that can be bound) and loads the existing
 * bindings from the server into switchBindBeans. refreshBindList groups switchBindBeans into rows
 * for the adapter and runs after each load, add, cover or delete that succeeds. Unbinding sends a
 * delete request, then polls with the returned query code every 2000 ms until success or failure.
 * Each successful change calls setResult(RESULT_OK) for the caller.
 */
package com.veltaren.phone.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceBindingData;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.entity.DeviceState;
import com.veltaren.api.entity.QueryCodeResultBean;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.api.entity.SwitchBindActionBean;
import com.veltaren.api.entity.SwitchBindBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.UISwitchBindBean;
import com.veltaren.phone.widget.OperateBindView;

import app.db.manager.DeviceDbManager;
import com.veltaren.phone.ui.adapter.SwitchBindAdapter;
import com.veltaren.phone.ui.dialog.ConfirmDialog;
import com.veltaren.phone.ui.dialog.LoadingDialog;
import com.veltaren.phone.ui.dialog.ResultDialog;
import app.device.text.DeviceStatusFormatter;
import app.scene.support.SceneDetailStore;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Extras read here: "type" is required, and the activity finishes without it. The others are the
 * device or scene serial number, "houseSerialNo", "deviceType" for a log message, and "sceneType",
 * which selects the SceneDetailStore entry that receives the scene's list.
 */
public class SwitchBindActivity extends AppActivity {

    /**
     * Passed as the "type" extra and copied into each new SwitchBindBean as its bind type.
     */
    public static final int TYPE_DEVICE = 1;
    public static final int TYPE_SCENE = 2;

    /**
     * Holds -1 when the "type" extra is absent, and initView then finishes the activity.
     */
    private int bindType;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SwitchBindAdapter bindAdapter;

    /**
     * The four dialogs are built once in initView and reused for every unbind or cover prompt.
     */
    private BaseDialog unbindWaitDialog;
    private BaseDialog successDialog;
    private BaseDialog failDialog;
    private BaseDialog coverDialog;

    private OperateBindView operateBindView;
    /**
     * Created on the first call to showUnbindWaitDialog and restarted on later calls. It spins the
     * wait icon.
     */
    private ObjectAnimator waitAnimator;
    /**
     * The flat list of current bindings. It starts empty in initData, is replaced by the server
     * list when that list is non-empty, and is then changed in place by add, cover and remove.
     */
    private List<SwitchBindBean> switchBindBeans;
    /**
     * The bindable actions. For a device they come from its stored record; for a scene there is a
     * single entry named "execute". The grouping helpers match bindings against these entries by
     * action type.
     */
    private List<DeviceBindingData> bindingDataList;
    /**
     * The device or scene serial number, read in initData. It is sent as the bind serial and used
     * to load the binding list.
     */
    private String serialNo;
    /**
     * Set only by the bind-state 7 reply. addOrReplaceBean merges it once the user confirms the
     * cover.
     */
    private SwitchBindBean pendingBean;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity, because Android
     * requires a new task when starting an activity from any other context.
     */
    public static void startForDevice(Context context, String deviceSerialNo, String houseSerialNo, String deviceType) {
        Intent intent = new Intent(context, SwitchBindActivity.class);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("type", TYPE_DEVICE);
        intent.putExtra("deviceSerialNo", deviceSerialNo);
        intent.putExtra("houseSerialNo", houseSerialNo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as startForDevice, but for a scene. No deviceType is passed, so refreshBindList uses
     * the scene branch.
     */
    public static void startForScene(Context context, String sceneSerialNo, String houseSerialNo) {
        Intent intent = new Intent(context, SwitchBindActivity.class);
        intent.putExtra("type", TYPE_SCENE);
        intent.putExtra("sceneSerialNo", sceneSerialNo);
        intent.putExtra("houseSerialNo", houseSerialNo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the activity for a result. The callback sees RESULT_OK after any binding was added,
     * covered or removed. sceneType is later read with a default of 1 to find the scene detail
     * that mirrors the list.
     */
    public static void startForSceneWithCallback(BaseActivity activity, String sceneSerialNo, String houseSerialNo, int sceneType, BaseActivity.OnActivityCallback onActivityCallback) {
        Intent intent = new Intent(activity, SwitchBindActivity.class);
        intent.putExtra("type", TYPE_SCENE);
        intent.putExtra("sceneType", sceneType);
        intent.putExtra("sceneSerialNo", sceneSerialNo);
        intent.putExtra("houseSerialNo", houseSerialNo);
        activity.startActivityForResult(intent, onActivityCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_switch_bind;
    }

    @Override
    public void initView() {
        bindType = getInt("type", -1);
        if (bindType == -1) {
            finish();
            return;
        }
        titleBar = findViewById(R.id.title_bar);
        // The right-hand "new" action stays hidden until refreshBindList or the initial load finds
        // at least one binding.
        titleBar.setRightTitleColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        titleBar.setRightTitle(R.string.new_create);
        titleBar.getRightView().setVisibility(View.GONE);
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                // Forwards to the add button, so both routes share the logic in onClick.
                findViewById(R.id.add_switch_binding).performClick();
            }
        });
        operateBindView = findViewById(R.id.operate_bind_view);
        // onBind runs when the user picks an action in the view, and onBindNotify runs with a
        // coreId whose bind state should be queried.
        operateBindView.setCallback(new OperateBindView.BindCallback() {
            @Override
            public void onBind(String statusKey, String statusValueName, Object statusValue, int bindActionType, int actionType) {
                // The request carries exactly one action. For a device it is a status change on
                // this device; for a scene it is the scene serial.
                SwitchBindBean switchBindBean = new SwitchBindBean();

                List<SwitchBindActionBean> list = new ArrayList<>();
                list.add(new SwitchBindActionBean());//目前只添加一个动作
                if (bindType == TYPE_DEVICE) {
                    list.get(0).setDeviceState(new DeviceState());
                    // The status object is created before the reflective set below, so the field
                    // write always has a target.
                    list.get(0).getDeviceState().setStatus(new DeviceState.StatusDTO(1));
                    try {
                        // The status field is chosen by name at run time: statusKey must match a
                        // declared field of DeviceState.StatusDTO, and statusValue a number (the
                        // config's values come as Double). If no field has that name, the trace is
                        // printed and the request still goes out with the status the constructor
                        // set.
                        Field field = list.get(0).getDeviceState().getStatus().getClass().getDeclaredField(statusKey);
                        field.setAccessible(true);
                        field.set(list.get(0).getDeviceState().getStatus(), ((Number) statusValue).intValue());
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // The device branch copies the chosen bindActionType, actionType and label
                    // into the request. These fields are what refreshBindList later groups by.
                    list.get(0).setDeviceSerialNo(serialNo);
                    switchBindBean.setBindAction(list);
                    String houseSerialNo = getString("houseSerialNo");
                    switchBindBean.setHouseSerialNo(houseSerialNo);
                    switchBindBean.setBindType(bindType);
                    switchBindBean.setBindActionType(bindActionType);
                    switchBindBean.setActionType(actionType);
                    switchBindBean.setBindActionName(statusValueName);
                    switchBindBean.setBindSerialNo(serialNo);
                } else if (bindType == TYPE_SCENE) {
                    // A scene request gets its action list only when the serial is non-empty. Bind
                    // action type and action type are fixed at 0.
                    if (!TextUtils.isEmpty(serialNo)) {
                        list.get(0).setSceneSerialNo(serialNo);
                        switchBindBean.setBindAction(list);
                    }

                    String houseSerialNo = getString("houseSerialNo");
                    switchBindBean.setHouseSerialNo(houseSerialNo);
                    switchBindBean.setBindType(bindType);
                    switchBindBean.setBindActionType(0);
                    switchBindBean.setActionType(0);
                    switchBindBean.setBindSerialNo(serialNo);
                }

                // The coreId returned by the server starts the view's binding flow. Without a
                // coreId in the reply, nothing further happens in this activity.
                LLHttpManager.addBindSwitch(SwitchBindActivity.this, switchBindBean, new HttpCallback<HttpData<SwitchBindBean>>(SwitchBindActivity.this) {
                    @Override
                    public void onSucceed(HttpData<SwitchBindBean> result) {
                        super.onSucceed(result);
                        if (result.getData() != null && result.getData().getCoreId() != null) {
                            operateBindView.startBinding(result.getData().getCoreId());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }
                });
            }

            @Override
            public void onBindNotify(String coreId) {
                // Queries the bind state for coreId and branches on getBindSateType. States not
                // listed leave the view as it is.
                LLHttpManager.queryBindSwitch(SwitchBindActivity.this, coreId, new HttpCallback<HttpData<SwitchBindBean>>(SwitchBindActivity.this) {
                    @Override
                    public void onSucceed(HttpData<SwitchBindBean> result) {
                        super.onSucceed(result);
                        if (result.getData() != null) {
                            int bindSateType = result.getData().getBindSateType();
                            switch (bindSateType) {
                                case 1://绑定中
                                    // Still binding, so the view schedules another check.
                                    operateBindView.rescheduleBindTask();
                                    break;
                                case 2://绑定成功
                                    operateBindView.showBindSuccess();
                                    // Success appends the server's bean to the flat list, rebuilds
                                    // the rows and records the change for the caller.
                                    switchBindBeans.add(result.getData());
                                    refreshBindList(switchBindBeans);
                                    setResult(RESULT_OK);
                                    break;
                                case 3:
                                case 4://绑定失败
                                    operateBindView.showRebindPrompt();
                                    break;
                                case 5://设备不存在
                                    toast("设备不存在");
                                    finish();
                                    break;
                                case 6:
                                    // State 6 is treated like an accepted cover. addOrReplaceBean
                                    // merges pendingBean into the list.
                                    operateBindView.showCoverSuccess();
                                    addOrReplaceBean();
                                    refreshBindList(switchBindBeans);
                                    setResult(RESULT_OK);
                                    break;
                                case 7://提示绑定已绑定设备
                                    // The reply is kept in pendingBean so the cover dialog's
                                    // confirm path can merge it after the server accepts the
                                    // overwrite.
                                    pendingBean = result.getData();
                                    operateBindView.showAlreadyBound();
                                    coverDialog.show();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);

                    }

                });
            }

        });
        // The empty state uses a device or scene icon and text, and stays visible until a load
        // finds bindings.
        setImageDrawableById(R.id.img_switch_binging_empty, AppApplication.getInstance().getThemeDrawable(bindType == TYPE_DEVICE ? R.attr.icon_me_switchthebinding : R.attr.icon_me_switchthebinding_2));
        setTextResource(R.id.tv_switch_binging_empty, bindType == TYPE_DEVICE ? R.string.switch_binding_empty_by_device : R.string.switch_binding_empty_by_scenes);
        setViewVisibility(R.id.empty_group, View.VISIBLE);

        // Shown during an unbind. showUnbindWaitDialog also attaches the spinning animation to its
        // icon.
        unbindWaitDialog = new LoadingDialog.Builder(this)
                .setMessage(R.string.unbind_running)
                .create();
        successDialog = new ResultDialog.Builder(this)
                .setMessage(getString(R.string.unbind_switch_success))
                .setConfirmText(getResources().getString(R.string.common_confirm))
                .setIcon(R.attr.icon_remind_correct)
                .create();
        failDialog = new ResultDialog.Builder(this)
                .setMessage(getString(R.string.unbind_switch_failed))
                .setSubMessage(getString(R.string.please_after_try))
                .setIcon(R.attr.icon_remind_fail)
                .setConfirmText(getResources().getString(R.string.common_confirm))
                .setButtonBackground(R.drawable.btn_secondary_color1_4dp)
                .create();

        // Answers the "already bound" prompt through enterswitchbind using the view's current
        // coreId. Cancel sends 0 and hides the operate view. Confirm sends 1, and on success it
        // merges pendingBean just as bind state 6 does.
        coverDialog = new ConfirmDialog.ConfirmDialogBuilder(this)
                .setMessage(R.string.switch_binding_cover_tip)
                .setConfirm(R.string.fugai)
                .setButtonBackground(R.drawable.btn_theme_round_4dp)
                .setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onCancel(BaseDialog dialog) {
                        LLHttpManager.enterswitchbind(SwitchBindActivity.this, operateBindView.coreId, 0, new HttpCallback<HttpData<Void>>(SwitchBindActivity.this) {
                            @Override
                            public void onSucceed(HttpData<Void> result) {
                                super.onSucceed(result);
                                operateBindView.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        LLHttpManager.enterswitchbind(SwitchBindActivity.this, operateBindView.coreId, 1, new HttpCallback<HttpData<Void>>(SwitchBindActivity.this) {
                            @Override
                            public void onSucceed(HttpData<Void> result) {
                                super.onSucceed(result);
                                operateBindView.showCoverSuccess();
                                addOrReplaceBean();
                                refreshBindList(switchBindBeans);
                                setResult(RESULT_OK);
                            }
                        });
                    }
                })
                .create();
        recyclerView = findViewById(R.id.recycler_view);
        setOnClickListener(R.id.add_switch_binding);
    }

    /**
     * Replaces every binding whose first switch action has the same state as pendingBean, and
     * appends pendingBean only when none matched. Example: states [A, B] with pending B give [A,
     * pending]; pending C gives [A, B, pending]. pendingBean and its first switch action's state
     * must be set before this runs.
     */
    public void addOrReplaceBean() {
        boolean isReplace = false;
        for (int i = 0; i < switchBindBeans.size(); i++) {
            SwitchBindBean bean = switchBindBeans.get(i);
            String newBeanState = pendingBean.getSwitchAction().get(0).getState();
            String oldBeanState = bean.getSwitchAction().get(0).getState();
            if (newBeanState.equals(oldBeanState)) {
                switchBindBeans.set(i, pendingBean);
                isReplace = true;
            }
        }
        if (!isReplace) {
            switchBindBeans.add(pendingBean);
        }
    }

    /**
     * The dialog is shown before the animator looks up R.id.icon_wait inside it. Each turn lasts
     * 1000 ms and repeats 1000 times, so one run spins for about 1001 seconds unless it is
     * cancelled.
     */
    private void showUnbindWaitDialog() {
        unbindWaitDialog.show();
        if (waitAnimator == null) {
            waitAnimator = ObjectAnimator.ofFloat(unbindWaitDialog.findViewById(R.id.icon_wait), "rotation", 0.0f, 360.0f).setDuration(1000);
            waitAnimator.setRepeatCount(1000);
            waitAnimator.setRepeatMode(ValueAnimator.RESTART);
            waitAnimator.start();
        } else {
            waitAnimator.cancel();
            waitAnimator.start();
        }
    }

    private void dismissWaitDialog() {
        if (unbindWaitDialog.isShowing()) {
            // The wait dialog is only shown through showUnbindWaitDialog, which creates the animator
            // first, so waitAnimator is set whenever the dialog is showing.
            waitAnimator.cancel();
            unbindWaitDialog.dismiss();
        }
    }

    @Override
    public void initData() {
        // The list is set before any request, so add and merge callbacks always have a list even
        // when the server returns no bindings.
        switchBindBeans = new ArrayList<>();
        if (TYPE_DEVICE == bindType) {
            serialNo = getString("deviceSerialNo");
            DeviceBean deviceBean = DeviceDbManager.getInstance(this).getDeviceOrNull(serialNo);
            bindingDataList = deviceBean.getBingingData();
            // A device with no binding data cannot be bound. The device type is logged and the
            // screen closes before any request.
            if (bindingDataList == null || bindingDataList.size() == 0) {
                Log.e("无法设置开关绑定的设备类型", getString("deviceType"));
                finish();
                return;
            }

            // For custom devices, the view receives bindingDataList only after loadCustomKeys has
            // renamed the key entries, in that request's onEnd.
            if (isCustomDevice(deviceBean)) {
                loadCustomKeys(deviceBean);
            } else {
                operateBindView.setInfoBean(bindingDataList);
            }

        } else if (TYPE_SCENE == bindType) {
            serialNo = getString("sceneSerialNo");
            // Scenes have no status choices, so the view gets null, and a single "execute" entry
            // stands in for the action list.
            operateBindView.setInfoBean(null);
            bindingDataList = new ArrayList<>();
            DeviceBindingData bindingData = new DeviceBindingData();
            bindingData.setName("execute");
            bindingDataList.add(bindingData);
        }
        // Replaces the flat list only when the server returns at least one binding. An empty reply
        // leaves the empty state from initView in place.
        LLHttpManager.getSwitchBind(this, serialNo, new HttpCallback<HttpData<List<SwitchBindBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<SwitchBindBean>> result) {
                super.onSucceed(result);
                if (result.getData().size() > 0) {
                    // Posted to the title bar, so the visibility change runs on its message queue.
                    // refreshBindList sets the same views right afterwards.
                    titleBar.post(new Runnable() {
                        @Override
                        public void run() {
                            titleBar.getRightView().setVisibility(View.VISIBLE);
                            findViewById(R.id.empty_group).setVisibility(View.GONE);
                        }
                    });
                    switchBindBeans = result.getData();
                    refreshBindList(switchBindBeans);
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

        });
    }

    private boolean isCustomDevice(DeviceBean deviceBean) {
        // A device counts as custom only when its type info for "custom" is the string "1".
        String keyValue = DeviceStatusFormatter.findDeviceType(deviceBean.getDeviceType()).getDeviceTypeInfo("custom");
        if ("1".equals(keyValue)) {
            return true;
        }
        return false;
    }

    private void loadCustomKeys(DeviceBean deviceBean) {
        // The callback gets no owner, and onStart is emptied out. onSucceed stores the fetched key
        // list on deviceBean and saves it, and onEnd builds the bound actions from whatever keys
        // deviceBean holds.
        LLHttpManager.getDeviceCustomKeyList(this, deviceBean.getDeviceSerialNo(),
                new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {
                    @Override
                    public void onStart(Call call) {
                        // 请求开始时不做处理
                    }

                    @Override
                    public void onSucceed(HttpData<DeviceCustomKeyBean> result) {
                        List<DeviceCustomKeyBean.KeyData> deviceCustomKeys = result.getData().getDeviceCustomKeys();
                        deviceBean.setDeviceCustomKeys(deviceCustomKeys);
                        DeviceDbManager.getInstance(SwitchBindActivity.this.getContext()).saveDevice(deviceBean);
                    }

                    @Override
                    public void onEnd(Call call) {
                        // Key names are indexed by keyIndex. Data values in entries with action
                        // type 10 are looked up by String.valueOf(value). Example: a key with
                        // index "2" named "Lamp" renames the data whose value prints as "2".
                        Map<String, DeviceCustomKeyBean.KeyData> keyDataMap = new HashMap<>();
                        List<DeviceCustomKeyBean.KeyData> deviceCustomKeys = deviceBean.getDeviceCustomKeys();
                        if (deviceCustomKeys != null) {
                            for (DeviceCustomKeyBean.KeyData deviceCustomKey : deviceCustomKeys) {
                                keyDataMap.put(deviceCustomKey.getKeyIndex(), deviceCustomKey);
                            }
                        }
                        // Entries of any other action type keep their names. If the fetch failed,
                        // any custom keys already stored on the device are used instead.
                        for (DeviceBindingData deviceBindingData : bindingDataList) {
                            if (10 == deviceBindingData.getActionType()) {
                                for (DeviceBindingData.Data data : deviceBindingData.getData()) {
                                    DeviceCustomKeyBean.KeyData keyData = keyDataMap.get(String.valueOf(data.getValue()));
                                    if (keyData != null) {
                                        data.setName(keyData.getKeyName());
                                    }
                                }
                            }
                        }
                        // The renamed binding data is saved with the device before the view
                        // receives it.
                        DeviceDbManager.getInstance(SwitchBindActivity.this.getContext()).saveDevice(deviceBean);
                        operateBindView.setInfoBean(bindingDataList);
                    }
                });
    }

    /**
     * Returns the unit of the first entry whose action type matches the binding, or "" when none
     * matches or the list is empty.
     */
    private String getBindUnit(SwitchBindBean bean) {
        if (bindingDataList == null || bindingDataList.isEmpty()) {
            return "";
        }
        for (DeviceBindingData deviceBindingData : bindingDataList) {
            if (deviceBindingData.getActionType() == bean.getActionType()) {
                return deviceBindingData.getUnit();
            }
        }
        return "";
    }

    /**
     * Finds the entry by action type, then the data item by bindActionType, and treats its name as
     * a string resource name. getIdentifier returns 0 for an unknown name, and getString(0) then
     * throws NotFoundException, so the raw name is returned instead. Returns "" when nothing
     * matches.
     */
    private String getBindActionTitle(SwitchBindBean bean) {
        if (bindingDataList == null || bindingDataList.isEmpty()) {
            return "";
        }
        for (DeviceBindingData deviceBindingData : bindingDataList) {
            if (deviceBindingData.getActionType() == bean.getActionType()) {
                for (DeviceBindingData.Data data : deviceBindingData.getData()) {
                    if (data.getBindActionType() == bean.getBindActionType()) {
                        int stringId = 0;
                        try {
                            stringId = getResources().getIdentifier(data.getName(), "string", getContext().getPackageName());
                            return getResources().getString(stringId);
                        } catch (Resources.NotFoundException e) {
                            return data.getName();
                        }
                    }
                }
            }
        }
        return "";
    }

    //当前动作类型为绑定类型
    private int getBindingType(SwitchBindBean bean) {
        for (DeviceBindingData deviceBindingData : bindingDataList) {
            if (bean.getActionType() == deviceBindingData.getActionType()) {
                return deviceBindingData.getBingingType();
            }
        }
        return -1;
    }

    /**
     * Rebuilds the rows and the adapter from the given flat list. A scene gets one "execute" row
     * holding every binding. A device groups its bindings by a key derived from its binding data.
     */
    private void refreshBindList(List<SwitchBindBean> switchBindBeans) {
        List<UISwitchBindBean> uiSwitchBindBeans = new ArrayList<>();
        if (bindType == TYPE_SCENE) {//执行
            UISwitchBindBean uiSwitchBindBean = new UISwitchBindBean();
            uiSwitchBindBean.setBindActionName(getString(R.string.execute));
            uiSwitchBindBean.setSwitchBindBeans(switchBindBeans);
            uiSwitchBindBeans.add(uiSwitchBindBean);
        } else if (bindType == TYPE_DEVICE) {
            // Without binding data or a list there is nothing to group, and the views are left
            // untouched.
            if (bindingDataList == null || switchBindBeans == null) {
                return;
            }
            //以BindAction 对绑定数据进行分组
            LinkedHashMap<String, ArrayList<SwitchBindBean>> uiSwitchBindMap = new LinkedHashMap<>();
            for (SwitchBindBean switchBindBean : switchBindBeans) {
                String key = "";
                // Binding type 1 groups by bindActionType followed by the unit, so 30 with unit
                // "%" gives "30%". Type 0 groups by the localized action title. Any other type, or
                // an empty key, leaves the binding out of every row.
                if (1 == getBindingType(switchBindBean)) {
                    key = switchBindBean.getBindActionType() + getBindUnit(switchBindBean);
                } else if (getBindingType(switchBindBean) == 0) {
                    key = getBindActionTitle(switchBindBean);
                }
                if (!TextUtils.isEmpty(key)) {
                    ArrayList<SwitchBindBean> bindByType = uiSwitchBindMap.get(key);
                    if (bindByType == null) {
                        bindByType = new ArrayList<>();
                        bindByType.add(switchBindBean);
                        uiSwitchBindMap.put(key, bindByType);
                    } else {
                        bindByType.add(switchBindBean);
                    }
                }
            }
            for (String name : uiSwitchBindMap.keySet()) {
                UISwitchBindBean uiSwitchBindBean = new UISwitchBindBean();
                uiSwitchBindBean.setBindActionName(name);
                uiSwitchBindBean.setSwitchBindBeans(uiSwitchBindMap.get(name));
                uiSwitchBindBeans.add(uiSwitchBindBean);
            }
        }

        // The empty state, the list and the "new" action are switched together according to
        // whether any row was built.
        if (uiSwitchBindBeans.isEmpty()) {
            setViewVisibility(R.id.empty_group, View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            titleBar.getRightView().setVisibility(View.GONE);
        } else {
            setViewVisibility(R.id.empty_group, View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            titleBar.getRightView().setVisibility(View.VISIBLE);
        }

        // A new adapter is created on each refresh. Unbind taps on a row go to showUnbindConfirm
        // with that row's binding.
        bindAdapter = new SwitchBindAdapter(this, this::showUnbindConfirm);
        bindAdapter.setData(uiSwitchBindBeans);
        recyclerView.setAdapter(bindAdapter);
        // For scenes, the scene detail held for sceneType receives this list, so it matches what
        // is shown.
        if (bindType == TYPE_SCENE) {
            SceneDetailBean sceneDetailBean = SceneDetailStore.getSceneDetail(getInt("sceneType", 1));
            if (sceneDetailBean != null) {
                sceneDetailBean.setSwitchBindList(switchBindBeans);
            }
        }
    }

    /**
     * Deletion starts only from the confirm button. Close just dismisses the prompt.
     */
    private void showUnbindConfirm(SwitchBindBean bean) {
        showIconDialog(R.attr.icon_remind_hint, getString(R.string.hint_notice), getString(R.string.unbind_warning_tip), getString(R.string.close), getString(R.string.ok), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                dialog.dismiss();
                deleteSwitchBind(bean);
            }
        });
    }

    /**
     * The wait dialog is shown first, and the request sends a one-element list holding this
     * binding's serial.
     */
    private void deleteSwitchBind(SwitchBindBean bean) {
        showUnbindWaitDialog();
        List<String> switchBindSerialNoList = new ArrayList<>();
        switchBindSerialNoList.add(bean.getSwitchBindSerialNo());
        LLHttpManager.deleteBindSwitch(this, switchBindSerialNoList,
                new DeleteBindCallback(this, bean));
    }

    /**
     * A static nested callback with an explicit activity field, shared with the retry task. State
     * 0 or 1 schedules a poll after 2000 ms, 2 removes the binding locally, and 3 or 4 or a failed
     * request closes the wait dialog and shows the failure dialog.
     */
    private static class DeleteBindCallback extends HttpCallback<HttpData<QueryCodeResultBean>> {
        final SwitchBindActivity activity;
        final SwitchBindBean bean;

        DeleteBindCallback(SwitchBindActivity activity, SwitchBindBean bean) {
            super(activity);
            this.activity = activity;
            this.bean = bean;
        }

        @Override
        public void onSucceed(HttpData<QueryCodeResultBean> result) {
            super.onSucceed(result);
            switch (result.getData().getQueryStateType()) {
                case 0:
                case 1://查询中
                    // The retry task carries this reply, so the poll uses the query code the
                    // server just returned.
                    activity.postDelayed(new DeleteBindRetryTask(this, result), 2000);
                    break;
                case 2://执行成功
                    activity.removeSwitchBind(bean.getSwitchBindSerialNo());
                    break;
                case 3:
                case 4://执行失败
                    activity.dismissWaitDialog();
                    activity.failDialog.show();
                    break;
            }
        }

        @Override
        public void onFail(Exception e) {
            super.onFail(e);
            activity.dismissWaitDialog();
            activity.failDialog.show();
        }
    }

    /**
     * Runs once on the activity's handler and sends the query code from the first delete reply.
     */
    private static class DeleteBindRetryTask implements Runnable {
        final DeleteBindCallback callback;
        final HttpData result;

        DeleteBindRetryTask(DeleteBindCallback callback, HttpData result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void run() {
            callback.activity.deleteByQueryCode(callback.bean, (QueryCodeResultBean) result.getData());
        }
    }

    /**
     * Every poll gets a new DeleteQueryCallback for the same binding, so polling goes on until a
     * terminal state or a failed request.
     */
    private void deleteByQueryCode(SwitchBindBean bean, QueryCodeResultBean data) {
        LLHttpManager.deleteBindSwitchQuery(this, data.getQueryCode(),
                new DeleteQueryCallback(this, bean));
    }

    private static class DeleteQueryCallback extends HttpCallback<HttpData<QueryCodeResultBean>> {
        final SwitchBindActivity activity;
        final SwitchBindBean bean;

        DeleteQueryCallback(SwitchBindActivity activity, SwitchBindBean bean) {
            super(activity);
            this.activity = activity;
            this.bean = bean;
        }

        @Override
        public void onSucceed(HttpData<QueryCodeResultBean> result) {
            super.onSucceed(result);
            switch (result.getData().getQueryStateType()) {
                case 0:
                case 1://查询中
                    // Same polling rule as the first delete reply. A failed poll request closes
                    // the wait dialog and shows the failure dialog.
                    activity.postDelayed(new DeleteQueryRetryTask(this, result), 2000);
                    break;
                case 2://执行成功
                    activity.removeSwitchBind(bean.getSwitchBindSerialNo());
                    break;
                case 3:
                case 4://执行失败
                    activity.dismissWaitDialog();
                    activity.failDialog.show();
                    break;
            }
        }

        @Override
        public void onFail(Exception e) {
            super.onFail(e);
            activity.dismissWaitDialog();
            activity.failDialog.show();
        }
    }

    /**
     * Like DeleteBindRetryTask, but it is created from a poll reply, so each poll uses the newest
     * query code.
     */
    private static class DeleteQueryRetryTask implements Runnable {
        final DeleteQueryCallback callback;
        final HttpData result;

        DeleteQueryRetryTask(DeleteQueryCallback callback, HttpData result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void run() {
            callback.activity.deleteByQueryCode(callback.bean, (QueryCodeResultBean) result.getData());
        }
    }

    /**
     * Drops the binding with this serial from the flat list, then refreshes the rows, marks the
     * change for the caller and replaces the wait dialog with the success dialog.
     */
    private void removeSwitchBind(String switchBindSerialNo) {
        for (int i = 0; i < switchBindBeans.size(); i++) {
            SwitchBindBean bean = switchBindBeans.get(i);
            if (bean.getSwitchBindSerialNo().equals(switchBindSerialNo)) {
                switchBindBeans.remove(i);
            }
        }
        refreshBindList(switchBindBeans);

        setResult(RESULT_OK);

        dismissWaitDialog();
        // Counts down from 3 on the success dialog and rewrites its content text on each tick.
        successDialog.countDown(3, new BaseDialog.CountDownListener() {
            @Override
            public void onCountDown(int time) {
                TextView content = successDialog.getContentView().findViewById(R.id.tv_content);
                // few_second_try is formatted with the remaining seconds, passed as a string.
                content.setText(String.format(getString(R.string.few_second_try), "" + time));
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.add_switch_binding) {
            // The add button only reveals the operate view. The actual request is sent from the
            // view's onBind callback.
            if (operateBindView.getVisibility() == View.GONE) {
                operateBindView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open operate view, and only leaves the screen when the view is
        // already hidden.
        if (operateBindView.getVisibility() == View.VISIBLE) {
            operateBindView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
