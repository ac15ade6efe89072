/*
 * Launches the app three ways and checks where the user lands. A run with nothing seeded walks
 * through agreement, guide and login. A saved login with a seeded house, floor and room goes
 * straight to home and shows the floor. A saved login whose token is then removed from the
 * backend's store ends on the login screen once the app leaves and returns.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager2.widget.ViewPager2;

import com.veltaren.api.entity.LoginBean;
import com.veltaren.phone.ui.activity.GuideActivity;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start job: agreement, guide and login on a first run; the home screen with a saved login; back
 * to login when the stand-in refuses the saved token.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    @Test
    public void firstRunAsksForTheAgreementThenShowsTheGuideThenTheLogin() {
        // Nothing is seeded and no login is saved, so this launch is a first run.
        runner = AppRunner.start().launch();
        assertTrue(runner.texts().toString(), runner.texts().contains("Agree"));

        runner.tap("Agree");
        assertEquals(GuideActivity.class, runner.current().getClass());
        ViewPager2 pager = runner.current().findViewById(R.id.vp_guide_pager);
        // the user swipes to the last page
        pager.setCurrentItem(pager.getAdapter().getItemCount() - 1, true);
        runner.settle().tap(R.id.btn_guide_complete);
        assertEquals(LoginActivity.class, runner.current().getClass());
    }

    @Test
    public void aSavedLoginOpensHomeWithTheHouseFloorsAndRooms() {
        runner = AppRunner.start();
        String house = runner.backend.addHouse(runner.backend.registerUser("13900000001", "secret1").phone, "Lake house");
        // addFloor returns the floor's id, which files the room under that floor; home must then
        // show the floor's name.
        String floor = runner.backend.addFloor(house, "Upstairs");
        runner.backend.addRoom(house, floor, "Study");
        // The login is saved before launch, so the app must land on home without the agreement
        // screen that the first test sees.
        runner.savedLogin("13900000001", "secret1");

        runner.launch();
        assertEquals(HomeActivity.class, runner.current().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("Upstairs"));
    }

    @Test
    public void aRefusedTokenTakesTheUserBackToLogin() {
        runner = AppRunner.start();
        runner.backend.addHouse(runner.backend.registerUser("13900000002", "secret2").phone, "Flat");
        // savedLogin returns the login it stored, whose token is removed from the store below.
        LoginBean login = runner.savedLogin("13900000002", "secret2");
        runner.launch();
        assertEquals(HomeActivity.class, runner.current().getClass());

        // the token expires while the app is in the background
        runner.backend.store().tokens.remove(login.getToken());
        // The app was on home with this token just before; leaving and returning must now end on
        // LoginActivity.
        runner.leaveAndReturn();
        assertEquals(LoginActivity.class, runner.current().getClass());
    }
}
