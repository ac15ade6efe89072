/*
 * About screen: shows the app version and offers an update check, the privacy policy and user
 * agreement pages, and a share sheet. An update check asks the server for the latest version and
 * compares it part by part with the fixed current version "1.0.0" in isNewerVersion. It then
 * either toasts that the app is current, or fills and shows a reused upgrade dialog that begins
 * downloading when shown.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.ui.dialog.ActionSheetDialog;
import com.veltaren.phone.ui.dialog.UpgradeDialog;

import com.hjq.base.BaseDialog;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.VersionBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

/**
 *    desc   : 关于界面
 */
public final class AboutAppActivity extends AppActivity {

    private TextView versionText;
    private VersionBean versionInfo;
    private UpgradeDialog.Builder upgradeDialogBuilder;
    private BaseDialog upgradeDialog;
    private ActionSheetDialog shareDialog;

    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutAppActivity.class);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_app;
    }

    @Override
    public void initView() {
        versionText = findViewById(R.id.tv_version);
        // The displayed version and the version compared in onVersionInfoReady are separate
        // literals, so both must change together.
        versionText.setText(getString(R.string.version_holder, "1.0.0"));
        setOnClickListener(R.id.btn_check_update, R.id.btn_privacy_policy, R.id.btn_user_agreement, R.id.btn_share);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_check_update:
                checkUpdate();
                break;
            case R.id.btn_privacy_policy:
                BrowserActivity.start(this, "http://sv-center.example/#/pages/index/html/privacy-policy");
                break;
            case R.id.btn_user_agreement:
                BrowserActivity.start(this, "http://sv-center.example/#/pages/index/html/user-agreement");
                break;
            case R.id.btn_share:
                showShareSheet();
                break;
            default:
                break;
        }
    }

    private void checkUpdate() {
        // The request is bound to an application-wide lifecycle holder rather than to this
        // activity.
        ApplicationLifecycle requestHolder = new ApplicationLifecycle();
        LLHttpManager.checkUpdate(requestHolder, "veltaren.android.production", new HttpCallback<HttpData<VersionBean>>(this) {
            @Override
            public void onSucceed(HttpData<VersionBean> result) {
                super.onSucceed(result);
                versionInfo = result.getData();
                // A response without data does nothing, not even the up-to-date toast.
                if (versionInfo != null) {
                    onVersionInfoReady();
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }

    /**
     * Returns true only when the upgrade version is strictly greater. The shorter array is padded
     * with "0" parts, then the parts are compared left to right as integers and the first
     * difference decides. Example: "1.0.0" against "1.2" becomes 1.0.0 against 1.2.0; at index 1,
     * 2 > 0, so the result is true. Equal versions give false.
     */
    private boolean isNewerVersion(String[] currentVer, String[] upgradeVer) {
        int verLength = Math.max(currentVer.length, upgradeVer.length);
        String[] curVerNew = new String[verLength];
        String[] upVerNew = new String[verLength];
        for (int i = 0; i < verLength; i++) {
            if (i < currentVer.length) {
                curVerNew[i] = currentVer[i];
            } else {
                curVerNew[i] = "0";
            }
            if (i < upgradeVer.length) {
                upVerNew[i] = upgradeVer[i];
            } else {
                upVerNew[i] = "0";
            }
        }
        // When both sides have fewer than three parts, the upgrade is never treated as newer,
        // whatever the values.
        if (verLength < 3) return false;

        for (int i = 0; i < verLength; i++) {
            // A part that is not numeric, such as "1a", is not reported as newer.
            int currentNum;
            int latestNum;
            try {
                currentNum = Integer.parseInt(curVerNew[i]);
                latestNum = Integer.parseInt(upVerNew[i]);
            } catch (NumberFormatException e) {
                return false;
            }
            // An older part ends the comparison with false, e.g. 0.9.9 against 1.0.0, where 0 < 1
            // at index 0.
            if (latestNum < currentNum) {
                return false;
            } else if (latestNum > currentNum) {
                return true;
            }
        }
        return false;
    }

    private void onVersionInfoReady() {
        // An empty or null latest version is ignored without any message.
        if (TextUtils.isEmpty(this.versionInfo.getLatestVersion())) return;
        String[] currentVer = "1.0.0".split("\\.");
        String[] latestVer = this.versionInfo.getLatestVersion().split("\\.");
        if (!isNewerVersion(currentVer, latestVer)) {
            toast(R.string.newest_version_hint);
        } else {
            // The dialog and its builder are created once and reused. Later checks only refresh
            // the version name, the download URL and the update notes.
            if (upgradeDialog == null) {
                upgradeDialogBuilder = new UpgradeDialog.Builder(getContext());
                upgradeDialog = upgradeDialogBuilder.create();
                // The listener is added once, together with the reused dialog.
                upgradeDialog.addOnShowListener(new BaseDialog.OnShowListener() {
                    @Override
                    public void onShow(BaseDialog baseDialog) {
                        // The download starts on every show, including each reuse of the dialog.
                        upgradeDialogBuilder.startDownload();
                    }
                });
            }
            upgradeDialogBuilder.setVersionName(versionInfo.getLatestVersion());
            upgradeDialogBuilder.setDownloadUrl(versionInfo.getPackageUrl());
            upgradeDialogBuilder.setUpdateContent(versionInfo.getUpdateContent());
            upgradeDialog.show();
        }
    }

    private void showShareSheet() {
        // The share sheet is likewise built once and shown again on later clicks.
        if (shareDialog == null) {
            shareDialog = new ActionSheetDialog(this, R.style.ActionSheetDialogStyle);
            shareDialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                }
            });
        }
        shareDialog.show();
    }
}
