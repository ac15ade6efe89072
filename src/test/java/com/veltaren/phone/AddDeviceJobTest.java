/*
 * Drives the app through AppRunner from the home screen's add menu, once for each kind of
 * controller, and checks both what the screens show and what the backend's store holds afterwards.
 * seedHouse must run first in every test: it starts the runner, registers the user, adds the house
 * and records the controllers the cloud knows. addDeviceFromHome then uses that runner to save the
 * login, launch the app and open the add picker. The Wi-Fi test also points the app at a
 * device-find server and puts the phone on the device's access point before the app sends it the
 * network. closeTheApp ends each run, so the next test starts with fresh singletons and
 * preferences.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonObject;
import com.veltaren.phone.ui.activity.AddDevice2Activity;
import com.veltaren.phone.ui.activity.AddDeviceSuccessActivity;
import com.veltaren.phone.ui.activity.HomeActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.netconfig.DeviceFindServer;
import standin.netconfig.WifiDevice;

/**
 * The add-device job from home's Add > add device: a gateway by serial number (its device named on
 * the success screen), a Wi-Fi controller through network configuration, a Bluetooth controller from
 * a gateway's scan; each then shows under the house.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobTest {
    /**
     * Set by seedHouse, so it stays null when a test fails before seeding.
     */
    private AppRunner runner;

    @After
    public void closeTheApp() {
        // The null check keeps a failure raised before seedHouse from being hidden behind a
        // NullPointerException here.
        if (runner != null) runner.close();
    }

    /** A user with a house, and the controllers the cloud knows (deviceSn, deviceMac, productModel each). */
    private String seedHouse(String phone, String... made) {
        runner = AppRunner.start();
        String house = runner.backend.addHouse(runner.backend.registerUser(phone, "pass1").phone, "Cottage");
        // Reads made in groups of three: serial, MAC, model. For example, a length of 3 adds one
        // controller at i = 0 and stops at i = 3. A length that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException on the last group.
        for (int i = 0; i < made.length; i += 3) runner.backend.addMadeController(made[i], made[i + 1], made[i + 2]);
        return house;
    }

    /** Signed in on home, the user taps Add > add device. */
    private void addDeviceFromHome(String phone) {
        // savedLogin must come before launch, so the app starts with the signed-in user and the
        // synced house already in its local store.
        runner.savedLogin(phone, "pass1");
        runner.launch();
        // The second tap finds the menu entry by its literal label, so this string must match
        // exactly what the app shows.
        runner.tap(R.id.btn_add).tap("添加设备");
    }

    @Test
    public void addAGatewayBySerialNumberAndNameItsDevice() {
        String house = seedHouse("13700000081", "GW20240001", "A4:CF:12:00:00:01", "0x2001");
        // The Den room id is kept so the test can check later that the named device was stored in
        // that room.
        String den = runner.backend.addRoom(house, runner.backend.addFloor(house, "Upstairs"), "Den");
        addDeviceFromHome("13700000081");
        runner.tap("Smart gateway").tap("Add by serial number").type(R.id.edit_name, "GW20240001").tap(R.id.btn_save);
        // texts() is passed as the message, so a failed assertion prints everything that was on
        // screen.
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Power on the gateway", "Connect the network cable")));
        // The box must be ticked before btn_next submits the serial.
        runner.tap(R.id.check_box).tap(R.id.btn_next);
        assertEquals(AddDeviceSuccessActivity.class, runner.current().getClass());

        runner.tap("Infrared remote").type(R.id.edit_device_name, "TV remote").tap(R.id.btn_floor_room);
        // tapIn picks the checkbox in the row that reads Den, because every row has a checkbox
        // with the same id.
        runner.tapIn("Den", R.id.checkbox).tap("OK").tap(R.id.btn_save);
        assertTrue(runner.texts().toString(), runner.texts().contains("TV remote"));
        runner.tap(R.id.btn_complete);
        assertEquals(HomeActivity.class, runner.current().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("TV remote"));
        // Index 0 is the gateway because it is the only controller in this house.
        JsonObject gateway = runner.backend.store().controllersOf(house).get(0).getAsJsonObject();
        assertEquals("GW20240001", gateway.get("deviceSn").getAsString());
        // The remote is read from the gateway's deviceItems, which shows it was stored under the
        // gateway with the typed name and the Den room serial.
        JsonObject remote = gateway.getAsJsonArray("deviceItems").get(0).getAsJsonObject();
        assertEquals("TV remote", remote.get("name").getAsString());
        assertEquals(den, remote.get("roomSerialNo").getAsString());
    }

    @Test
    public void addAWifiControllerThroughNetworkConfiguration() throws Exception {
        String house = seedHouse("13700000082", "WF20240002", "A4:CF:12:00:00:02", "0x0001");
        // The property is set before the flow begins, so the app's device-find calls go to this
        // server.
        System.setProperty("veltaren.devicefind.url", DeviceFindServer.start().url());
        addDeviceFromHome("13700000082");
        runner.tap("Wi-Fi controller").tap("Add over Wi-Fi").tap(R.id.check_box).tap(R.id.btn_next);
        // The device is closed as soon as configuration ends; network() returns the SSID the app
        // gave it.
        try (WifiDevice device = new WifiDevice(DeviceFindServer.start(), "A4:CF:12:00:00:02", "HomeNet", "secret82")) {
            // The phone must be on the device's access point before btn_next sends the network
            // name and password.
            onAccessPointOf("A4:CF:12:00:00:02");
            runner.type(R.id.et_wifi_ssid, "HomeNet").type(R.id.et_wifi_password, "secret82").tap(R.id.btn_next);
            assertEquals("HomeNet", device.network());
        }
        assertEquals(AddDeviceSuccessActivity.class, runner.current().getClass());
        runner.tap(R.id.btn_complete);
        assertTrue(runner.texts().toString(), runner.texts().contains("Light"));
        // The only controller in the house must carry the serial seeded for the Wi-Fi device.
        JsonObject controller = runner.backend.store().controllersOf(house).get(0).getAsJsonObject();
        assertEquals("WF20240002", controller.get("deviceSn").getAsString());
    }

    @Test
    public void addABluetoothControllerFromAGatewaysScan() {
        // No made controllers are seeded here; the gateway and the device in range are placed in
        // the house directly.
        String house = seedHouse("13700000083");
        String gateway = runner.backend.addController(house, "Hall gateway", "0x2001");
        // Puts a device in range of the house's gateway. The Bluetooth add screen lists it by
        // model name, with its serial prefixed by ID:.
        runner.backend.addInRange(house, "BT20240003", "0x0005");
        addDeviceFromHome("13700000083");
        runner.tap(R.id.btn_bluetooth_add);
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Dimmable light", "ID:BT20240003")));

        // This btn_add is found on the scan screen now on top, not on home as in
        // addDeviceFromHome.
        runner.tap(R.id.btn_add);
        assertTrue(runner.texts().toString(), runner.texts().contains("Added"));
        // Two Backs leave the screens opened from home, and home must then list the new device.
        runner.back().back();
        assertTrue(runner.texts().toString(), runner.texts().contains("Dimmable light"));
        // Index 1 because the seeded gateway is the house's first controller; masterSerialNo ties
        // the new controller to that gateway.
        JsonObject added = runner.backend.store().controllersOf(house).get(1).getAsJsonObject();
        assertEquals("BT20240003", added.get("deviceSn").getAsString());
        assertEquals(gateway, added.get("masterSerialNo").getAsString());
    }

    @Test
    public void aGatewayAlreadyInTheHouseIsNotAddedAgain() {
        String house = seedHouse("13700000084");
        String present = runner.backend.addController(house, "Hall gateway", "0x2001");
        String sn = runner.backend.store().controllers.get(present).get("deviceSn").getAsString();
        // The backend also knows this serial as made, so the only reason left for refusing the add
        // is that the gateway is already in the house.
        runner.backend.addMadeController(sn, null, "0x2001");
        addDeviceFromHome("13700000084");
        runner.tap("Smart gateway").tap("Add by serial number").type(R.id.edit_name, sn).tap(R.id.btn_save);
        runner.tap(R.id.check_box).tap(R.id.btn_next);
        // The hint is read from resources, so the check follows the app's own wording.
        assertTrue(runner.texts().toString(), runner.texts().contains(runner.app.getString(R.string.device_has_added_hint)));

        runner.tap(runner.app.getString(R.string.ok));
        // Confirming the hint leaves the user on the add screen rather than the success screen,
        // and the store still holds a single controller.
        assertEquals(AddDevice2Activity.class, runner.current().getClass());
        assertEquals(1, runner.backend.store().controllersOf(house).size());
    }

    /** The phone is on the device's access point, whose DHCP server gives its own address (loopback here) as the gateway. */
    private void onAccessPointOf(String bssid) {
        WifiManager wifi = (WifiManager) runner.app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Veltaren-AP");
        // The BSSID is set to the device's MAC, so the connection looks like that device's access
        // point.
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the address with its first octet in the low byte. 127 | 1 << 24 =
        // 16777343, whose bytes from low to high are 127, 0, 0, 1, which reads as 127.0.0.1.
        dhcp.gateway = 127 | 1 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }
}
