/*
 * Shows a screen for sharing a device, with rows for the device name, the time limit and the share
 * scope. Tapping the device-name row opens SelectDeviceActivity in share mode. The time-limit and
 * scope rows each open a bottom dialog that is built on first use and reused after that. Each
 * choice is written into that row's right text and then the dialog is dismissed. The title bar's
 * right button opens the share-record screen.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.hjq.widget.layout.SettingBar;
import com.lxj.xpopup.XPopup;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.bean.TimeLimitBean;
import com.veltaren.phone.ui.dialog.BottomShareScopeDialog;
import com.veltaren.phone.ui.dialog.BottomTimeLimitDialog;

import com.veltaren.phone.aop.Logged;

/**
 *
 *    desc   : 分享设备界面
 */
public final class DeviceShareActivity extends AppActivity {

    private SettingBar deviceNameBar;
    private SettingBar timeLimitBar;
    private SettingBar shareScopeBar;
    /**
     * Built the first time a row is tapped and kept, so later taps show the same instance.
     */
    private BottomTimeLimitDialog timeLimitDialog;
    private BottomShareScopeDialog shareScopeDialog;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only when the context is not an Activity, because startActivity
     * needs it there.
     */
    public static final void launch(Context context) {
        Intent intent = new Intent(context, DeviceShareActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Logged
    public static void start(Context context) {
        launch(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_share;
    }

    @Override
    public void initView() {
        deviceNameBar = findViewById(R.id.item_device_name);
        timeLimitBar = findViewById(R.id.item_share_time_limit);
        shareScopeBar = findViewById(R.id.item_share_scope);
        // The moments row is hidden as soon as the view is set up.
        findViewById(R.id.item_moments).setVisibility(View.GONE);

        setOnClickListener(R.id.item_device_name,
                R.id.item_share_time_limit, R.id.item_share_scope,
                R.id.item_wechat, R.id.item_copy_link);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRightClick(View view) {
        DeviceShareRecordActivity.start(this);
    }

    @Override
    public void onClick(View view) {
        // Ids with no case here fall to the default branch and do nothing.
        switch (view.getId()) {
            case R.id.item_device_name: {
                Intent intent = new Intent(this, SelectDeviceActivity.class);
                // Passes TYPE_SHARE under "type" for SelectDeviceActivity to read.
                intent.putExtra("type", SelectDeviceActivity.TYPE_SHARE);
                startActivity(intent);
                break;
            }
            case R.id.item_share_scope:
                showShareScopeDialog();
                break;
            case R.id.item_share_time_limit:
                showTimeLimitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The first call creates the dialog, sets its listener and registers it through XPopup with
     * back-press dismiss and drag enabled. Every later call only shows it.
     */
    private void showTimeLimitDialog() {
        if (timeLimitDialog == null) {
            timeLimitDialog = new BottomTimeLimitDialog(this);
            timeLimitDialog.setDialogClickListener(new BottomTimeLimitDialog.OnTimeLimitSelectedListener() {
                @Override
                public void onSelected(TimeLimitBean timeLimitBean) {
                    // Shows the label of the chosen TimeLimitBean, then dismisses the dialog.
                    timeLimitBar.setRightText(timeLimitBean.getLabel());
                    timeLimitDialog.dismiss();
                }
            });
            new XPopup.Builder(this).dismissOnBackPressed(true).enableDrag(true)
                    .asCustom(timeLimitDialog);
        }
        timeLimitDialog.show();
    }

    private void showShareScopeDialog() {
        if (shareScopeDialog == null) {
            shareScopeDialog = new BottomShareScopeDialog(this);
            shareScopeDialog.setDialogClickListener(new BottomShareScopeDialog.ShareScopeListener() {
                @Override
                public void onScopeSelected(int type, String phone) {
                    // Type 1 shows "公开" (public), and type 2 shows "指定 " followed by the phone
                    // number. Any other type leaves the text as it was, but the dialog is still
                    // dismissed.
                    switch (type) {
                        case 1:
                            shareScopeBar.setRightText("公开");
                            break;
                        case 2:
                            shareScopeBar.setRightText("指定 " + phone);
                            break;
                    }
                    shareScopeDialog.dismiss();
                }
            });
            new XPopup.Builder(this).dismissOnBackPressed(true).enableDrag(true)
                    .asCustom(shareScopeDialog);
        }
        shareScopeDialog.show();
    }

}
