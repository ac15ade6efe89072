/*
 * Collects a new phone number, checks it locally, requests an SMS code for it and then opens
 * Captcha1Activity with the returned SMS id. The int extra "type", set by one of the two start
 * overloads, picks the request. Type 1 uses the after-sales SMS call and passes oldPhone,
 * description and accountInfo on to startAppeal. Type 2 sends smsType "changeMobile2" and passes
 * originalSmsId on. While typing, the next button is enabled only at exactly eleven characters;
 * whether the number is valid, and whether it differs from oldPhone, is checked only when the
 * button is clicked.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.http.listener.HttpCallback;
import com.hjq.umeng.UmengClient;
import com.veltaren.api.entity.SmsBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.aop.SingleClick;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.helper.KeyboardHelper;
import com.veltaren.phone.util.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public final class EnterNewPhoneActivity extends AppActivity
    implements KeyboardHelper.OnKeyboardListener, TextView.OnEditorActionListener {

    /**
     * Overload for the type 2 flow: it carries originalSmsId, which initView copies into a field
     * and the type 2 callback forwards to Captcha1Activity.start.
     */
    @Logged
    public static void start(Context context, String oldPhone, String originalSmsId, int type) {
        Intent intent = new Intent(context, EnterNewPhoneActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("oldPhone", oldPhone);
        intent.putExtra("originalSmsId", originalSmsId);
        // A non-Activity context has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Overload for the type 1 flow: description and accountInfo are put on the intent, and the
     * type 1 callback reads them straight from getIntent(). originalSmsId is not set by this
     * overload.
     */
    @Logged
    public static void start(
        Context context, String oldPhone, String description, String accountInfo, int type) {
        Intent intent = new Intent(context, EnterNewPhoneActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("oldPhone", oldPhone);
        intent.putExtra("description", description);
        intent.putExtra("accountInfo", accountInfo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private int type;
    private String originalSmsId;

    private String oldPhone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_enter_new_phone;
    }

    private View nextButton;
    private EditText phoneEdit;
    private TextView phoneErrorHint;

    @Override
    public void initView() {
        // Reads back the extras put by whichever start overload launched this screen; the type
        // decides which request sendVerifyCode makes.
        type = getInt("type");
        originalSmsId = getString("originalSmsId");
        oldPhone = getString("oldPhone");

        nextButton = findViewById(R.id.btn_next);
        phoneEdit = findViewById(R.id.edit_new_phone);
        phoneErrorHint = findViewById(R.id.tv_new_phone_error_hint);
        setOnClickListener(nextButton);

        phoneEdit.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    // Only the length is checked here, so "12345678901" enables the button and ten
                    // characters disable it again; format validity waits for sendVerifyCode.
                    if (length == 11) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                }
            });
    }

    @Override
    public void initData() {
        // Waits 500 ms after data setup, then attaches a KeyboardHelper with this activity as its
        // listener; both listener callbacks below do nothing.
        postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    openKeyboard();
                }
            },
            500);
    }

    private void openKeyboard() {
        KeyboardHelper keyboardHelper = KeyboardHelper.attach(this);
        keyboardHelper.setListener(this);
    }

    @Override
    public void onKeyboardShown(int i) {
        // Do nothing
    }

    @Override
    public void onKeyboardHidden() {
        // Do nothing
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                sendVerifyCode();
                break;
            default:
                break;
        }
    }

    private void sendVerifyCode() {
        String newPhone = phoneEdit.getText().toString();
        // An invalid number marks the field selected and shows the hint, then stops with no
        // request made. A valid number clears the selected state, but the hint text set earlier is
        // left as it is.
        if (!PhoneUtils.isValidPhone(newPhone)) {
            phoneEdit.setSelected(true);
            phoneErrorHint.setText(R.string.phone_error_hint);
            return;
        } else {
            phoneEdit.setSelected(false);
        }

        // Plain string equality with the number this screen was started with, so the same digits
        // with a different format would not match.
        if (newPhone.equals(oldPhone)) {
            toast(R.string.new_phone_equal_old_phone);
            return;
        }

        // The wait dialog opened here is closed in onEnd of either request callback, whether the
        // reply succeeds or fails.
        showWaitDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", newPhone);

        hideKeyboard(getCurrentFocus());
        // Chooses the request from the type extra. Type 1 sends only "mobile"; type 2 adds
        // smsType.
        switch (type) {
            case 1:
                LLHttpManager.aftersalesSendSms(
                    this,
                    params,
                    new HttpCallback<HttpData<SmsBean>>(this) {
                        @Override
                        public void onStart(Call call) {}

                        @Override
                        public void onEnd(Call call) {
                            hideWaitDialog();
                        }

                        @Override
                        public void onSucceed(HttpData<SmsBean> data) {
                            // If the reply reports failure, there is no toast and no navigation;
                            // the user stays here with the dialog already closed by onEnd.
                            if (data.isRequestSucceed()) {
                                toast(R.string.sms_code_send);
                                // Moves to the captcha screen 600 ms after the "code sent" toast.
                                postDelayed(() -> navigateToCaptcha(data), 600);
                            }
                        }

                        private void navigateToCaptcha(HttpData data) {
                            // These values come from the intent extras, not the fields, and this
                            // local oldPhone shadows the field of the same name. description and
                            // accountInfo are only put there by the second start overload.
                            String oldPhone = getIntent().getStringExtra("oldPhone");
                            String description = getIntent().getStringExtra("description");
                            String accountInfo = getIntent().getStringExtra("accountInfo");
                            // The new number is read from the edit text again at navigation time,
                            // 600 ms after the click, and the flow value 1 is passed.
                            Captcha1Activity.startAppeal(
                                EnterNewPhoneActivity.this,
                                getPhoneEdit(EnterNewPhoneActivity.this).getText().toString(),
                                oldPhone,
                                description,
                                accountInfo,
                                ((SmsBean) (data.getData())).getSmsID(),
                                1);
                        }

                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                        }
                    });
                break;
            case 2:
                // Type 2 adds an SMS type to the same "mobile" map before calling the general
                // sendSms endpoint.
                params.put("smsType", "changeMobile2");
                LLHttpManager.sendSms(
                    this,
                    params,
                    new HttpCallback<HttpData<SmsBean>>(this) {
                        @Override
                        public void onStart(Call call) {}

                        @Override
                        public void onEnd(Call call) {
                            hideWaitDialog();
                        }

                        @Override
                        public void onSucceed(HttpData<SmsBean> data) {
                            if (data.isRequestSucceed()) {
                                toast(R.string.sms_code_send);
                                postDelayed(() -> navigateToCaptcha(data), 600);
                            }
                        }

                        private void navigateToCaptcha(HttpData data) {
                            // Forwards the new number, the SMS id this screen was started with,
                            // and the SMS id just returned, with flow value 3.
                            Captcha1Activity.start(
                                EnterNewPhoneActivity.this,
                                getPhoneEdit(EnterNewPhoneActivity.this).getText().toString(),
                                getOriginalSmsId(EnterNewPhoneActivity.this),
                                ((SmsBean) (data.getData())).getSmsID(),
                                3);
                        }

                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                        }
                    });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed to UmengClient as well, after the base class handles them.
        UmengClient.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Static accessors that let the anonymous callbacks and other classes reach the private fields
     * through an activity instance.
     */
    public static EditText getPhoneEdit(EnterNewPhoneActivity activity) {
        return activity.phoneEdit;
    }

    public static String getOriginalSmsId(EnterNewPhoneActivity activity) {
        return activity.originalSmsId;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The action is consumed only when it is IME_ACTION_DONE and the phone field is enabled;
        // anything else is left to the default handling.
        return actionId == EditorInfo.IME_ACTION_DONE && phoneEdit.isEnabled();
    }

    public static View getNextButton(EnterNewPhoneActivity activity) {
        return activity.nextButton;
    }
}
