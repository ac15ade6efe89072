/*
 * Seeds messages and pushes through the backend and checks them in the message center and in the
 * pop-up shown over Home. tab reads a page's fragment view straight from the ViewPager's adapter,
 * and collect gathers the text of every visible TextView under it. Pushes are sent after
 * initPushIfAgreed registers the app. The main looper is then idled so the pop-up is on screen
 * before its texts are read.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.ui.activity.MessageCenterActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The messages job: the message center's tabs list the user's messages by category; a push pops up
 * over the screen and opens the message center, but a house transfer push asks to accept the house.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    @Test
    public void messagesAreListedOnTheirTabsAndAPushOpensTheMessageCenter() {
        runner = AppRunner.start();
        String phone = runner.backend.registerUser("13600000001", "pass1").phone;
        runner.backend.addHouse(phone, "Villa");
        // A category 1 and a category 2 message: tab 0 lists both, tab 1 only the first, tab 2
        // only the second.
        runner.backend.addMessage(phone, 1, "Scene", "Evening scene ran");
        runner.backend.addMessage(phone, 2, "Alarm", "Smoke in the kitchen");
        runner.savedLogin(phone, "pass1");
        // the app starts again after the user agreed, and registers for pushes
        AppApplication.getInstance().initPushIfAgreed();
        runner.launch().tap(R.id.btn_message);
        assertEquals(MessageCenterActivity.class, runner.current().getClass());
        assertTrue(tab(0).containsAll(List.of("Evening scene ran", "Smoke in the kitchen")));

        runner.tap("智能");
        assertTrue(tab(1).contains("Evening scene ran"));
        assertFalse(tab(1).contains("Smoke in the kitchen"));
        runner.tap("警报");
        assertTrue(tab(2).contains("Smoke in the kitchen"));
        assertFalse(tab(2).contains("Evening scene ran"));

        runner.back();
        assertEquals(HomeActivity.class, runner.current().getClass());
        // sendPush must report delivery; the pop-up appears only once the looper runs the posted
        // work.
        assertTrue(runner.backend.sendPush(phone, 1, "4", "Linkage", "Porch light on at sunset", Collections.emptyMap()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(runner.texts().toString(), runner.texts().contains("Porch light on at sunset"));

        runner.tap("Porch light on at sunset");
        assertEquals(MessageCenterActivity.class, runner.current().getClass());
        assertTrue(tab(0).contains("Porch light on at sunset"));
        // The push was also kept as a third message of the user, which is why the center lists it.
        assertEquals(3, runner.backend.store().messages.get(runner.backend.store().userByPhone(phone).userSerialNo).size());
    }

    @Test
    public void aHouseTransferPushAsksToAcceptTheHouseInsteadOfPoppingUp() {
        runner = AppRunner.start();
        String phone = runner.backend.registerUser("13600000002", "pass2").phone;
        String house = runner.backend.addHouse(phone, "Villa");
        runner.savedLogin(phone, "pass2");
        AppApplication.getInstance().initPushIfAgreed();
        runner.launch();

        // The push carries the house serial and a transfer serial as extra data.
        assertTrue(runner.backend.sendPush(phone, 3, "40", "House transfer", "Ann gives you her cottage",
                Map.of("houseSerialNo", house, "transferSerialNo", "transfer-1")));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = runner.texts();
        // This dialog, with Later, Accept now and Decline, takes the place of the ordinary pop-up.
        assertTrue(texts.toString(), texts.containsAll(List.of("Ann gives you her cottage", "Later", "Accept now", "Decline")));
        // The transfer push is the only stored message of this user.
        assertEquals(1, runner.backend.store().messages.get(runner.backend.store().userByPhone(phone).userSerialNo).size());
    }

    /** The texts the message list of the tab shows. */
    private List<String> tab(int position) {
        ViewPager pager = runner.current().findViewById(R.id.view_pager);
        // Fails here if the tab tap did not switch the pager.
        assertEquals(position, pager.getCurrentItem());
        List<String> texts = new ArrayList<>();
        // requireView throws if the fragment at that position has no view yet.
        collect(((FragmentPagerAdapter) pager.getAdapter()).getItem(position).requireView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden or gone views and everything under them are skipped, so only what the page shows
        // is counted.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as Button count too.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
