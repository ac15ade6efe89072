/*
 * Drives room and floor management from House management and checks both the order of texts on
 * screen and where the store places each room. seed starts the app with one owner and a floor
 * Ground holding the Hall, then opens room management. roomsByFloor reads back each room of the
 * house with its floor name, in name order. The second test changes the store behind the app's
 * back, to check that the service refuses a floor delete the screen allowed.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.activity.AddRoomActivity;
import com.veltaren.phone.ui.activity.RoomManagementActivity;
import com.veltaren.phone.ui.activity.SelectFloorRoomActivity;
import com.veltaren.phone.ui.activity.SmartControlActivity;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Store;

/** Rooms and floors, from Me > House management > Rooms and floors. */
@RunWith(RobolectricTestRunner.class)
public class RoomsJobTest {
    private AppRunner runner;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    /** An owner of a house with the floor Ground holding the Hall, on the room management screen. */
    private String seed(String phone) {
        runner = AppRunner.start();
        String house = runner.backend.addHouse(runner.backend.registerUser(phone, "secret1").phone, "Villa");
        // addFloor returns the new floor's serial, which addRoom takes as the room's floor.
        runner.backend.addRoom(house, runner.backend.addFloor(house, "Ground"), "Hall");
        runner.savedLogin(phone, "secret1");
        runner.launch();
        runner.tap("Me").tap(R.id.home_manage).tap(R.id.btn_room_manage);
        return house;
    }

    @Test
    public void roomsAndFloorsAreAddedRenamedMovedAndDeleted() {
        String house = seed("13600000001");
        // a room needs a name; a floor added on the way is offered at once
        runner.tap("Add").tap("Save");
        assertEquals("房间名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(AddRoomActivity.class, runner.current().getClass());
        // A floor made from the popup is listed at once; tapping it picks it for Bedroom.
        runner.tap(R.id.add_floor).typeOnPopup(R.id.edit_name, "Upstairs").tap(R.id.btn_save);
        runner.tap("Upstairs").type(R.id.edit_name, "Bedroom").tap("Save");
        // No floor is picked here, and the result shows Kitchen placed on Ground.
        runner.tap("Add").type(R.id.edit_name, "Kitchen").tap("Save");
        // Each floor is listed as its name, its More button, then its rooms.
        assertEquals(Arrays.asList("Rooms and floors", "Add", "Ground", "More", "Hall", "Kitchen", "Upstairs", "More", "Bedroom"), runner.texts());

        // the Hall is renamed, then moved to Upstairs in the floor picker, where one more floor is added
        runner.tap("Hall").tap(R.id.btn_room).type(R.id.edit_name, "Lounge").tap(R.id.btn_save);
        // The floor picker has its own Add; Attic is created empty.
        runner.tap(R.id.btn_floor).tap("Add").type(R.id.edit_name, "Attic").tap(R.id.btn_save);
        runner.tapIn("Upstairs", R.id.checkbox).back();
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Lounge", "Upstairs")));
        runner.back();
        assertEquals(RoomManagementActivity.class, runner.current().getClass());
        // Attic has no room, so its row ends with an Add room entry instead.
        assertEquals(Arrays.asList("Rooms and floors", "Add", "Ground", "More", "Kitchen", "Upstairs", "More", "Lounge", "Bedroom",
                "Attic", "More", "Add room"), runner.texts());

        // a floor that still has rooms is not deleted; an empty one is
        runner.tapIn("Ground", R.id.btn_more).tap("删除楼层");
        assertTrue(runner.texts().toString(), runner.texts().contains(runner.app.getString(R.string.floor_has_room_delete_hint)));
        runner.tapIn("Attic", R.id.btn_more).tap("删除楼层").tap("Confirm");
        assertTrue(runner.texts().toString(), !runner.texts().contains("Attic"));
        // The TreeMap prints in name order; Hall is gone because it was renamed Lounge.
        assertEquals("{Bedroom=Upstairs, Kitchen=Ground, Lounge=Upstairs}", roomsByFloor(house).toString());
    }

    @Test
    public void theServiceRefusesAFloorThatGotRoomsSinceTheSync() {
        String house = seed("13600000002");
        // Leaving without saving a room keeps Attic on the list as an empty floor.
        runner.tap("Add").tap(R.id.add_floor).typeOnPopup(R.id.edit_name, "Attic").tap(R.id.btn_save).back();
        assertTrue(runner.texts().toString(), runner.texts().contains("Attic"));
        // another member puts a room on the Attic meanwhile
        String attic = null;
        for (JsonObject floor : runner.backend.store().floors.values()) {
            if ("Attic".equals(floor.get("floorName").getAsString())) attic = floor.get("floorSerialNo").getAsString();
        }
        // The room goes straight into the store, so the screen still shows Attic empty.
        runner.backend.addRoom(house, attic, "Loft");

        // The app lets the delete through, so the refusal and its toast come from the service.
        runner.tapIn("Attic", R.id.btn_more).tap("删除楼层").tap("Confirm");
        assertEquals("Move or delete the floor's rooms first", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.texts().toString(), runner.texts().contains("Attic"));
        assertTrue(runner.backend.store().floors.containsKey(attic));
    }

    @Test
    public void aRoomAddedHereIsOfferedWhereTheAppPlacesADevice() {
        runner = AppRunner.start();
        String house = runner.backend.addHouse(runner.backend.registerUser("13600000003", "secret1").phone, "Villa");
        String lamp = runner.backend.addDevice(house, runner.backend.addRoom(house, null, "Hall"), "Desk lamp", "switch");
        runner.savedLogin("13600000003", "secret1");
        runner.launch();
        runner.tap("Me").tap(R.id.home_manage).tap(R.id.btn_room_manage);
        runner.tap("Add").type(R.id.edit_name, "Study").tap("Save").back().back();

        // the lamp is moved from the appliance list, in the room picker
        runner.tap(R.id.controller_manage).tap("Smart appliances");
        ((AppActivity) runner.current()).getTitleBar().getRightView().performClick();
        runner.settle().tap(R.id.checkbox).tap(R.id.btn_belong);
        assertEquals(SelectFloorRoomActivity.class, runner.current().getClass());
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("Hall", "Study")));
        runner.tapIn("Study", R.id.checkbox).tap("OK");
        assertEquals(SmartControlActivity.class, runner.current().getClass());
        // The lamp's roomSerialNo must now lead to the Study.
        assertEquals("Study", runner.backend.store().rooms.get(
                runner.backend.store().devices.get(lamp).get("roomSerialNo").getAsString()).get("roomName").getAsString());
    }

    /** The house's room names, each with its floor's name, as the stand-in keeps them. */
    private Map<String, String> roomsByFloor(String house) {
        Store store = runner.backend.store();
        Map<String, String> placed = new TreeMap<>();
        for (JsonObject room : store.inHouse(store.rooms, house)) {
            // Every room must have a floor in the store, or get returns null and this line throws;
            // only the first test calls this, and all its rooms are on floors.
            placed.put(room.get("roomName").getAsString(),
                    store.floors.get(room.get("floorSerialNo").getAsString()).get("floorName").getAsString());
        }
        return placed;
    }
}
