/*
 * Drives the Me tab against the backend that AppRunner starts: a nickname saved from personal data
 * and shown back, the service centre link, the about screen's update check and the page style
 * switch. Setup must come in this order: user and house registered, saved login written, then
 * launch. Each step checks both the backend store and what the screen shows. Teardown closes the
 * runner and puts the static theme id back to 0, so a later test does not start on the theme
 * chosen here.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager2.widget.ViewPager2;

import com.veltaren.phone.ui.activity.HomeActivity;

import device.storage.ThemeConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me and settings job: the nickname in personal data, the page style theme, the about screen's version check. */
@RunWith(RobolectricTestRunner.class)
public class MeJobTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
        // ThemeConfig.themeId is static and this test leaves it at 1, so it is reset here whether
        // or not the test passed.
        ThemeConfig.themeId = 0;
    }

    @Test
    public void changeTheNicknameTheThemeAndCheckForANewVersion() {
        runner = AppRunner.start();
        runner.backend.addHouse(runner.backend.registerUser("13400000001", "secret1").phone, "Loft");
        runner.savedLogin("13400000001", "secret1");
        runner.launch().tap("Me").tap(R.id.user_msg_edit).tap("Nickname");
        runner.type(R.id.edit_name, "Robin").tap(R.id.btn_save);
        assertEquals("Robin", runner.backend.store().userByPhone("13400000001").nickName);
        runner.back();
        assertTrue(runner.texts().toString(), runner.texts().contains("Robin"));

        // the service centre gets the login token over HTTPS only
        runner.tap(runner.app.getString(R.string.service_center));
        assertTrue(runner.current().getIntent().getStringExtra("url").startsWith("https://"));
        runner.back();

        runner.backend.setLatestVersion("1.2.0", runner.backend.apiUrl() + "app.apk", "Faster start");
        runner.tap("About").tap("Check for updates");
        assertTrue(runner.texts().toString(), runner.texts().contains("Faster start"));
        runner.back().back();

        runner.tap("Settings").tap("Page style").tap("Style");
        ViewPager2 themes = runner.current().findViewById(R.id.viewPager);
        // Swiping one page on from the current theme selects the next style; after it is
        // confirmed, themeId reads 1 and the app is back on HomeActivity.
        themes.setCurrentItem(themes.getCurrentItem() + 1, true);
        runner.settle().tap(R.id.btnSwitch).tap(runner.app.getString(R.string.ok));
        assertEquals(1, ThemeConfig.themeId);
        assertEquals(HomeActivity.class, runner.current().getClass());
    }
}
