/*
 * Handles the login SMS request: it closes the wait dialog when the call ends, and on a successful
 * response shows a toast and opens CaptchaActivity 600 ms later.
 */
package com.veltaren.phone.ui.activity;

import com.veltaren.api.entity.SmsBean;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;

import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import okhttp3.Call;

public class SendSmsCallback extends HttpCallback<HttpData<SmsBean>> {

    private final LoginActivity activity;

    public SendSmsCallback(LoginActivity activity, OnHttpListener listener) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void onStart(Call call) {

    }

    @Override
    public void onEnd(Call call) {
        activity.hideWaitDialog();
    }

    @Override
    public void onSucceed(HttpData<SmsBean> data) {
        // A response whose isRequestSucceed is false does nothing here.
        if (data.isRequestSucceed()) {
            activity.toast(R.string.sms_code_send);
            activity.postDelayed(() -> navigateToCaptcha(data), 600);
        }
    }



    /**
     * Reads the account field when it navigates, not when the request was sent, and passes it with
     * the SMS id from the response.
     */
    private void navigateToCaptcha(HttpData data) {
        CaptchaActivity.start(activity, activity.getAccountLayout().getText().toString(),
                "login",
                ((SmsBean) data.getData()).getSmsID());
    }

    @Override
    public void onFail(Exception e) {
        super.onFail(e);
    }
}
