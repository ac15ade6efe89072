/*
 * Handles the accept button of the house-transfer dialog built by
 * AppApplication.showTransferDialog. When no greeting text came with the dialog, it first asks the
 * server for the transfer's details and leaves the decision to TransferStateCallback. Otherwise it
 * approves at once through AppApplication.approveTransfer.
 */
package com.veltaren.phone.app;

import android.text.TextUtils;

import com.veltaren.api.http.LLHttpManager;

import com.veltaren.phone.ui.dialog.ThreeButtonDialog;

import com.hjq.base.BaseDialog;
import com.hjq.http.lifecycle.ApplicationLifecycle;

public class TransferConfirmListener implements ThreeButtonDialog.OnListener {

    /**
     * Fields are package-visible so TransferStateCallback can reach the app and the activity.
     */
    final AppApplication app;
    final String congratulations;
    final String transferSerialNo;
    final AppActivity topActivity;
    final String houseSerialNo;

    public TransferConfirmListener(AppApplication app, String congratulations, String transferSerialNo, AppActivity topActivity, String houseSerialNo) {
        this.app = app;
        this.congratulations = congratulations;
        this.transferSerialNo = transferSerialNo;
        this.topActivity = topActivity;
        this.houseSerialNo = houseSerialNo;
    }

    @Override
    public void onConfirm(BaseDialog dialog) {
        // 没有祝贺语时先查询转让详情
        if (TextUtils.isEmpty(TransferConfirmListener.this.congratulations)) {
            // The details arrive in TransferStateCallback, which approves only while the transfer
            // is still pending.
            LLHttpManager.getTransferDetail(new ApplicationLifecycle(), TransferConfirmListener.this.transferSerialNo,new TransferStateCallback(this, null));
        } else {
            app.approveTransfer(topActivity, TransferConfirmListener.this.transferSerialNo, true, TransferConfirmListener.this.houseSerialNo, TransferConfirmListener.this.congratulations);
        }
    }

    /**
     * Cancelling leaves the transfer untouched.
     */
    @Override
    public void onCancel(BaseDialog dialog) {

    }


}
