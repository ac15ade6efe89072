/*
 * Drives the whole app through AppRunner and the test backend. A user with one house is registered
 * and saved as signed in, and the settings screens are reached by tapping their labels. The test
 * then checks the old password, sets a new one, signs in again with it, and confirms sign-out by
 * the backend's token count dropping by one.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;

import com.veltaren.phone.ui.activity.ChangePwdActivity;
import com.veltaren.phone.ui.activity.CheckPwdActivity;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account job: change the password from Me > Settings > Account, sign in with the new one, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        // Runs after each test even when an assertion failed, and skips closing when start never
        // set the runner.
        if (runner != null) runner.close();
    }

    @Test
    public void changeThePasswordThenSignInWithItAndSignOut() {
        runner = AppRunner.start();
        // registerUser returns the new user, whose phone becomes the owner of the house "Flat".
        runner.backend.addHouse(runner.backend.registerUser("13500000001", "old11111").phone, "Flat");
        runner.savedLogin("13500000001", "old11111");
        runner.launch().tap("Me").tap("Settings").tap("Account").tap("Change password");

        // A wrong current password shows the check_error toast and stays on CheckPwdActivity.
        runner.type(R.id.edit_text1, "wrong111").tap(R.id.btn);
        assertEquals(runner.app.getString(R.string.check_error), ShadowToast.getTextOfLatestToast());
        assertEquals(CheckPwdActivity.class, runner.current().getClass());
        runner.type(R.id.edit_text1, "old11111").tap(R.id.btn);
        assertEquals(ChangePwdActivity.class, runner.current().getClass());
        // Both fields hold the same new password. Completing the change leads to LoginActivity, so
        // the session does not carry on.
        runner.type(R.id.edit_text1, "new22222").type(R.id.edit_text2, "new22222").tap(R.id.complete);
        assertEquals(LoginActivity.class, runner.current().getClass());

        // pwd_login_text switches the login screen to the password form before the account and
        // password fields are filled.
        runner.tap(R.id.pwd_login_text).type(R.id.edt_account1, "13500000001").type(R.id.edt_pwd, "new22222").tap(R.id.btn_login);
        assertEquals(HomeActivity.class, runner.current().getClass());

        // Counted just before sign-out, so the drop can be measured against it.
        int tokens = runner.backend.store().tokens.size();
        runner.tap("Me").tap("Settings").tap(R.id.btn_logout).tap(runner.app.getString(R.string.logout));
        assertEquals(LoginActivity.class, runner.current().getClass());
        assertEquals(tokens - 1, runner.backend.store().tokens.size());
    }
}
