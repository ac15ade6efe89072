/*
 * Shows a device's current and newest firmware versions and lets the user start an upgrade. The
 * intent extras give the serial number and upgrade type, and both are used for the info request in
 * initData and for the upgrade request made when the button is tapped. Each time upgradeInfo is
 * replaced, whether by that first response or by a FirmwareUpgradeInfoEvent, updateVersionUi
 * redraws the whole screen from it. A single rotating animation and a single lazily built dialog
 * are reused across these redraws. The activity subscribes to EventBus in initView and
 * unsubscribes in onDestroy.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaren.api.entity.FirmwareUpgradeBean;
import com.veltaren.api.entity.FirmwareUpgradeInfoBean;
import com.veltaren.api.entity.QueryCodeResultBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.FirmwareUpgradeInfoEvent;

import com.hjq.base.BaseDialog;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.ui.dialog.MessageDialog;
import com.hjq.http.listener.HttpCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class FirmwareUpdateActivity extends AppActivity {

    private View        versionInfoView;    // 当前版本信息布局
    private ImageView   hasUpdateIcon;      // 是否有更新图标
    private ImageView   rotateIcon;         // 升级中旋转图标
    private TextView    upgradingText;      // 升级中文本
    private TextView    currentVersionText; // 当前版本文本
    private TextView    newestVersionText;  // 最新版本文本
    private TextView    updateContentText;  // 更新内容
    private View        updateButton;       // 更新按钮

    private MessageDialog.Builder dialogBuilder;

    private BaseDialog  dialog;         // 更新对话框提示
    private RotateAnimation rotateAnimation;
    private String  serialNo;
    private String      queryCode;
    /**
     * Passed unchanged to both the info request and the upgrade request.
     */
    private int         upgradeType;        // 升级类型

    /**
     * Null until the first info response or event arrives, and every UI update reads from it.
     */
    private FirmwareUpgradeInfoBean upgradeInfo;
    private Handler handler;

    @Logged
    public static void start(Context context, String serialNo, int upgradeType) {
        Intent intent = new Intent(context, FirmwareUpdateActivity.class);
        intent.putExtra("serialNo", serialNo);
        intent.putExtra("upgradeType", upgradeType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_firmware_update;
    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        serialNo = getString("serialNo");
        upgradeType = getInt("upgradeType");
        versionInfoView = findViewById(R.id.version_info);
        hasUpdateIcon = findViewById(R.id.icon_has_update);
        rotateIcon = findViewById(R.id.icon_rotate);
        upgradingText = findViewById(R.id.tv_upgrading);
        currentVersionText = findViewById(R.id.tv_current_version);
        newestVersionText = findViewById(R.id.tv_newest_version);
        updateContentText = findViewById(R.id.tv_update_content);
        updateButton = findViewById(R.id.btn_update);
        setOnClickListener(R.id.btn_update);
    }

    @Override
    public void initData() {
        // The wait dialog is shown in onStart and hidden in onEnd. The screen is drawn only in
        // onSucceed, after the response has been stored in upgradeInfo.
        LLHttpManager.deviceUpgradeInfo(this, upgradeType, serialNo, new HttpCallback<HttpData<FirmwareUpgradeInfoBean>>(this) {

            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.common_loading));
            }

            @Override
            public void onSucceed(HttpData<FirmwareUpgradeInfoBean> result) {
                upgradeInfo = result.getData();
                updateVersionUi();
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

    private void updateVersionUi() {
        versionInfoView.setVisibility(View.VISIBLE);
        currentVersionText.setText(getString(R.string.firmware_current_version_holder, upgradeInfo.getCurrentVersion()));
        // Upgrade states 6 and 8, or an empty upgrade version, are shown as "no update" whatever
        // the current version is.
        if (upgradeInfo.getUpgradeStateType() == 6 || upgradeInfo.getUpgradeStateType() == 8|| TextUtils.isEmpty(upgradeInfo.getUpgradeVersion())) {
            showUpdateState(false);
        }else if (TextUtils.isEmpty(upgradeInfo.getCurrentVersion()) && TextUtils.isEmpty(upgradeInfo.getUpgradeVersion())
        ){
            showUpdateState(false);
        }else {
            if (TextUtils.isEmpty(upgradeInfo.getUpgradeVersion())) { // 最新版本为空
                showUpdateState(false);
            } else {
                // With an upgrade version present but no current version, an update is always
                // offered.
                if (TextUtils.isEmpty(upgradeInfo.getCurrentVersion()) && !TextUtils.isEmpty(upgradeInfo.getUpgradeVersion())) {    // 当前版本是空
                    showUpdateState(true);
                } else {
                    // Both versions are present here, so they are split on literal dots and
                    // compared one segment at a time.
                    String[] currentVersion = upgradeInfo.getCurrentVersion().split("\\.");
                    String[] upgradeVersion = upgradeInfo.getUpgradeVersion().split("\\.");
                    boolean showUpdate = isNewerVersion(currentVersion, upgradeVersion);
                    showUpdateState(showUpdate);
                }
            }
        }
    }

    /**
     * Returns true only when the upgrade version is strictly greater. The shorter array is padded
     * with "0", so "1.2" and "1.2.0" are equal and give false, while "1.2" against "1.2.1"
     * compares 0 with 1 at index 2 and gives true. A segment that is not a decimal integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    private boolean isNewerVersion(String[] currentVersion, String[] upgradeVersion) {
        int maxLength = Math.max(currentVersion.length, upgradeVersion.length);
        String[] currentVersionNew = new String[maxLength];
        String[] upgradeVersionNew = new String[maxLength];
        for (int i = 0; i < maxLength; i++) {
            if (i < currentVersion.length) {
                currentVersionNew[i] = currentVersion[i];
            } else {
                currentVersionNew[i] = "0";
            }
            if (i < upgradeVersion.length) {
                upgradeVersionNew[i] = upgradeVersion[i];
            } else {
                upgradeVersionNew[i] = "0";
            }
        }
        // The first differing segment decides the result, and the numeric comparison makes "1.10"
        // newer than "1.9".
        for (int i = 0; i < maxLength; i++) {
            int cur = Integer.parseInt(currentVersionNew[i]);
            int upg = Integer.parseInt(upgradeVersionNew[i]);
            if (upg < cur) {
                return false;
            } else if (upg > cur) {
                return true;
            }
        }
        // All segments are equal, so there is no update.
        return false;
    }

    /**
     * The show branch chooses the button, spinner or dialog from the upgrade state: 2, 3 and 5
     * mean in progress, 0 means idle, 4 and 7 mean failed, and 6 and 8 mean succeeded. The other
     * branch resets the screen to the up-to-date look.
     */
    private void showUpdateState(Boolean show) {
        if (show) {
            hasUpdateIcon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_remind_renew_1));
            rotateIcon.setVisibility(View.VISIBLE);
            String upgradeVersion = upgradeInfo.getUpgradeVersion();
            if (!TextUtils.isEmpty(upgradeVersion)) {
                newestVersionText.setText(getString(R.string.firmware_newest_version_holder, upgradeVersion));
            } else {
                newestVersionText.setText(null);
            }
            if (upgradeInfo.getUpgradeStateType() == 2 || upgradeInfo.getUpgradeStateType()== 3 || upgradeInfo.getUpgradeStateType()== 5) {  // 升级进行中：状态 2、3、5
                updateButton.setVisibility(View.GONE);
                startRotateAnimation();
            }else if (upgradeInfo.getUpgradeStateType() == 0){  //无升级操作
                updateButton.setVisibility(View.VISIBLE);
                stopRotateAnimation();
            }else if (upgradeInfo.getUpgradeStateType() == 4 || upgradeInfo.getUpgradeStateType()== 7){ //升级失败
                showUpgradeDialog(false);
            }else if (upgradeInfo.getUpgradeStateType()== 6 || upgradeInfo.getUpgradeStateType()== 8){ //升级成功
                showUpgradeDialog(true);
            }
            updateContentText.setVisibility(View.VISIBLE);
            updateContentText.setText(upgradeInfo.getDescription());
        } else {
            hasUpdateIcon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_remind_correct));
            rotateIcon.setVisibility(View.GONE);
            stopRotateAnimation();
            newestVersionText.setText(R.string.no_update);
            updateButton.setVisibility(View.GONE);
            updateContentText.setVisibility(View.GONE);
            // A step of 100 in the no-update branch still shows the success dialog, as the inline
            // comment notes.
            if (upgradeInfo.getStep() == 100){  //如果在进度条100%时刷新界面
                showUpgradeDialog(true);
            }
        }
    }

    /**
     * The builder and dialog are created only once and kept in fields. Later calls set the title,
     * message and icon on that same builder before showing the dialog.
     */
    private void showUpgradeDialog(boolean success){
        if (dialog ==null){
            dialogBuilder = new MessageDialog.Builder(FirmwareUpdateActivity.this);
            dialog = dialogBuilder.setConfirm(getResources().getString(R.string.confirm_text)).create();
        }
        if (success){
            dialogBuilder.setTitle(getString(R.string.upgrade_complete));
            dialogBuilder.setMessage(getString(R.string.upgrade_complete_hint));
            dialogBuilder.setIcon(R.drawable.update_drawable);
        }else{
            dialogBuilder.setTitle(getString(R.string.upgrade_failed));
            dialogBuilder.setMessage(getString(R.string.upgrade_failed_hint));
            dialogBuilder.setIcon(R.attr.icon_remind_renew_3);
        }
        dialog.show();
    }


    /**
     * The animation is built once: it turns from 0 to 359 degrees about the icon's centre, takes
     * 800 ms per turn, repeats forever and runs at a linear speed. The hasStarted check stops
     * repeated calls from restarting it.
     */
    private void startRotateAnimation() {
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            rotateAnimation.setDuration(800);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        if (!rotateAnimation.hasStarted()) {
            rotateIcon.startAnimation(rotateAnimation);
        }
        upgradingText.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the upgrading text's space in the layout. A cancel call is
     * skipped if the animation was never created.
     */
    private void stopRotateAnimation() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        upgradingText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_update) {
            // The button is hidden before the request is sent, which stops repeated taps. It only
            // shows again when a later redraw sees state 0.
            updateButton.setVisibility(View.GONE);
            requestUpgrade();
        }
    }

    private void requestUpgrade() {
        LLHttpManager.deviceUpgrade(this, upgradeType, serialNo, new HttpCallback<HttpData<QueryCodeResultBean<FirmwareUpgradeBean, Object>>>(this) {

            @Override
            public void onStart(Call call) {
                super.onStart(call);
            }

            @Override
            public void onSucceed(HttpData<QueryCodeResultBean<FirmwareUpgradeBean, Object>> result) {
                // The spinner starts only on a successful request, and then the returned query
                // state can still trigger the failure dialog.
                startRotateAnimation();
                showUpgradeResult(result.getData());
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirmwareUpdateEvent(FirmwareUpgradeInfoEvent event){
        upgradeInfo = event.mFirmwareUpgradeInfoBean;
        updateVersionUi();
    }

    /**
     * Null data is ignored. Query states 3, 4 and 5 show the failure dialog, and any other state
     * leaves the spinner running.
     */
    private void showUpgradeResult(QueryCodeResultBean<FirmwareUpgradeBean, Object> data) {
        if (data != null) {
            queryCode = data.getQueryCode();
            int state = data.getQueryStateType();
            if (state == 3 || state== 4 || state== 5) {  // 升级失败
                showUpgradeDialog(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in initView, so no events reach the
        // activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        stopRotateAnimation();
    }
}
