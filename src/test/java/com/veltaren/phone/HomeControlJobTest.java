package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.db.manager.DeviceDbManager;
import app.device.control.fragment.AirConditionerFragment;
import app.device.control.fragment.ColorTemperatureFragment;
import app.device.control.fragment.CurtainFragment;
import app.device.control.fragment.DimmingFragment;
import app.device.control.fragment.EightKeyFragment;
import app.device.control.fragment.FloorHeatingFragment;
import app.device.control.fragment.FourKeyFragment;
import app.device.control.fragment.FreshAirFragment;
import app.device.control.fragment.NoDeviceFragment;
import app.device.control.fragment.OneKeyFragment;
import app.device.control.fragment.RollerShutterFragment;
import app.device.control.fragment.SixKeyFragment;
import app.device.control.fragment.SwitchDeviceFragment;
import app.device.control.fragment.ThreeKeyFragment;
import app.device.control.fragment.TwoKeyFragment;
import app.device.control.fragment.WirelessInfraredFragment;

import com.google.gson.JsonObject;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.widget.HomeDeviceBaseView;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Home and device control: houses, floors and rooms, a top scene, the card menu, the devices each
 * home page lists; a light switched from its card and its panel, a state the hub pushes, a
 * curtain's position; and the control panel of each device type opened from its card.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeControlJobTest {
    /**
     * JUnit makes a new instance for each test, so this is null until the test calls
     * AppRunner.start.
     */
    private AppRunner runner;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    @Test
    public void switchHousesAndBackRunATopSceneAndSetACardFromItsMenu() {
        // Both houses belong to the same phone, so House management lists both; the lamp also gets
        // a scene that switches it on.
        runner = AppRunner.start();
        String phone = runner.backend.registerUser("13500000001", "pw1").phone;
        String main = runner.backend.addHouse(phone, "Main house");
        String lounge = runner.backend.addRoom(main, runner.backend.addFloor(main, "Ground"), "Lounge");
        String lamp = runner.backend.addDevice(main, lounge, "Lamp", "switch");
        String dimmer = runner.backend.addDevice(main, lounge, "Dimmer", "adjustLight");
        runner.backend.addScene(main, lounge, "Evening", Collections.singletonMap(lamp, Collections.singletonMap("power", "1")));
        String beach = runner.backend.addHouse(phone, "Beach house");
        runner.backend.addRoom(beach, runner.backend.addFloor(beach, "Deck"), "Porch");
        // The login is saved before launch, so the launcher goes straight to the home screen
        // instead of the login screen.
        runner.savedLogin(phone, "pw1");
        // Rooms only show once a floor tab is selected, so the test taps the floor before reading
        // the room names.
        runner.launch().tap("Ground");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Main house", "Lounge")));

        // Picking a house in House management returns to HomeActivity, which the next assertion
        // checks.
        runner.tap("Me").tap("House management").tap("Beach house");
        assertEquals(HomeActivity.class, runner.current().getClass());
        runner.tap("Deck");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Beach house", "Porch")));
        assertFalse(runner.texts().toString(), runner.texts().contains("Lounge"));

        runner.tap("Me").tap("House management").tap("Main house").tap("Ground");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Main house", "Lounge")));
        assertFalse(runner.texts().toString(), runner.texts().contains("Porch"));

        // The execute label comes from the app's resources, so the tap matches the text the app
        // really shows.
        runner.tap("Evening").tap(runner.app.getString(R.string.execute));
        assertEquals(1, status(lamp).get("power").getAsInt());
        assertTrue(card("Lamp").switchButton.isChecked());

        // the dimmer goes before the lamp, then gets its big card
        runner.longTap("Dimmer").tap("Pin to top");
        // texts() walks the view tree depth first, so a lower index means the view comes earlier
        // on screen.
        assertTrue(runner.texts().toString(), runner.texts().indexOf("Dimmer") < runner.texts().indexOf("Lamp"));
        runner.longTap("Dimmer").tap("Card size");
        assertTrue(runner.texts().toString(), runner.texts().contains("Off"));
        // The store is read under its own lock, as status does.
        synchronized (runner.backend.store()) {
            JsonObject stored = runner.backend.store().devices.get(dimmer);
            assertTrue(stored.get("isSwitch").getAsBoolean());
            // the lamp keeps its place 0 in the room
            assertEquals(-1, stored.get("roomSort").getAsInt());
        }
    }

    @Test
    public void eachHomePageListsTheDevicesItIsFor() {
        runner = AppRunner.start();
        String phone = runner.backend.registerUser("13500000004", "pw4").phone;
        String house = runner.backend.addHouse(phone, "Loft");
        String lounge = runner.backend.addRoom(house, runner.backend.addFloor(house, "Ground"), "Lounge");
        runner.backend.addDevice(house, lounge, "Lamp", "switch");
        String hidden = runner.backend.addDevice(house, lounge, "Night light", "switch");
        String fan = runner.backend.addDevice(house, lounge, "Fan", "switch");
        runner.backend.addDevice(house, null, "Porch light", "switch");
        synchronized (runner.backend.store()) {
            // The flags are set directly on the stored devices before login, so the app receives
            // them in its first sync.
            runner.backend.store().devices.get(hidden).addProperty("isHomePage", false);
            runner.backend.store().devices.get(fan).addProperty("isFavourite", true);
        }
        runner.savedLogin(phone, "pw4");
        // The porch light has no room, so it belongs to the common area rather than to the Ground
        // floor's rooms.
        runner.launch().tap("Ground");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Lamp", "Fan")));
        assertFalse(runner.texts().toString(), runner.texts().contains("Night light"));

        // Each tab is tapped by its string resource, so the tap follows the app's own text.
        runner.tap(runner.app.getString(R.string.commonly_used));
        assertTrue(runner.texts().toString(), runner.texts().contains("Fan"));
        assertFalse(runner.texts().toString(), runner.texts().contains("Porch light"));

        runner.tap(runner.app.getString(R.string.common));
        assertTrue(runner.texts().toString(), runner.texts().contains("Porch light"));
        assertFalse(runner.texts().toString(), runner.texts().contains("Lamp") || runner.texts().contains("Fan"));
    }

    @Test
    public void switchALightFromItsCardAndPanelSeeAPushedStateAndSetACurtain() {
        runner = AppRunner.start();
        String phone = runner.backend.registerUser("13500000002", "pw2").phone;
        String house = runner.backend.addHouse(phone, "Flat");
        String room = runner.backend.addRoom(house, runner.backend.addFloor(house, "Ground"), "Lounge");
        String lamp = runner.backend.addDevice(house, room, "Lamp", "switch");
        String curtain = runner.backend.addDevice(house, room, "Curtain", "windowcurtains");
        runner.savedLogin(phone, "pw2");
        runner.launch();

        // performClick does not run the app on, so settle is needed before the backend state can
        // be checked.
        card("Lamp").switchButton.performClick();
        runner.settle();
        assertEquals(1, status(lamp).get("power").getAsInt());
        assertTrue(card("Lamp").switchButton.isChecked());

        runner.tap("Lamp");
        View panelSwitch = runner.shown(R.id.switch_view);
        // A centred touch goes through the switch's own touch handling; touch settles before the
        // status is read.
        touch(panelSwitch, panelSwitch.getWidth() / 2f, panelSwitch.getHeight() / 2f);
        assertEquals(0, status(lamp).get("power").getAsInt());
        runner.back();
        assertFalse(card("Lamp").switchButton.isChecked());

        // someone switches the lamp on at the wall: it reports its new state through the hub
        JsonObject on = new JsonObject();
        on.addProperty("power", 1);
        runner.backend.operateDevice(lamp, on);
        runner.settle();
        assertTrue(card("Lamp").switchButton.isChecked());

        // a tap a fifth of the way across the curtain panel opens the curtain to 85%
        runner.tap("Curtain");
        View seek = runner.shown(R.id.curtain_seek);
        touch(seek, seek.getWidth() * 0.2f, seek.getHeight() / 3f);
        assertEquals(85, status(curtain).get("strokepercentage").getAsInt());
        runner.back();
        // After back, the card shows the position it was given.
        assertTrue(runner.texts().toString(), runner.texts().contains("85%"));

        // a panel re-created after its device was deleted meanwhile closes
        runner.tap("Lamp");
        DeviceDbManager devices = DeviceDbManager.getInstance(runner.app);
        devices.deleteDevice(devices.getDeviceOrNull(lamp));
        runner.recreate();
        // The panel is looked up by the tag it is shown with; null means it closed when it found
        // its device missing.
        assertNull(((HomeActivity) runner.current()).getSupportFragmentManager().findFragmentByTag("device_view"));
    }

    @Test
    public void eachDeviceTypeOpensItsControlPanelFromItsCard() {
        // A LinkedHashMap keeps the order the types were put in, so the second loop meets them in
        // the same order and the same rooms as the seeding loop.
        Map<String, Class<? extends Fragment>> panels = new LinkedHashMap<>();
        panels.put("switch", SwitchDeviceFragment.class);
        panels.put("adjustLight", DimmingFragment.class);
        panels.put("tctdl", ColorTemperatureFragment.class);
        panels.put("adjustcolor", NoDeviceFragment.class);
        panels.put("windowcurtains", CurtainFragment.class);
        panels.put("rollershutter", RollerShutterFragment.class);
        panels.put("dajin_airconditioner", AirConditionerFragment.class);
        panels.put("yilin_floor_heating", FloorHeatingFragment.class);
        panels.put("lanshe_freshair", FreshAirFragment.class);
        panels.put("infra-red_key_9", WirelessInfraredFragment.class);
        panels.put("wall_switch1", OneKeyFragment.class);
        panels.put("wall_switch2", TwoKeyFragment.class);
        panels.put("wall_switch3", ThreeKeyFragment.class);
        panels.put("wall_switch4", FourKeyFragment.class);
        panels.put("wall_switch6", SixKeyFragment.class);
        panels.put("wall_switch8", EightKeyFragment.class);
        runner = AppRunner.start();
        String phone = runner.backend.registerUser("13500000003", "pw3").phone;
        String house = runner.backend.addHouse(phone, "Villa");
        String floor = runner.backend.addFloor(house, "Ground");
        int n = 0;
        String room = null;
        for (String type : panels.keySet()) {
            // three cards a room, so each shows without scrolling
            if (n++ % 3 == 0) room = runner.backend.addRoom(house, floor, "Room " + n);
            runner.backend.addDevice(house, room, "The " + type, type);
        }
        runner.savedLogin(phone, "pw3");
        runner.launch();

        n = 0;
        for (Map.Entry<String, Class<? extends Fragment>> panel : panels.entrySet()) {
            // This uses the same counter arithmetic as the seeding loop, so each room tab is
            // tapped just before its first card.
            if (n++ % 3 == 0) runner.tap("Room " + n);
            runner.tap("The " + panel.getKey());
            Fragment shown = ((HomeActivity) runner.current()).getSupportFragmentManager().findFragmentByTag("device_view");
            // The type is the message, so a failure names the device type whose panel was wrong.
            assertEquals(panel.getKey(), panel.getValue(), shown.getClass());
            assertTrue(panel.getKey(), shown.getView().isShown());
            // Back closes the panel, so the next card can be tapped on the home screen.
            runner.back();
        }
    }

    /** The shown card of the named device. */
    private HomeDeviceBaseView card(String name) {
        // The search climbs from the label's text view through its parents until it reaches the
        // card around it; it fails if the label has no card above it.
        for (View view = AppRunner.find(runner.current().getWindow().getDecorView(), AppRunner.reads(name)); view != null; view = (View) view.getParent()) {
            if (view instanceof HomeDeviceBaseView) return (HomeDeviceBaseView) view;
        }
        throw new AssertionError("no card " + name + " on " + runner.texts());
    }

    /** A finger goes down and up at the point of the view. */
    private void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger goes up at the same point 50 ms after it went down, so the view gets a tap
        // rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        runner.settle();
    }

    private JsonObject status(String device) {
        synchronized (runner.backend.store()) {
            return runner.backend.store().devices.get(device).getAsJsonObject("stateData").getAsJsonObject("status").deepCopy();
        }
    }
}
