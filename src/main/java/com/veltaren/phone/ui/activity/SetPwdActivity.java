/*
 * Sets a first password for the logged-in account. The screen returns RESULT_OK once it is set.
 * Completing the form checks that the two entries match and that PasswordValidator accepts the
 * password, and only then sends the request. On success it marks the cached login as having a
 * password before it finishes.
 */
package com.veltaren.phone.ui.activity;

import android.view.View;

import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.LoginBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.util.PasswordValidator;
import com.veltaren.phone.widget.EditTextLayout;

/**
 * 设置密码: a first password for an account that has none; returns RESULT_OK once it is set.
 */
public final class SetPwdActivity extends AppActivity {

    /**
     * The first field holds the new password and the second holds the confirmation; both are sent
     * to the server.
     */
    private EditTextLayout pwdLayout, confirmPwdLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_pwd;
    }

    @Override
    public void initView() {
        setTitle(R.string.set_password);
        pwdLayout = findViewById(R.id.edit_text1);
        confirmPwdLayout = findViewById(R.id.edit_text2);
        setOnClickListener(R.id.complete);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        String pwd = pwdLayout.getText().toString();
        String confirmPwd = confirmPwdLayout.getText().toString();
        // Matching is checked first, so two different entries are reported as a mismatch even if
        // one of them is also too weak.
        if (!pwd.equals(confirmPwd)) {
            toast(R.string.two_msg_not_equal);
            return;
        }
        // Since both entries are equal at this point, validating one of them covers both.
        if (!PasswordValidator.isValid(pwd)) {
            toast(R.string.pwd_error_hint);
            return;
        }
        LLHttpManager.setPwd(this, pwd, confirmPwd, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                // The saved login now says the account has a password, which the caller reads back
                LoginBean loginBean = AppApplication.getInstance().getLoginBean();
                loginBean.getUserInfo().setHasPassword(true);
                // The changed login is stored back through setLoginBean, rather than only being
                // changed in memory.
                AppApplication.getInstance().setLoginBean(loginBean);
                setResult(RESULT_OK);
                // Finishes only on success, so after a failed request the user stays on the form
                // and can try again.
                finish();
            }
        });
    }
}
