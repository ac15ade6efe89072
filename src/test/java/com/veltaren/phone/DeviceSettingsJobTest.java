/*
 * Drives the whole app through AppRunner as a user would: each test seeds a house, rooms and
 * devices on runner.backend, signs in with savedLogin, launches, then taps through the screens.
 * Each step is checked twice, on the texts the screen shows and on what runner.backend.store()
 * holds afterwards. Each test makes its own runner and closeTheApp closes it, so no state passes
 * between tests. openSettings opens a device's settings from its home card. roomPage and collect
 * read one room's home page, and awaitBindingUnderWay blocks until the store holds the binding
 * request the app sent.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.activity.DeviceSettingActivity;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.ui.fragment.HomeSubFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device settings job: from a home card's long press "Settings", rename a device and move it to
 * another room, open its Rename keys popup, disable one and delete another; home and the stand-in
 * show each change. Then what the rows rest on: a switch key bound to a device's action and unbound,
 * and the appliance list's disabling, which must send the new state as the settings' button does.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        // The null check covers a test that threw inside AppRunner.start() before the field was
        // set; JUnit makes a new instance for each test, so the field never keeps an earlier
        // test's runner.
        if (runner != null) runner.close();
    }

    @Test
    public void renameAndMoveADeviceThenDisableOneAndDeleteAnother() {
        runner = AppRunner.start();
        String house = runner.backend.addHouse(runner.backend.registerUser("13600000001", "secret1").phone, "Villa");
        String kitchen = runner.backend.addRoom(house, null, "Kitchen");
        String bedroom = runner.backend.addRoom(house, null, "Bedroom");
        // The lamp is a two-key wall switch, so its settings later offer the Rename keys popup;
        // the fan and the plug have one key each.
        String lamp = runner.backend.addDevice(house, kitchen, "Lamp", "wall_switch2");
        String fan = runner.backend.addDevice(house, kitchen, "Fan", "wall_switch1");
        String plug = runner.backend.addDevice(house, kitchen, "Plug", "wall_switch1");
        // Saving the login before launch lets the app open signed in, straight onto the home
        // screen with these devices.
        runner.savedLogin("13600000001", "secret1");
        runner.launch();

        openSettings("Lamp");
        // Tapping the name row on the settings screen opens an editor; saving it should put the
        // new name on the screen and in the store.
        runner.tap("Lamp").type(R.id.edit_name, "Desk lamp").tap(R.id.btn_save);
        // The room row opens a room picker; ticking the Bedroom checkbox and pressing OK returns
        // to the settings screen, as the next assertion requires.
        runner.tap("Kitchen");
        runner.tapIn("Bedroom", R.id.checkbox);
        runner.tap(runner.app.getString(R.string.ok));
        assertEquals(DeviceSettingActivity.class, runner.current().getClass());
        // The list of texts is the failure message, so a failed check shows what the screen held.
        assertTrue(runner.texts().toString(), runner.texts().contains("Desk lamp") && runner.texts().contains("Bedroom"));
        JsonObject stored = runner.backend.store().devices.get(lamp);
        assertEquals("Desk lamp", stored.get("name").getAsString());
        assertEquals(bedroom, stored.get("roomSerialNo").getAsString());
        // the switch's Rename keys popup comes up over the settings, drawn as the screen draws it
        runner.tap(runner.app.getString(R.string.modify_key_name));
        View screen = runner.current().getWindow().getDecorView();
        // Drawing the decor view onto an off-screen bitmap runs every view's drawing code, the
        // popup's included, so an exception there fails the test; no pixel is checked.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // The first back closes the popup and leaves the settings screen; the second back returns
        // to home.
        runner.back();
        assertEquals(DeviceSettingActivity.class, runner.current().getClass());
        runner.back();
        // roomPage reads only that room's page, so the two checks show the lamp moved from the
        // kitchen's page to the bedroom's.
        assertTrue(roomPage(bedroom).toString(), roomPage(bedroom).contains("Desk lamp"));
        assertFalse(roomPage(kitchen).toString(), roomPage(kitchen).contains("Desk lamp"));

        openSettings("Fan");
        // Confirming the stop leaves the button reading start_using and sets isDisable on the
        // stored fan.
        runner.tap(runner.app.getString(R.string.stop_using)).tap(runner.app.getString(R.string.common_confirm));
        assertTrue(runner.texts().toString(), runner.texts().contains(runner.app.getString(R.string.start_using)));
        assertTrue(runner.backend.store().devices.get(fan).get("isDisable").getAsBoolean());
        runner.back();

        openSettings("Plug");
        runner.tap(runner.app.getString(R.string.delete)).tap(runner.app.getString(R.string.common_confirm));
        // Deleting returns straight to HomeActivity rather than to the settings screen, and the
        // store no longer has the plug at all.
        assertEquals(HomeActivity.class, runner.current().getClass());
        assertFalse(roomPage(kitchen).toString(), roomPage(kitchen).contains("Plug"));
        assertNull(runner.backend.store().devices.get(plug));
    }

    @Test
    public void aKeyOfAWallSwitchIsBoundToTurnADimmerOnThenUnbound() {
        runner = AppRunner.start();
        String house = runner.backend.addHouse(runner.backend.registerUser("13600000002", "secret2").phone, "Cabin");
        String hall = runner.backend.addRoom(house, null, "Hall");
        String dimmer = runner.backend.addDevice(house, hall, "Dimmer", "adjustLight");
        String panel = runner.backend.addDevice(house, hall, "Panel", "wall_switch2");
        runner.savedLogin("13600000002", "secret2");
        runner.launch();

        openSettings("Dimmer");
        // Opens the dimmer's switch binding list, then its add button, which brings up the action
        // wheels.
        runner.tap(runner.app.getString(R.string.switch_binding)).tap(R.id.add_switch_binding);
        // the wheels stand at "On"; the user confirms, then presses the switch's first key while the app waits
        runner.shown(R.id.button_ok).performClick();
        // The key is pressed only once the store holds the app's pending request, so the press
        // follows the request rather than racing it.
        awaitBindingUnderWay();
        runner.backend.pressSwitchKey(panel, 1);
        // settle lets the app take the backend's answer and redraw, after which the list names the
        // panel that was bound.
        runner.settle();
        assertTrue(runner.texts().toString(), runner.texts().contains("Panel"));
        // Only one binding exists in this test, so the first value of switchBinds is the one just
        // made.
        JsonObject bind = runner.backend.store().switchBinds.values().iterator().next();
        assertEquals(dimmer, bind.get("bindSerialNo").getAsString());
        // bindAction[0].deviceState.status.power of 1 is the On the wheels stood at when
        // confirmed.
        assertEquals(1, bind.getAsJsonArray("bindAction").get(0).getAsJsonObject()
                .getAsJsonObject("deviceState").getAsJsonObject("status").get("power").getAsInt());

        // Unbinding and confirming empties the store's bindings and leaves the device's
        // empty-binding text on screen.
        runner.tap(R.id.btn_unbind).tap(runner.app.getString(R.string.ok));
        assertTrue(runner.backend.store().switchBinds.isEmpty());
        assertTrue(runner.texts().toString(), runner.texts().contains(runner.app.getString(R.string.switch_binding_empty_by_device)));
    }

    @Test
    public void disablingAnApplianceFromSmartControlDisablesItAsItsSettingsDo() {
        runner = AppRunner.start();
        String house = runner.backend.addHouse(runner.backend.registerUser("13600000003", "secret3").phone, "Barn");
        String lamp = runner.backend.addDevice(house, runner.backend.addRoom(house, null, "Loft"), "Lamp", "switch");
        runner.savedLogin("13600000003", "secret3");
        runner.launch();

        // Me, then the controller_manage entry, opens the list of appliances.
        runner.tap("Me").tap(R.id.controller_manage);
        ((AppActivity) runner.current()).getTitleBar().getRightView().performClick();
        // settle comes first so the list is laid out before its only checkbox is looked up; then
        // disable and confirm.
        runner.settle().tap(R.id.checkbox).tap(R.id.btn_disable).tap(runner.app.getString(R.string.ok));
        // The same isDisable flag the fan's stop_using set, so both paths store the same state.
        assertTrue(runner.backend.store().devices.get(lamp).get("isDisable").getAsBoolean());
    }

    /** Waits, with the screen standing still, until the stand-in has the binding the app started. */
    private void awaitBindingUnderWay() {
        // The deadline is 10000 ms of wall-clock time; the loop never calls runner.settle(), so
        // the screen does not move while waiting.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The lock is the store object itself, the same one taken elsewhere when reading it,
            // so pendingBinds is read while no other holder of that lock changes it.
            synchronized (runner.backend.store()) {
                if (!runner.backend.store().pendingBinds.isEmpty()) return;
            }
            try {
                // Polls every 20 ms, about 500 checks before the deadline.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being ignored.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no switch binding under way");
    }

    private void openSettings(String device) {
        // The long press opens the card's menu, and btn_setting in it leads to
        // DeviceSettingActivity, which the assertion requires.
        runner.longTap(device).tap(R.id.btn_setting);
        assertEquals(DeviceSettingActivity.class, runner.current().getClass());
    }

    /** The texts on the home page of the room. */
    private List<String> roomPage(String roomSerialNo) {
        // Home pages are child fragments of the activity's fragments, and more than one room's
        // page can be held at once, so the page is picked by its room serial number rather than by
        // what the screen shows.
        for (Fragment home : ((FragmentActivity) runner.current()).getSupportFragmentManager().getFragments()) {
            for (Fragment page : home.getChildFragmentManager().getFragments()) {
                if (page instanceof HomeSubFragment && roomSerialNo.equals(((HomeSubFragment) page).getRoomSerialNo())) {
                    List<String> texts = new ArrayList<>();
                    collect(page.getView(), texts);
                    return texts;
                }
            }
        }
        // A room with no page fails here rather than returning an empty list that would make every
        // contains check false.
        throw new AssertionError("no home page for room " + roomSerialNo);
    }

    private static void collect(View view, List<String> texts) {
        // Depth first in view order; a null view or a plain View adds nothing, since neither
        // instanceof test holds, and the loop stops at once for anything that is not a ViewGroup.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
