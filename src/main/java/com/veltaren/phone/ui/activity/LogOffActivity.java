/*
 * Handles the first step of closing the account. Ticking the agreement checkbox enables the next
 * button. Pressing next sends a "closeAccount" SMS code to the phone number the application holds.
 * After a successful send it opens the captcha screen with the returned SMS id, and a wait dialog
 * covers the request.
 */
package com.veltaren.phone.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.SmsBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class LogOffActivity extends AppActivity {

    private CheckBox agreeCheckBox;
    private TextView nextButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_log_off;
    }

    @Override
    public void initView() {
        agreeCheckBox = findViewById(R.id.checkbox);
        nextButton = findViewById(R.id.btn_next);
        setOnClickListener(agreeCheckBox, nextButton);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view == agreeCheckBox) {
            // The button simply mirrors the checkbox each time it is clicked; its state before the
            // first click comes from the layout.
            nextButton.setEnabled(agreeCheckBox.isChecked());
        } else if (view == nextButton) {
            sendVerificationSms();
        }
    }

    private void sendVerificationSms() {
        // Closed in the callback's onEnd.
        showWaitDialog();
        Map<String, Object> data = new HashMap<>();
        data.put("mobile", AppApplication.getInstance().getPhone());
        // The same "closeAccount" type is passed on to the captcha screen in openCaptcha.
        data.put("smsType", "closeAccount");
        hideKeyboard(getCurrentFocus());
        LLHttpManager.sendSms(this, data, new HttpCallback<HttpData<SmsBean>>(this) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }

            @Override
            public void onSucceed(HttpData<SmsBean> data) {
                // A delivered response whose request did not succeed shows nothing and does not
                // move on.
                if (data.isRequestSucceed()) {
                    toast(R.string.sms_code_send);
                    // The captcha screen opens 600 ms after the toast.
                    postDelayed(() -> {
                        openCaptcha(data);
                    }, 600);
                }
            }

            private void openCaptcha(HttpData data) {
                // The raw HttpData is cast back to SmsBean so its SMS id can be handed to the
                // captcha screen.
                Captcha2Activity.start(getAppActivity(),
                        AppApplication.getInstance().getPhone(), "closeAccount",
                        ((SmsBean) data.getData()).getSmsID());
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }

}
