/*
 * Shows and edits the settings of one control host, identified by the serial number passed in the
 * launching intent. The record is first read from the local controller database and drawn, then
 * refreshed from the server, saved back and redrawn. Rename, enable/disable, delete and protocol
 * switch each call the server first. Only after success do they update the local database, the
 * views and the EventBus refresh events. A protocol switch finishes later on the server, so the
 * activity polls with a query code once per second until the result reaches a success or failure
 * state.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.ControllerBean;
import com.veltaren.api.entity.ProtocolSwitchResultBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshControllerEvent;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.ui.dialog.BottomEditDialog;
import com.veltaren.phone.ui.dialog.BottomProtocolSwitchDialog;

import com.hjq.base.BaseDialog;
import app.db.manager.ControllerDbManager;
import app.db.manager.DeviceDbManager;
import app.db.manager.SyncCallback;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.ui.dialog.ConfirmDialog;
import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * 控制主机设置
 */
public final class ControllerSettingActivity extends AppActivity {

    private SettingBar nameBar;
    private SettingBar controllerIdBar;
    private SettingBar brandBar;
    private SettingBar ipAddressBar;
    private SettingBar macBar;
    private SettingBar firmwareUpdateBar;
    private SettingBar feedbackBar;
    private SettingBar modelBar;
    private View modelLayout;
    private SettingBar loadDeviceBar;
    private TextView stopStartButton;
    private View stopStartLayout;

    /**
     * Key for every server call and database lookup in this screen; read from the intent extra in
     * initView.
     */
    private String controllerSerialNo;
    /**
     * Local copy of the controller record, loaded in initData and patched in place by server
     * responses, so fields the server does not send keep their stored values.
     */
    private ControllerBean controllerBean;
    /**
     * Created on the first rename and reused afterwards.
     */
    public BottomEditDialog editDialog;
    /**
     * Shared by the delete and stop-using prompts; the builder is kept so its listener and message
     * can be replaced before each show.
     */
    private BaseDialog confirmDialog;
    private ConfirmDialog.ConfirmDialogBuilder confirmDialogBuilder;
    /**
     * Created on first use; its protocol list is reloaded from controllerBean every time it is
     * shown.
     */
    private BottomProtocolSwitchDialog protocolDialog;
    /**
     * Handle returned by the server for a pending protocol switch; each result overwrites it and
     * the next poll sends it back.
     */
    private String queryCode;

    /**
     * Puts the serial number under the extra key that initView reads. Starting an activity from a
     * non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that
     * case.
     */
    @Logged
    public static void start(Context context, String controllerSerialNo) {
        Intent intent = new Intent(context, ControllerSettingActivity.class);
        intent.putExtra("controllerSerialNo", controllerSerialNo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_controller_setting;
    }

    @Override
    public void initView() {
        // Must be read before initData runs, which uses it for the database lookup and the server
        // request.
        controllerSerialNo = getString("controllerSerialNo");
        nameBar = findViewById(R.id.item_smart_controller_name);
        controllerIdBar = findViewById(R.id.item_smart_controller_id);
        brandBar =findViewById(R.id.item_brand);
        ipAddressBar = findViewById(R.id.item_ip_address);
        macBar = findViewById(R.id.item_mac);
        firmwareUpdateBar = findViewById(R.id.item_firmware_update);
        feedbackBar = findViewById(R.id.item_feedback_questions);
        modelBar = findViewById(R.id.item_model);
        modelLayout = findViewById(R.id.item_model_layout);
        loadDeviceBar = findViewById(R.id.item_load_device);
        stopStartButton = findViewById(R.id.btn_stop_start_using);
        stopStartLayout = findViewById(R.id.item_stop_start_using);
        View deleteButton = findViewById(R.id.btn_delete);
        // Only these views react to clicks; the ID, brand, IP and MAC rows are display only.
        setOnClickListener(nameBar, firmwareUpdateBar, feedbackBar, modelBar, loadDeviceBar, stopStartButton, deleteButton);
    }

    @Override
    public void initData() {
        controllerBean = ControllerDbManager.getInstance(getContext()).getController(controllerSerialNo);
        Log.i("devlog", "getProductModel:" + controllerBean.getProductModel());
        // The cached record is drawn at once, then the server request redraws the views when fresh
        // values arrive.
        refreshViews();
        requestControllerSettings();
    }

    /**
     * 请求控制主机设置
     */
    private void requestControllerSettings() {
        LLHttpManager.getControllerSettings(this, controllerSerialNo, new HttpCallback<HttpData<ControllerBean>>(this) {
            @Override
            public void onStart(Call call) {
                super.onStart(call);
            }

            @Override
            public void onSucceed(HttpData<ControllerBean> result) {
                // Copies each field onto the existing bean instead of replacing it, so values
                // absent from this list, such as the slave flag and the serial number, stay as
                // loaded from the database; the merged record is then saved and redrawn.
                super.onSucceed(result);
                ControllerBean bean = result.getData();
                controllerBean.setName(bean.getName());
                controllerBean.setCodeNo(bean.getCodeNo());
                controllerBean.setIp(bean.getIp());
                controllerBean.setDeviceMac(bean.getDeviceMac());
                controllerBean.setProductInfoDto(bean.getProductInfoDto());
                controllerBean.setProductInfoSerialNo(bean.getProductInfoSerialNo());
                controllerBean.setIsDisable(bean.getIsDisable());
                controllerBean.setImageUrl(bean.getImageUrl());
                controllerBean.setVersion(bean.getVersion());
                controllerBean.setProductModel(bean.getProductModel());
                controllerBean.setProtocol(bean.getProtocol());
                controllerBean.setBrandProtocols(bean.getBrandProtocols());
                ControllerDbManager.getInstance(getContext()).saveController(controllerBean);
                refreshViews();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
            }
        });
    }

    /**
     * Redraws every row from controllerBean; called both after the database load and after each
     * server refresh.
     */
    private void refreshViews() {
        if (controllerBean == null) {
            return;
        }
        // A slave controller shows the enable/disable control and hides IP and MAC; any other
        // controller hides the control and fills in IP and MAC.
        if (controllerBean.getIsSlave()) {
            stopStartLayout.setVisibility(View.VISIBLE);
            // The argument means "in use", so the stored disable flag is inverted: isDisable false
            // shows the stop-using label.
            updateStopStartButton(!controllerBean.isIsDisable());
            ipAddressBar.setVisibility(View.GONE);
            macBar.setVisibility(View.GONE);
        } else {
            stopStartLayout.setVisibility(View.GONE);
            ipAddressBar.setVisibility(View.VISIBLE);
            macBar.setVisibility(View.VISIBLE);
            ipAddressBar.setRightText(controllerBean.getIp());
            macBar.setRightText(controllerBean.getDeviceMac());
        }
        nameBar.setRightText(controllerBean.getName());
        controllerIdBar.setRightText(controllerBean.getCodeNo());
        // Brand text is set only when both the product info and its manufacturer are present;
        // otherwise the row keeps what it showed before.
        if (controllerBean.getProductInfoDto() != null && controllerBean.getProductInfoDto().getManufactorInfo() != null) {
            brandBar.setRightText(controllerBean.getProductInfoDto().getManufactorInfo().getAbbreviation());
        }
        // Prefixes the version with v, so version 1.0.3 appears as v1.0.3.
        firmwareUpdateBar.setRightText("v" + controllerBean.getVersion());

        // The model row appears only when at least one brand protocol is offered; the protocol
        // dialog is filled from that same list.
        if (controllerBean.getBrandProtocols() != null && controllerBean.getBrandProtocols().size() > 0) {
            modelLayout.setVisibility(View.VISIBLE);
        } else {
            modelLayout.setVisibility(View.GONE);
        }
        if (controllerBean.getProtocol() != null) {
            // Shown as the brand name and protocol name separated by a space.
            modelBar.setRightText(controllerBean.getProtocol().getBrandName() + " " + controllerBean.getProtocol().getProtocolName());
        }
    }

    /**
     * true shows the stop-using label in secondaryColor1, false shows the start-using label in the
     * theme colour.
     */
    private void updateStopStartButton(boolean using) {
        if (using) {
            stopStartButton.setText(R.string.stop_using);
            stopStartButton.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor1));
        } else {
            stopStartButton.setText(R.string.start_using);
            stopStartButton.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                showDeleteConfirm();
                break;
            case R.id.btn_stop_start_using:
                toggleDisable();
                break;
            case R.id.item_smart_controller_name:
                showNameEditDialog(controllerBean.getName());
                break;
            case R.id.item_firmware_update:
                FirmwareUpdateActivity.start(this, controllerSerialNo, 2);
                break;
            case R.id.item_load_device:
                LoadDeviceActivity.start(this, controllerSerialNo, LoadDeviceActivity.TYPE_LOAD_DEVICE);
                break;
            case R.id.item_model:
                showProtocolDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog and its XPopup wrapper are built once; each call then refills the current name,
     * caps input at 16 characters and shows it.
     */
    private void showNameEditDialog(String name) {
        if (editDialog == null) {
            editDialog = new BottomEditDialog(this);
            editDialog.setLabel(getString(R.string.smart_controller_name));
            editDialog.setHint(getString(R.string.please_enter_controller_name));
            editDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The row shows the new name before the server confirms it;
                    // updateControllerName sets it again on success.
                    nameBar.setRightText(editDialog.getText());
                    updateControllerName(editDialog.getText());
                }
            });
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(true)
                    .asCustom(editDialog);
        }

        editDialog.setText(name);
        editDialog.setMaxLength(16);
        editDialog.show();
    }

    private void showStopUsingConfirm() {
        if (confirmDialog == null) {
            confirmDialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
            confirmDialogBuilder.setConfirm(R.string.common_confirm);
            confirmDialog = confirmDialogBuilder.create();
        }
        // The listener is replaced on every call because the same dialog also serves the delete
        // prompt, whose confirm action differs.
        confirmDialogBuilder.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                confirmDialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                confirmDialogBuilder.dismiss();
                toggleDisable();
            }
        });
        confirmDialogBuilder.setMessage(getString(R.string.stop_using_hint));
        confirmDialog.show();
    }

    private void showDeleteConfirm() {
        if (confirmDialog == null) {
            confirmDialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
            confirmDialogBuilder.setConfirm(R.string.common_confirm);
            confirmDialog = confirmDialogBuilder.create();
        }
        // Rebinding here makes confirm delete the controller even if the dialog was last used for
        // the stop-using prompt.
        confirmDialogBuilder.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                confirmDialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                confirmDialogBuilder.dismiss();
                deleteController();
            }
        });
        confirmDialogBuilder.setMessage(getString(R.string.delete_controller_hint));
        confirmDialog.show();
    }

    /**
     * Reloads the protocol list and, when a protocol is already set, preselects its brand and
     * protocol values before showing.
     */
    private void showProtocolDialog() {
        if (protocolDialog == null) {
            protocolDialog = new BottomProtocolSwitchDialog(this);
            protocolDialog.setDialogClickListener(new BottomProtocolSwitchDialog.OnConfirmListener() {
                @Override
                public void onBrandProtocolSelected(int brandValue, int protocolValue) {
                    // Closes the picker, then starts the server switch with the chosen brand and
                    // protocol values.
                    protocolDialog.dismiss();
                    switchProtocol(brandValue, protocolValue);
                }
            });
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(true)
                    .asCustom(protocolDialog);
        }
        protocolDialog.setProtocols(controllerBean.getBrandProtocols());
        if (controllerBean.getProtocol() != null) {
            protocolDialog.selectBrandAndProtocol(controllerBean.getProtocol().getBrandValue(), controllerBean.getProtocol().getProtocolValue());
        }
        protocolDialog.show();
    }

    /**
     * Starts a switch on the server; the reply carries a state and a query code that
     * handleSwitchResult uses to keep polling.
     */
    private void switchProtocol(int brandValue, int protocolValue) {
        LLHttpManager.protocolSwitch(this, controllerSerialNo, brandValue, protocolValue, new HttpCallback<HttpData<ProtocolSwitchResultBean>>(this) {

            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.switching));
            }

            @Override
            public void onSucceed(HttpData<ProtocolSwitchResultBean> result) {
                handleSwitchResult(result.getData());
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                toast(R.string.switch_failed);
                hideWaitDialog();
            }

            // onEnd does nothing, so the wait dialog from onStart stays open after this request;
            // handleSwitchResult or onFail hides it once a final state is reached.
            @Override
            public void onEnd(Call call) {
            }
        });
    }

    /**
     * One poll round, sending the queryCode from the previous result; its reply goes through the
     * same handleSwitchResult, so polling repeats every second until a final state or a failure.
     */
    private void queryProtocolSwitch() {
        LLHttpManager.queryProtocolSwitch(this, queryCode, new HttpCallback<HttpData<ProtocolSwitchResultBean>>(this) {

            // No new wait dialog here, since the one opened by switchProtocol is still showing.
            @Override
            public void onStart(Call call) {
            }

            @Override
            public void onSucceed(HttpData<ProtocolSwitchResultBean> result) {
                handleSwitchResult(result.getData());
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                toast(R.string.switch_failed);
                hideWaitDialog();
            }

            @Override
            public void onEnd(Call call) {
            }
        });
    }

    /**
     * States 0 to 2 schedule another poll one second later, 3 applies the new controller data, and
     * 4 to 6 end with a failure toast; a null result does nothing.
     */
    private void handleSwitchResult(ProtocolSwitchResultBean result) {
        if (result != null) {
            queryCode = result.getQueryCode();
            switch (result.getActionStateType()) {
                case 0:
                case 1:
                case 2:
                    // 1 秒后再次查询切换结果
                    getHandler().postDelayed(queryRunnable, 1000);
                    break;
                case 3:
                    // On success the name from the reply is shown and stored at once, the full
                    // settings are fetched again, and this controller's devices are replaced in
                    // the device database.
                    ProtocolSwitchResultBean.Controller controller = result.getControllerDto();
                    controllerBean.setName(controller.getName());
                    nameBar.setRightText(controllerBean.getName());
                    ControllerDbManager.getInstance(getContext()).renameController(controllerSerialNo, controllerBean.getName());
                    requestControllerSettings();
                    DeviceDbManager.getInstance(getContext()).updateDevicesFromController(controllerSerialNo, controller.getDeviceItems(), new SyncCallback() {
                        @Override
                        public void onDone() {
                            // The events, toast and dialog dismissal run through the activity's
                            // handler, and the wait dialog is hidden only after the device sync
                            // reports done.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new RefreshControllerEvent());
                                    EventBus.getDefault().post(new RefreshDeviceEvent());
                                    toast(R.string.switch_successful);
                                    hideWaitDialog();
                                }
                            });
                        }
                    });
                    break;
                case 4:
                case 5:
                case 6:
                    toast(R.string.switch_failed);
                    hideWaitDialog();
                    break;
            }
        }
    }

    /**
     * Posted with a one second delay by handleSwitchResult while the switch is still pending.
     */
    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            queryProtocolSwitch();
        }
    };

    /**
     * newName is final so the success callback can use it. The row and database are updated and
     * other screens told to refresh only on success; onEnd hides the wait dialog whether the call
     * succeeded or failed.
     */
    private void updateControllerName(final String newName) {
        LLHttpManager.updateControllerName(this, controllerSerialNo, newName, new HttpCallback<HttpData<Void>>(this) {

            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.modifying));
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                nameBar.setRightText(newName);
                ControllerDbManager.getInstance(getContext()).renameController(controllerSerialNo, newName);
                EventBus.getDefault().post(new RefreshControllerEvent());
                toast(R.string.reset_success);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }
        });
    }

    private void toggleDisable() {
        if (controllerBean == null) {
            return;
        }

        // Captured before the request; the server is asked to set the opposite value. Example:
        // isDisabled false sends true, and on success the button gets false as its in-use flag,
        // showing start using.
        final boolean isDisabled = controllerBean.isIsDisable();
        LLHttpManager.controllerIsDisable(this, controllerSerialNo, !isDisabled, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.setting));
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                updateStopStartButton(isDisabled);
                controllerBean.setIsDisable(!isDisabled);
                ControllerDbManager.getInstance(getContext()).updateDisabled(controllerSerialNo, !isDisabled);
                EventBus.getDefault().post(new RefreshControllerEvent());
                // The device database updates this controller's devices; a device refresh event is
                // posted only when it reports a change.
                boolean dirty = DeviceDbManager.getInstance(getContext()).setControllerDisabled(controllerBean.getControllerSerialNo(), !isDisabled);
                if (dirty) {
                    EventBus.getDefault().post(new RefreshDeviceEvent());
                }
                toast(R.string.set_success);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }
        });
    }

    /**
     * After the server confirms, the controller is removed locally, its devices are deleted if a
     * record was loaded, listeners are notified and the screen closes.
     */
    private void deleteController() {
        LLHttpManager.controllerDelete(this, controllerSerialNo, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.deleting));
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                ControllerDbManager.getInstance(getContext()).deleteBySerialNo(controllerSerialNo);
                EventBus.getDefault().post(new RefreshControllerEvent());
                if (controllerBean != null) {
                    boolean dirty = DeviceDbManager.getInstance(getContext()).deleteDevicesByController(controllerBean.getControllerSerialNo());
                    if (dirty) {
                        EventBus.getDefault().post(new RefreshDeviceEvent());
                    }
                }
                toast(R.string.delete_success);
                // finish runs only inside onSucceed, so a failed delete leaves the screen open.
                finish();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }
        });
    }
}
