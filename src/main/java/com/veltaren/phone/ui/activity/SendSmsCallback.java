package com.veltaren.phone.ui.activity;

import com.veltaren.api.entity.SmsBean;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;

import e.n.d.q.a;
import e.n.d.q.e_2;

import okhttp3.Call;

public class SendSmsCallback extends a<HttpData<SmsBean>> {

    private final LoginActivity activity;

    public SendSmsCallback(LoginActivity activity, e_2 listener) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void Y(Call call) {

    }

    @Override
    public void F0(Call call) {
        // Closes the wait dialog opened before the request, whatever the result.
        activity.hideWaitDialog();
    }

    @Override
    public void z(HttpData<SmsBean> data) {
        // An unsuccessful response only closes the dialog here; nothing further happens.
        if (data.isRequestSucceed()) {
            activity.toast(R.string.sms_code_send);
            // The 600 ms delay leaves time to see the toast. The number is read when navigating,
            // not when the response arrives.
            activity.postDelayed(() -> navigateToCaptcha(data), 600);
        }
    }



    private void navigateToCaptcha(HttpData data) {
        CaptchaActivity.start(activity, activity.getAccountLayout().getText().toString(),
                "login",
                ((SmsBean) data.getData()).getSmsID());
    }

    @Override
    public void u0(Exception e) {
        super.u0(e);
    }
}
