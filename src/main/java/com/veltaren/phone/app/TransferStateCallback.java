/*
 * Receives the transfer details fetched by TransferConfirmListener and acts on the transfer's
 * state. A pending transfer is approved using the serial numbers and greeting from the response;
 * the other listed states only show a toast. It shows and hides the owner's wait dialog around the
 * request.
 */
package com.veltaren.phone.app;

import com.veltaren.api.entity.ApplyTransferBean;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;

import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;

import okhttp3.Call;

/**
 * The owner supplies the app and the activity; the listener given to the superclass is null when
 * created by TransferConfirmListener.
 */
public class TransferStateCallback extends HttpCallback<HttpData<ApplyTransferBean>> {
    final TransferConfirmListener owner;
    public TransferStateCallback(TransferConfirmListener owner,OnHttpListener listener) {
        super(listener);
        this.owner = owner;
    }

    @Override
    public void onStart(Call call) {
        // The activity may be null, in which case no wait dialog is shown.
        if (owner.topActivity != null) {
            owner.topActivity.showWaitDialog();
        }

    }
    @Override
    public void onFail(Exception e) {

    }

    @Override
    public void onEnd(Call call) {
        if (owner.topActivity != null) {
            owner.topActivity.hideWaitDialog();
        }
    }

    @Override
    public void onSucceed(HttpData<ApplyTransferBean> data) {
        // Null data, or a state outside 1 to 4, does nothing.
        ApplyTransferBean transferBean = data.getData();
        if (transferBean != null) {
            // 1 待处理，2 已接收，3 已拒绝，4 已取消
            switch (transferBean.getState()){
                case 1:
                    // Uses the serials and greeting from the response rather than those held by
                    // the owner.
                    owner.app.approveTransfer(owner.topActivity, transferBean.getTransferSerialNo(), true, transferBean.getHouseSerialNo(), transferBean.getCongratulations());
                    break;
                case 2:
                    ToastUtils.show(R.string.transfer_received);
                    break;
                case 3:
                    ToastUtils.show(R.string.transfer_rejected);
                    break;
                case 4:
                    ToastUtils.show(R.string.transfer_canceled);
                    break;
            }
        }



    }

}
