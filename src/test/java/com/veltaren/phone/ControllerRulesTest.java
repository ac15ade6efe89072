/*
 * Checks two controller-screen rules end to end through AppRunner, against a backend whose store
 * the tests read and edit directly. openSmartControlSystem seeds a user, a house, a hub, a
 * sub-controller under the hub and one device under that. It gives the hub one brand with two
 * protocols, signs in, launches the app and opens the smart control system screen. Both tests
 * start from there and use the ids kept in the fields. One stops and restarts the sub-controller
 * and watches where it is listed; the other turns the protocol wheel by touch, saves, and checks
 * the store and the settings text.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltaren.phone.ui.activity.ControllerSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;
import standin.backend.Store;

/**
 * The rules the controller screens rest on: a sub-controller that is stopped goes to its category's
 * disabled list with its devices, and a protocol switch is polled until the controller reports it done.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerRulesTest {
    private AppRunner runner;
    private String controller;
    private String slave;
    private String light;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    private void openSmartControlSystem(String phone) {
        runner = AppRunner.start();
        Backend backend = runner.backend;
        String house = backend.addHouse(backend.registerUser(phone, "secret1").phone, "Lake house");
        controller = backend.addController(house, "Hall hub", "0x2001");
        slave = backend.addSlaveController(controller, "Dimmer box", "0x0001");
        light = backend.addDeviceUnder(slave, null, "Ceiling light", "switch");
        // The store is locked while the hub's JSON is edited, so the edit does not interleave with
        // the backend's own access from its request threads.
        synchronized (backend.store()) {
            // the hub speaks one of two protocols of one brand, the first for now
            backend.store().controllers.get(controller).add("brandProtocols", JsonParser.parseString(
                    "[{brandName:'Daikin',brandValue:1,protocols:[{name:'VRV',value:1},{name:'Split',value:2}]}]"));
            backend.store().controllers.get(controller).add("protocol", JsonParser.parseString(
                    "{brandValue:1,brandName:'Daikin',protocolValue:1,protocolName:'VRV'}"));
        }
        runner.savedLogin(phone, "secret1");
        runner.launch();
        // Reaches the list of categories with their sub-controllers.
        runner.tap("Me").tap(R.id.controller_manage).tap("Smart control system");
    }

    @Test
    public void aStoppedSubControllerIsListedApartWithItsDevicesUntilItIsStartedAgain() {
        openSmartControlSystem("13900000201");
        // The stopped section starts hidden because nothing is stopped yet.
        assertFalse(runner.shown(R.id.category_recycler_view).findViewById(R.id.stop_controller_layout).isShown());

        runner.tap("Dimmer box");
        assertEquals(ControllerSettingActivity.class, runner.current().getClass());
        // a sub-controller has no address of its own, and can be stopped
        assertFalse(runner.texts().toString(), runner.texts().contains("IP address"));
        runner.tap("Disabled");
        assertTrue(runner.texts().toString(), runner.texts().contains("Enable"));
        Store store = runner.backend.store();
        assertTrue(store.controllers.get(slave).get("isDisable").getAsBoolean());
        // The device under the sub-controller is checked too, because stopping the sub-controller
        // carries its devices with it.
        assertTrue(store.devices.get(light).get("isDisable").getAsBoolean());

        runner.back();
        View stopped = runner.shown(R.id.stop_controller_layout);
        assertTrue(stopped.isShown());
        // The switch button opens the stopped list, which must then name the sub-controller.
        runner.tap(R.id.btn_switch_stop_controller);
        assertTrue(runner.shown(R.id.stop_recycler_view).isShown());
        assertTrue(runner.texts().toString(), runner.texts().contains("Dimmer box"));

        runner.tap("Dimmer box").tap("Enable");
        assertFalse(store.controllers.get(slave).get("isDisable").getAsBoolean());
        runner.back();
        // Once restarted, the section hides again, so the listing follows the flag in both
        // directions.
        assertFalse(runner.shown(R.id.category_recycler_view).findViewById(R.id.stop_controller_layout).isShown());
    }

    @Test
    public void aProtocolSwitchIsPolledUntilTheControllerHasSwitched() {
        openSmartControlSystem("13900000202");
        runner.tap(R.id.btn_setting);
        assertTrue(runner.texts().toString(), runner.texts().contains("Daikin VRV"));

        runner.tap("Protocol");
        // the user turns the protocol wheel one item down and saves
        View wheel = runner.shown(R.id.options2);
        // Touches 40 dp below the wheel's middle, scaled to pixels by density. For example, at
        // density 1.0 on a 200-px-high wheel, y = 100 + 40 = 140.
        float y = wheel.getHeight() / 2f + 40 * wheel.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap on the wheel below its centre.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
        // settle lets the wheel's new selection apply before Save is tapped.
        runner.settle().tap("Save");

        JsonObject protocol = runner.backend.store().controllers.get(controller).getAsJsonObject("protocol");
        assertEquals("Split", protocol.get("protocolName").getAsString());
        // An empty protocolSwitches, with no Switching… text left, shows the app polled the switch
        // until the backend reported it done.
        assertTrue(runner.backend.store().protocolSwitches.isEmpty());
        assertFalse(runner.texts().toString(), runner.texts().contains("Switching…"));

        runner.back().tap(R.id.btn_setting);
        // Going back and reopening settings shows that the label is read again after the switch.
        assertTrue(runner.texts().toString(), runner.texts().contains("Daikin Split"));
    }
}
