/*
 * Shows the account and app settings screen. Each onResume fetches all settings from the server,
 * stores them application-wide and binds them to the rows and switches, while the cache size is
 * measured once on a background thread. Tapping a switch reverts it at once, and only the server's
 * success response moves it to the new state. The smart-mode and touch-feedback rows open
 * sub-screens for a result, and the returned values are written into the same shared settings
 * object and shown again. Logout and cache clearing share one lazily created confirm dialog whose
 * message, button and listener are replaced on each use.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.SettingBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;

import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.ui.dialog.ConfirmDialog.ConfirmDialogBuilder;
import com.veltaren.phone.ui.dialog.ConfirmDialog.ConfirmDialogListener;
import com.veltaren.phone.util.CacheUtils;
import app.scene.support.DeviceIdUtils;
import com.veltaren.phone.util.PhoneUtils;

import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.umeng.UmengClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import okhttp3.Call;

/**
 * 设置
 */
public final class SettingActivity extends AppActivity {

    /**
     * Request codes that onActivityResult uses to tell the smart-mode result from the
     * touch-feedback result.
     */
    private static final int REQUEST_SMART_MODE = 1;
    private static final int REQUEST_TOUCH_FEEDBACK = 2;

    private SettingBar accountItem;
    private SettingBar smartModeItem;
    private SwitchButton agingAdaptationSwitch;
    private SettingBar touchFeedbackItem;
    private SettingBar clearCacheItem;
    private SwitchButton wifiAutoUpdateSwitch;
    private SettingBar spareSettingBar;

    /**
     * Shared by showLogoutDialog and showClearCacheDialog: it is created on the first use of
     * either and reconfigured each time after that. The builder is kept so the message, confirm
     * text and listener can be changed.
     */
    private BaseDialog dialog;
    private ConfirmDialogBuilder dialogBuilder;

    /**
     * Null until the first successful getAllSetting response. It is the same object stored in
     * AppApplication.settings, so changes made through onActivityResult are seen app-wide. Click
     * handlers that read it check for null first.
     */
    private SettingBean setting;

    @Logged
    public static void start(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not an Activity, such as the application or a service; Android rejects that start
        // without it.
        Intent intent = new Intent(context, SettingActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    public void initView() {
        accountItem = findViewById(R.id.item_account);
        smartModeItem = findViewById(R.id.item_smart_mode);
        agingAdaptationSwitch = findViewById(R.id.btn_aging_adaptation_switch);
        touchFeedbackItem = findViewById(R.id.item_touch_feedback);
        clearCacheItem = findViewById(R.id.item_clear_cache);
        wifiAutoUpdateSwitch = findViewById(R.id.btn_wifi_auto_update_switch);

        setOnClickListener(R.id.item_transfer_animation_setting,
                R.id.item_account, R.id.item_pager_custom, R.id.item_smart_mode,
                R.id.btn_aging_adaptation_switch, R.id.item_touch_feedback, R.id.item_message_setting, R.id.item_clear_cache, R.id.btn_wifi_auto_update_switch, R.id.btn_logout);

        // The cache size is measured only here, not on each resume; clearing the cache later sets
        // the row text directly.
        loadClearCacheSize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume reloads the whole setting set from the server each time the
        // screen returns to the foreground.
        loadSettings();
    }

    private void loadSettings() {
        LLHttpManager.getAllSetting(this, new HttpCallback<HttpData<SettingBean>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.common_loading));
            }

            @Override
            public void onSucceed(HttpData<SettingBean> result) {
                // The fetched object is stored application-wide, and setting keeps a reference to
                // that same object.
                AppApplication.getInstance().settings = result.getData();
                setting = AppApplication.getInstance().settings;
                bindSettingViews();
            }

            @Override
            public void onFail(Exception e) {
                // Failure is left to the base callback, and setting keeps its previous value (null
                // on the first load). Until a load succeeds, the smart-mode and touch-feedback
                // rows ignore clicks.
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                // Closes the wait dialog opened in onStart.
                hideWaitDialog();
            }
        });
        // Fills the account row from the locally stored phone without waiting for the response; on
        // success, bindSettingViews overwrites it with the fetched phone.
        accountItem.setRightText(PhoneUtils.formatPhone(AppApplication.getInstance().getPhone()));
    }

    @Override
    public void initData() {

    }

    /**
     * Requires setting and its nested setting object to be non-null; it is called from the
     * successful load.
     */
    private void bindSettingViews() {
        accountItem.setRightText(PhoneUtils.formatPhone(setting.getPhone()));
        updateSmartModeText();
        agingAdaptationSwitch.setChecked(setting.getSetting().isAgingAdaptation());
        updateTouchFeedbackText();
        wifiAutoUpdateSwitch.setChecked(setting.getSetting().isDownloadInWifi());
    }

    private void updateSmartModeText() {
        // Mode 1 shows the normal-mode text and mode 2 the local-mode text; any other value leaves
        // the row's previous text in place.
        switch (setting.getSetting().getIntelligentControlMode().getControlMode()) {
            case 1:
                smartModeItem.setRightText(R.string.normal_mode);
                break;
            case 2:
                smartModeItem.setRightText(R.string.local_mode);
                break;
            default:
                break;
        }
    }

    /**
     * Following the system overrides the other two flags. Otherwise vibrate and sound effect are
     * joined with a slash: shock and voice both true gives the vibrate text, a slash, then the
     * sound-effect text. Shock false with voice true gives only the sound-effect text, and both
     * false leaves the row empty.
     */
    private void updateTouchFeedbackText() {
        String touchFeedback = "";
        if (setting.getSetting().getTouchFeedback().isFollowSystem()) {
            touchFeedback = getString(R.string.follow_system);
        } else {
            if (setting.getSetting().getTouchFeedback().isShock()) {
                touchFeedback = getString(R.string.vibrate);
            }
            if (setting.getSetting().getTouchFeedback().isVoice()) {
                String soundEffect = getString(R.string.sound_effect);
                touchFeedback = touchFeedback.isEmpty() ? soundEffect : touchFeedback + "/" + soundEffect;
            }
        }
        touchFeedbackItem.setRightText(touchFeedback);
    }

    private void loadClearCacheSize() {
        // The cache is measured on an IO thread, and the result is delivered on the Android main
        // thread, where the row's text can be changed.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return CacheUtils.getCacheSize(SettingActivity.this);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        clearCacheItem.setRightText(s);
                    }
                });
    }

    private void showLogoutDialog() {
        // The dialog is created once and then reused; the listener set below replaces whichever
        // listener the clear-cache flow left on the builder.
        if (dialog == null) {
            dialogBuilder = new ConfirmDialogBuilder(getContext());
            dialog = dialogBuilder.create();
        }
        dialogBuilder.setMessage(getString(R.string.logout_hint));
        dialogBuilder.setConfirm(R.string.logout);
        dialogBuilder.setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                dialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                dialogBuilder.dismiss();
                // The logout request carries the device's Android ID and the application's push
                // device id.
                String androidId = DeviceIdUtils.getAndroidId(AppApplication.getInstance());
                LLHttpManager.logout(SettingActivity.this, androidId, AppApplication.getInstance().pushDeviceId, new HttpCallback<HttpData<Void>>(null) {
                    @Override
                    public void onStart(Call call) {
                        showWaitDialog(getString(R.string.exiting));
                    }

                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        // Only a successful server logout leaves the account; on failure the user
                        // stays on this screen and sees a toast.
                        AppApplication.getInstance().logoutToLogin();
                    }

                    @Override
                    public void onFail(Exception e) {
                        toast(R.string.exit_failed);
                    }

                    @Override
                    public void onEnd(Call call) {
                        hideWaitDialog();
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.item_transfer_animation_setting:
                intent = new Intent(this, TransferAnimationActivity.class);
                startActivity(intent);
                break;
            case R.id.item_account:
                startActivity(AccountManagerActivity.class);
                break;
            case R.id.item_pager_custom:
                intent = new Intent(this, PagerCustomActivity.class);
                startActivity(intent);
                break;
            case R.id.item_smart_mode:
                // The sub-screen needs the current mode, so this click does nothing until settings
                // have loaded.
                if (setting == null) {
                    break;
                }
                intent = new Intent(this, SmartModeActivity.class);
                // SmartModeActivity reads this extra under the same key and returns the chosen
                // mode under it.
                intent.putExtra("controlMode", setting.getSetting().getIntelligentControlMode().getControlMode());
                startActivityForResult(intent, REQUEST_SMART_MODE);
                break;
            case R.id.btn_aging_adaptation_switch:
                // The switch is put back until the server accepts the new state
                boolean isAgingAdaptation = agingAdaptationSwitch.isChecked();
                agingAdaptationSwitch.setChecked(!isAgingAdaptation);
                setAgingAdaptation(isAgingAdaptation);
                break;
            case R.id.item_touch_feedback:
                if (setting == null) {
                    break;
                }
                intent = new Intent(this, TouchFeedbackActivity.class);
                // The three flags are passed separately, and onActivityResult reads them back
                // under the same keys.
                intent.putExtra("isFollowSystem", setting.getSetting().getTouchFeedback().isFollowSystem());
                intent.putExtra("isShock", setting.getSetting().getTouchFeedback().isShock());
                intent.putExtra("isVoice", setting.getSetting().getTouchFeedback().isVoice());
                startActivityForResult(intent, REQUEST_TOUCH_FEEDBACK);
                break;
            case R.id.item_message_setting:
                intent = new Intent(this, MessageSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.item_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.btn_wifi_auto_update_switch:
                // isWifiAutoUpdate is the state the tap asks for; the switch shows the old state
                // until setWifiAutoUpdate's success response sets it.
                boolean isWifiAutoUpdate = wifiAutoUpdateSwitch.isChecked();
                wifiAutoUpdateSwitch.setChecked(!isWifiAutoUpdate);
                setWifiAutoUpdate(isWifiAutoUpdate);
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    private void setWifiAutoUpdate(boolean isWifiAutoUpdate) {
        LLHttpManager.setDownloadWifi(this, isWifiAutoUpdate, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.setting));
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                toast(R.string.set_success);
                // This is the only place where the switch takes the requested value; on failure it
                // keeps the state restored in onClick.
                wifiAutoUpdateSwitch.setChecked(isWifiAutoUpdate);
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

    private void setAgingAdaptation(boolean isAgingAdaptation) {
        LLHttpManager.setAgingAdaptation(this, isAgingAdaptation, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.setting));
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                toast(R.string.set_success);
                // As with the Wi-Fi switch, the aging switch reaches its new state only after the
                // server confirms it.
                agingAdaptationSwitch.setChecked(isAgingAdaptation);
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

    private void showClearCacheDialog() {
        // This is the same shared dialog as the logout flow; the message, confirm label and
        // listener are reset here for cache clearing.
        if (dialog == null) {
            dialogBuilder = new ConfirmDialogBuilder(getContext());
            dialog = dialogBuilder.create();
        }
        dialogBuilder.setMessage(getString(R.string.clear_cache_hint));
        dialogBuilder.setConfirm(R.string.common_confirm);
        dialogBuilder.setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                dialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                dialogBuilder.dismiss();
                // Clearing runs on an IO thread, and the toast and row update happen back on the
                // main thread.
                Observable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        CacheUtils.clearCache(SettingActivity.this);
                        return true;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                toast(R.string.clear_success);
                                // The size is not measured again after clearing; the row is set to
                                // a fixed zero value.
                                clearCacheItem.setRightText("0KB");
                            }
                        });
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to UmengClient.onActivityResult before the RESULT_OK check, so it also sees cancelled
        // results.
        UmengClient.onActivityResult(this, requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SMART_MODE:
                // Missing extras fall back to 0 here and to false below. A mode of 0 leaves the
                // smart-mode text unchanged in updateSmartModeText.
                int controlMode = data.getIntExtra("controlMode", 0);
                // Writes into the shared settings object, so the row updates at once; Android
                // calls onResume right after this method, and that reloads everything from the
                // server.
                setting.getSetting().getIntelligentControlMode().setControlMode(controlMode);
                updateSmartModeText();
                break;
            case REQUEST_TOUCH_FEEDBACK:
                boolean isFollowSystem = data.getBooleanExtra("isFollowSystem", false);
                boolean isShock = data.getBooleanExtra("isShock", false);
                boolean isVoice = data.getBooleanExtra("isVoice", false);
                setting.getSetting().getTouchFeedback().setFollowSystem(isFollowSystem);
                setting.getSetting().getTouchFeedback().setShock(isShock);
                setting.getSetting().getTouchFeedback().setVoice(isVoice);
                updateTouchFeedbackText();
                break;
            default:
                break;
        }
    }
}
