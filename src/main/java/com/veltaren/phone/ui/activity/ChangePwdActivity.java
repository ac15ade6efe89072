/*
 * Sets a new password in one of two flows, chosen by how the screen was started. startFromReset
 * carries the old password, and the change goes through updatePassword. startFromForgetPwd carries
 * a phone number and an SMS id, and the change goes through resetPassword. Both flows first
 * require the two entries to match and to pass PasswordValidator. Both return to LoginActivity
 * with empty arguments when the server accepts the change.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.EditTextLayout;

import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.util.PasswordValidator;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.phone.util.ClickTracker;

public class ChangePwdActivity extends AppActivity implements TextWatcher {


    /**
     * Only oldPwd is put in the intent, so the startFromForgetPwd flag reads as false later and
     * the click goes to updatePassword.
     */
    @Logged
    public static void startFromReset(Context context, String oldPwd) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. From
        // an Activity, the new screen joins that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("oldPwd", oldPwd);
        context.startActivity(intent);
    }

    @Logged
    public static void startFromForgetPwd(Context context, String smsId, String phone) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // This flag is what onClick checks to choose resetPassword. It is absent when the screen
        // was started through startFromReset.
        intent.putExtra("startFromForgetPwd", true);
        intent.putExtra("smsId", smsId);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }


    private EditTextLayout newPwdLayout, confirmPwdLayout;
    private String oldPwd;
    private TextView completeButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    public void initView() {
        newPwdLayout = findViewById(R.id.edit_text1);
        confirmPwdLayout = findViewById(R.id.edit_text2);
        completeButton = findViewById(R.id.complete);
        // Both fields share this activity as their watcher, so a change in either one re-checks
        // the button.
        setOnClickListener(completeButton);
        newPwdLayout.getEditText().addTextChangedListener(this);
        confirmPwdLayout.getEditText().addTextChangedListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        ClickTracker.trackClick(this, view);
        if (view == completeButton) {
            // The match check runs before the strength check. Either failure shows its own message
            // and returns before any request is made.
            if (!newPwdLayout.getText().toString().equals(confirmPwdLayout.getText().toString())) {
                toast(R.string.two_msg_not_equal);
                return;
            }
            if (!PasswordValidator.isValid(newPwdLayout.getText().toString())) {
                toast(R.string.pwd_error_hint);
                return;
            }
            if (getBoolean("startFromForgetPwd", false)) {
                resetPassword();
            } else {
                updatePassword();
            }
        }
    }


    private void updatePassword() {
        // Sends the oldPwd extra together with both new entries. It only runs when the
        // forget-password flag is absent.
        LLHttpManager.updatePwd(getAppActivity(), getString("oldPwd"), newPwdLayout.getText().toString(), confirmPwdLayout.getText().toString(),
                new HttpCallback<HttpData<Void>>(getAppActivity()) {
                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        super.onSucceed(result);
                        LoginActivity.start(getAppActivity(), "", "");
                    }
                });
    }

    private void resetPassword() {
        // Uses the phone and smsId extras from the forget-password entry instead of an old
        // password.
        LLHttpManager.resetPwd(getAppActivity(), getString("phone"), getString("smsId"), newPwdLayout.getText().toString(),
                confirmPwdLayout.getText().toString(), new HttpCallback<HttpData<Void>>(getAppActivity()) {
                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        super.onSucceed(result);
                        LoginActivity.start(getAppActivity(), "", "");
                    }
                });
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The button is enabled only while both fields are non-empty. Clearing either field
        // disables it again.
        if (TextUtils.isEmpty(newPwdLayout.getText()) || TextUtils.isEmpty(confirmPwdLayout.getText())) {
            completeButton.setEnabled(false);
        } else {
            completeButton.setEnabled(true);
        }
    }
}
