/*
 * Account settings screen with four rows: switch account, change phone number, log off, and set or
 * change password. Changing the phone first requests an SMS code for the current number; after a
 * successful send it opens the captcha screen with the returned SMS id. Log-off is refused while
 * the user still owns a house. The password row's label and target follow the hasPassword flag of
 * the stored login user.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.Nullable;

import app.db.manager.HouseDBManager;

import com.hjq.base.BaseActivity;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.SmsBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.hjq.http.listener.HttpCallback;

import com.hjq.base.action.KeyboardAction;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AccountManagerActivity extends AppActivity {

    private SettingBar accountChangeBar;
    private SettingBar changePhoneBar;
    private SettingBar logoffBar;
    private SettingBar setPasswordBar;


    @Override
    public int getLayoutId() {
        return R.layout.activity_account_manager;
    }

    @Override
    public void initView() {
        accountChangeBar = findViewById(R.id.account_change);
        changePhoneBar = findViewById(R.id.change_phone);
        logoffBar = findViewById(R.id.logoff);
        setPasswordBar = findViewById(R.id.set_password);

        SpannableString spannableString = new SpannableString(getString(R.string.logoff));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor1));
        // Colours the characters at indices 2 to 8 of the log-off text. The string must be at
        // least 9 characters long, or setSpan throws.
        spannableString.setSpan(colorSpan, 2, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoffBar.setLeftText(spannableString);

        setOnClickListener(accountChangeBar, changePhoneBar, logoffBar, setPasswordBar);

    }

    @Override
    public void initData() {
        // The label comes from the stored login user. onClick makes the same check to choose
        // between checking and setting the password.
        if (AppApplication.getInstance().getLoginBean().getUserInfo().getHasPassword()) {
            setPasswordBar.setLeftText(R.string.change_password);
        } else {
            setPasswordBar.setLeftText(R.string.set_password);
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyboard(v);
        if (v == accountChangeBar) {
            startActivity(ChangeAccountActivity.class);
        } else if (v == changePhoneBar) {
            requestChangePhoneSms();
        } else if (v == logoffBar) {
            // Users who still own a house get a hint toast and stay on this screen.
            if (HouseDBManager.getInstance(this).hasOwnedHouse()) {
                ToastUtils.show(R.string.transferring_house_logoff_hint);
                return;
            }
            startActivity(LogOffActivity.class);
        } else if (v == setPasswordBar) {
            if (AppApplication.getInstance().getLoginBean().getUserInfo().getHasPassword()) {
                startActivity(CheckPwdActivity.class);
            } else {
                // The flag is read again from the login bean only after RESULT_OK, so the label
                // follows whatever the password screen left there. A cancelled result keeps the
                // old label.
                startActivityForResult(SetPwdActivity.class, new BaseActivity.OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        if (resultCode == RESULT_OK) {
                            if (AppApplication.getInstance().getLoginBean().getUserInfo().getHasPassword()) {
                                setPasswordBar.setLeftText(R.string.change_password);
                            } else {
                                setPasswordBar.setLeftText(R.string.set_password);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a wait dialog, which onEnd hides when the request finishes. The body carries the
     * current phone number and a fixed SMS type.
     */
    private void requestChangePhoneSms() {
        showWaitDialog();
        Map<String, Object> data=new HashMap<>();
        data.put("mobile", AppApplication.getInstance().getPhone());
        data.put("smsType", "changeMobile1");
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
                // A response whose isRequestSucceed is false shows nothing further.
                if (data.isRequestSucceed()) {
                    toast(R.string.sms_code_send);
                    // The captcha screen opens 600 ms after the sent toast is shown.
                    postDelayed(() -> {
                        startCaptcha(data);
                    }, 600);
                }
            }

            private void startCaptcha(HttpData data) {
                // Passes the phone number and the SMS id from the response data. The data must be
                // an SmsBean, or the cast throws.
                Captcha1Activity.start(getAppActivity(), AppApplication.getInstance().getPhone(), ((SmsBean) data.getData()).getSmsID(), null, 2);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }
}
