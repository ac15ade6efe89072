/*
 * Drives the controller screens reached from the Me tab and the smart mode setting against the
 * AppRunner backend. seed builds a house whose controller carries a sub-controller and a light,
 * plus a lamp held by the house directly, signs in, opens controller management and returns the
 * serials in a fixed order. The tests then change the store directly or act on screen, and check
 * both the screen texts and the store. The store is shared with the app, so direct edits are made
 * under its monitor and the screen is made to reload before it is checked.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.activity.ControllerSettingActivity;
import com.veltaren.phone.ui.activity.LoadDeviceActivity;
import com.veltaren.phone.ui.activity.SettingActivity;
import com.veltaren.phone.ui.activity.SmartControlActivity;
import com.veltaren.phone.ui.activity.SmartModeActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;

/**
 * The controllers job (a controller's settings, rename, its devices, delete) and the smart control
 * job (the screen's controllers and appliances, its edit mode, the smart mode setting), from the Me tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartControlJobTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    /** A user whose house has a controller with a sub-controller and a light under it, and a lamp of its own. */
    private String[] seed(String phone) {
        runner = AppRunner.start();
        Backend backend = runner.backend;
        String house = backend.addHouse(backend.registerUser(phone, "secret1").phone, "Lake house");
        String room = backend.addRoom(house, null, "Study");
        String controller = backend.addController(house, "Hall hub", "0x2001");
        String slave = backend.addSlaveController(controller, "Dimmer box", "0x0001");
        String light = backend.addDeviceUnder(controller, room, "Ceiling light", "switch");
        backend.addDevice(house, room, "Desk lamp", "switch");
        runner.savedLogin(phone, "secret1");
        runner.launch();
        runner.tap("Me").tap(R.id.controller_manage);
        return new String[]{house, controller, slave, light};
    }

    @Test
    public void theSmartControlScreenListsControllersAndAppliancesAndEntersEditMode() {
        String[] ids = seed("13900000101");
        assertEquals(SmartControlActivity.class, runner.current().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("Desk lamp"));
        runner.tap("Smart control system");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Hall hub", "Light controller", "Dimmer box")));

        // while the app is away, another member swaps the hub for one with a switch box under it
        synchronized (runner.backend.store()) {
            runner.backend.store().controllers.remove(ids[1]);
            runner.backend.store().controllers.remove(ids[2]);
        }
        runner.backend.addSlaveController(runner.backend.addController(ids[0], "Barn hub", "0x2001"), "Wall box", "0x0501");
        // Leaving and coming back makes the screen load again; Barn hub showing and Dimmer box
        // gone prove the list came from the backend, not from what was shown before.
        runner.leaveAndReturn();
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Barn hub", "Smart switch", "Wall box")));
        assertFalse(runner.texts().toString(), runner.texts().contains("Dimmer box"));

        runner.tap("Smart appliances");
        ((AppActivity) runner.current()).getTitleBar().getRightView().performClick();
        runner.settle();
        assertTrue(((AppActivity) runner.current()).getTitleBar().getRightView().isSelected());
        assertTrue(runner.shown(R.id.checkbox).isShown());
        assertFalse(runner.texts().toString(), runner.texts().contains("Smart control system"));

        // The first back press leaves edit mode on the same screen instead of closing it, so the
        // entry returns.
        runner.back();
        assertFalse(((AppActivity) runner.current()).getTitleBar().getRightView().isSelected());
        assertTrue(runner.texts().toString(), runner.texts().contains("Smart control system"));
    }

    @Test
    public void aControllerIsRenamedShowsItsDevicesAndIsDeleted() {
        String[] ids = seed("13900000102");
        runner.tap("Smart control system").tap(R.id.btn_setting);
        assertEquals(ControllerSettingActivity.class, runner.current().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("v1.0.0"));
        // a two-part version is offered the newer two-part firmware
        runner.backend.store().controllers.get(ids[1]).addProperty("version", "1.0");
        runner.backend.setFirmware("0x2001", "1.1", "Faster pairing");
        runner.tap("Firmware update");
        assertTrue(runner.texts().toString(), runner.texts().contains("Faster pairing"));
        runner.back();

        // The new name is checked both on screen and in the stored controller.
        runner.tap("Name").type(R.id.edit_name, "Porch hub").tap("Save");
        assertTrue(runner.texts().toString(), runner.texts().contains("Porch hub"));
        assertEquals("Porch hub", runner.backend.store().controllers.get(ids[1]).get("name").getAsString());

        runner.tap("Loaded devices");
        assertEquals(LoadDeviceActivity.class, runner.current().getClass());
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Porch hub", "Ceiling light")));
        // Only devices under the controller are loaded; Desk lamp belongs to the house directly,
        // so it must not be listed.
        assertFalse(runner.texts().toString(), runner.texts().contains("Desk lamp"));
        runner.back();

        runner.tap("Delete").tap("Confirm");
        assertEquals(SmartControlActivity.class, runner.current().getClass());
        assertNull(runner.backend.store().controllers.get(ids[1]));
        // Deleting the controller also removes the light stored under it.
        assertNull(runner.backend.store().devices.get(ids[3]));
    }

    @Test
    public void theSmartModeIsChangedInTheSettings() {
        runner = AppRunner.start();
        runner.backend.addHouse(runner.backend.registerUser("13900000103", "secret1").phone, "Flat");
        runner.savedLogin("13900000103", "secret1");
        runner.launch();
        runner.tap("Me").tap(R.id.settings);
        assertEquals(SettingActivity.class, runner.current().getClass());
        runner.tap(R.id.item_smart_mode);
        assertEquals(SmartModeActivity.class, runner.current().getClass());

        runner.tap("Local mode");
        // The two mode checkboxes exclude each other: choosing local mode checks one and clears
        // the other.
        assertTrue(((CheckBox) runner.shown(R.id.btn_local_mode)).isChecked());
        assertFalse(((CheckBox) runner.shown(R.id.btn_normal_mode)).isChecked());
        // Local mode is stored in the user's settings as controlMode 2.
        assertEquals(2, runner.backend.store().settingsOf(runner.backend.store().userByPhone("13900000103"))
                .getAsJsonObject("intelligentControlMode").get("controlMode").getAsInt());
        runner.back();
        assertTrue(runner.texts().toString(), runner.texts().contains("Local mode"));
    }
}
