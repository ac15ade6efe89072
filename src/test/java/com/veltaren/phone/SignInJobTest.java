/*
 * Drives the app through both sign-in paths, each against a backend seeded with one user and one
 * house. The first test sends a wrong password and then the right one. The second sends a wrong
 * SMS code and then the code the backend last sent. Each test checks that the wrong try leaves the
 * user on the same screen. It then checks that the right try lands on home, showing the seeded
 * house's name.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltaren.phone.ui.activity.CaptchaActivity;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in job: by password and by SMS code, each after one wrong try, from the login screen to home. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        // JUnit gives each test a fresh instance with runner null, so this guard covers a test
        // that failed before AppRunner.start returned.
        if (runner != null) runner.close();
    }

    @Test
    public void signInWithThePasswordAfterAWrongOne() {
        runner = AppRunner.start();
        runner.backend.addHouse(runner.backend.registerUser("13700000001", "right1").phone, "Cottage");
        // The agreement is marked as accepted before launch, so the app opens at the login screen
        // that the next line checks.
        runner.agreedBefore().launch();
        assertEquals(LoginActivity.class, runner.current().getClass());

        // The password path first taps pwd_login_text and types the account into edt_account1,
        // while the SMS test types into edt_account on the screen as it launched.
        runner.tap(R.id.pwd_login_text).type(R.id.edt_account1, "13700000001").type(R.id.edt_pwd, "wrong1").tap(R.id.btn_login);
        assertTrue(runner.texts().toString(), runner.texts().contains(runner.app.getString(R.string.account_pwd_error)));
        assertEquals(LoginActivity.class, runner.current().getClass());

        // Only the password is retyped; the account stays from the failed try.
        runner.type(R.id.edt_pwd, "right1").tap(R.id.btn_login);
        assertEquals(HomeActivity.class, runner.current().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("Cottage"));
    }

    @Test
    public void signInWithAnSmsCodeAfterAWrongOne() {
        runner = AppRunner.start();
        runner.backend.addHouse(runner.backend.registerUser("13700000002", "right2").phone, "Farm");
        runner.agreedBefore().launch();

        runner.type(R.id.edt_account, "13700000002").tap(R.id.btn_get_code);
        assertEquals(CaptchaActivity.class, runner.current().getClass());
        String code = runner.backend.lastSmsCode("13700000002");
        // The wrong code is chosen to differ from the sent one: a sent 0000 gives 1111, and any
        // other code gives 0000.
        String wrong = code.equals("0000") ? "1111" : "0000";
        // No tap follows the typing, as with the right code below; staying on CaptchaActivity is
        // the check that the wrong code was refused.
        runner.type(R.id.edit_sms_code, wrong);
        assertEquals(CaptchaActivity.class, runner.current().getClass());

        runner.type(R.id.edit_sms_code, code);
        assertEquals(HomeActivity.class, runner.current().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("Farm"));
    }
}
