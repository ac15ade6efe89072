/*
 * Asks for an account's phone number, requests an SMS code of type "modifyPassword" for it, and
 * moves to Captcha3Activity with the returned SMS id. The watcher checks the number as soon as
 * eleven characters are typed: a valid number enables the send button and hides the keyboard, and
 * an invalid one marks the field and shows the error hint. The send button also tracks the request
 * state. It is disabled while the request runs and enabled again after a failed call, a reply
 * reporting failure, or navigation. The other clickable view opens PhoneAppealActivity instead.
 */
package com.veltaren.phone.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.SmsBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.util.PhoneUtils;
import com.veltaren.phone.widget.EditTextLayout;

import com.hjq.base.action.KeyboardAction;

import java.util.HashMap;
import java.util.Map;

public class EnterPhoneActivity extends AppActivity {
    private TextView nameView;
    private EditTextLayout phoneLayout;
    private TextView phoneErrorHint;
    private TextView phoneCannotUse;
    private TextView sendButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_enter_phone;
    }

    @Override
    public void initView() {
        nameView = findViewById(R.id.name);
        phoneLayout = findViewById(R.id.phone);
        phoneErrorHint = findViewById(R.id.phone_error_hint);
        phoneCannotUse = findViewById(R.id.phone_cannot_use);
        sendButton = findViewById(R.id.btn);

        setOnClickListener(phoneCannotUse, sendButton);

        phoneLayout
                .getEditText()
                .addTextChangedListener(
                        new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                // Do nothing.
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Do nothing.
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                int length = s.length();
                                // For example, eleven digits that fail isValidPhone show the error
                                // and keep the button off, and deleting one digit clears both the
                                // error and the selected state.
                                if (length == 11) {
                                    if (PhoneUtils.isValidPhone(s.toString())) {
                                        sendButton.setEnabled(true);
                                        hideKeyboard(phoneLayout);
                                    } else {
                                        phoneLayout.setSelected(true);
                                        sendButton.setEnabled(false);
                                        phoneErrorHint.setText(R.string.phone_error_hint);
                                    }
                                } else {
                                    sendButton.setEnabled(false);
                                    phoneLayout.setSelected(false);
                                    phoneErrorHint.setText("");
                                }
                            }
                        });
    }

    @Override
    public void initData() {}

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click, before the clicked view is checked.
        hideKeyboard(view);
        if (view == phoneCannotUse) {
            PhoneAppealActivity.start(this);
        } else if (view == sendButton) {
            Map<String, Object> params = new HashMap<>();
            // The number sent is the field text at click time, already checked by the watcher
            // because the button is enabled only for a valid eleven-character number.
            params.put("mobile", phoneLayout.getText().toString());
            params.put("smsType", "modifyPassword");
            // There is no wait dialog here; the button is disabled while the request is in
            // flight and enabled again once it finishes.
            sendButton.setEnabled(false);
            LLHttpManager.sendSms(
                    this,
                    params,
                    new HttpCallback<HttpData<SmsBean>>(this) {
                        @Override
                        public void onSucceed(HttpData<SmsBean> data) {
                            if (data.isRequestSucceed()) {
                                toast(R.string.sms_code_send);
                                postDelayed(() -> navigateToCaptcha(data), 600);
                            } else {
                                // A reply reporting failure gives the button back so the user can
                                // retry.
                                sendButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                            // A failed call also re-enables the button, after the base callback's
                            // own failure handling.
                            sendButton.setEnabled(true);
                        }

                        private void navigateToCaptcha(HttpData data) {
                            // The number is stored on the application first. Captcha3Activity then
                            // gets getPhone(), not the raw field text.
                            AppApplication.getInstance().setPhone(phoneLayout.getText().toString());
                            Captcha3Activity.start(
                                    getAppActivity(),
                                    AppApplication.getInstance().getPhone(),
                                    "modifyPassword",
                                    ((SmsBean) (data.getData())).getSmsID());
                            // Re-enabled after Captcha3Activity is started, so the button works
                            // again if the user comes back to this screen.
                            sendButton.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Static accessors expose the private views through an activity instance.
     */
    public static TextView getSendButton(EnterPhoneActivity activity) {
        return activity.sendButton;
    }

    public static EditTextLayout getPhoneLayout(EnterPhoneActivity activity) {
        return activity.phoneLayout;
    }

    public static TextView getPhoneErrorHint(EnterPhoneActivity activity) {
        return activity.phoneErrorHint;
    }
}
