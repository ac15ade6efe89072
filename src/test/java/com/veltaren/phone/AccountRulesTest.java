/*
 * Checks validation and account-switching rules through real activities started by AppRunner. It
 * covers the login screen's phone field, the new-password rule on SetPwdActivity, and switching
 * among the accounts kept by AccountListStorage. Each test starts its own runner, and closeTheApp
 * closes it afterwards.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.veltaren.api.entity.LoginBean;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.ChangeAccountActivity;
import com.veltaren.phone.ui.activity.LoginActivity;
import com.veltaren.phone.ui.activity.SetPwdActivity;
import com.veltaren.phone.widget.EditTextLayout;

import device.storage.AccountListStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the sign-in and account jobs rest on: the phone and password checks, and the saved
 * accounts the user switches between.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    @Test
    public void theLoginScreenTakesOnlyAPhoneNumber() {
        runner = AppRunner.start().startActivity(LoginActivity.class);
        EditTextLayout account = runner.current().findViewById(R.id.edt_account);
        View getCode = runner.current().findViewById(R.id.btn_get_code);
        TextView hint = runner.current().findViewById(R.id.tv_error_hint);

        // A number starting with 2 is rejected at once: phone_error_hint shows and the code button
        // stays disabled.
        account.setText("23800000000");
        assertFalse(getCode.isEnabled());
        assertEquals(runner.app.getString(R.string.phone_error_hint), hint.getText().toString());
        // Ten digits starting with 1 count as incomplete rather than wrong, so no hint shows but
        // the button stays disabled. Eleven digits enable it.
        account.setText("1380000000");
        assertFalse(getCode.isEnabled());
        assertEquals("", hint.getText().toString());
        account.setText("13800000000");
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void aNewPasswordMustKeepTheRule() {
        runner = AppRunner.start();
        runner.backend.addHouse(runner.backend.registerUser("13600000001", "first1").phone, "Home");
        runner.savedLogin("13600000001", "first1");
        runner.startActivity(SetPwdActivity.class);

        // "abc" breaks the password rule and shows pwd_error_hint. "abc12345" passes and the
        // screen finishes.
        setPasswords("abc", "abc");
        assertEquals(runner.app.getString(R.string.pwd_error_hint), ShadowToast.getTextOfLatestToast());
        setPasswords("abc12345", "abc12345");
        assertTrue(runner.current().isFinishing());
        // the stand-in now takes the new password
        runner.signIn("13600000001", "abc12345");
    }

    @Test
    public void savedAccountsAreKeptAndTheUserSwitchesBetweenThem() {
        runner = AppRunner.start();
        runner.backend.addHouse(runner.backend.registerUser("13600000002", "first2").phone, "First");
        runner.backend.addHouse(runner.backend.registerUser("13600000003", "second3").phone, "Second");
        // Each savedLogin adds an entry to the saved list, so two accounts give a size of 2.
        runner.savedLogin("13600000002", "first2");
        runner.savedLogin("13600000003", "second3");
        assertEquals(2, AccountListStorage.loadAccountList(runner.app).size());

        runner.startActivity(ChangeAccountActivity.class);
        // Tapping the row for the first account signs it in, and AppApplication's login bean and
        // current house switch to that user and its house "First".
        runner.tap(phoneShownFor("13600000002"));
        LoginBean current = AppApplication.getInstance().getLoginBean();
        assertEquals("13600000002", current.getUserInfo().getPhone());
        assertEquals("First", AppApplication.getInstance().getCurrentHouse().getName());
    }

    private void setPasswords(String password, String confirmation) {
        ((EditTextLayout) runner.current().findViewById(R.id.edit_text1)).setText(password);
        ((EditTextLayout) runner.current().findViewById(R.id.edit_text2)).setText(confirmation);
        runner.tap(R.id.complete);
    }

    /**
     * Matches the on-screen text by length, first three digits and last four. For 13600000002, a
     * text such as 136****0002 would match.
     */
    private String phoneShownFor(String phone) {
        for (String text : runner.texts()) {
            if (text.length() == phone.length() && text.startsWith(phone.substring(0, 3)) && text.endsWith(phone.substring(7))) {
                return text;
            }
        }
        // Lists every text on screen in the failure message, to show what was there instead.
        throw new AssertionError(phone + " not on " + runner.texts());
    }
}
