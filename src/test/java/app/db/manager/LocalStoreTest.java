/*
 * Robolectric tests of the house, floor, room and device managers. Each test starts from tables
 * emptied in clearStore, writes beans through the managers' save or refresh calls, and reads them
 * back through their queries. The helpers build minimal room and device beans, and roomSort sets a
 * device's place within its room. The tests pin down ordering, the difference between updating
 * rows and replacing a table, the common room for devices without one, favourite sorting, and the
 * configuration a device takes from its type.
 */
package app.db.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceState;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.entity.RoomBean;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The local store the home screen reads: houses, floors, rooms and devices through the db managers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoreTest {
    /**
     * The room serial the store is expected to give devices that have no room and devices moved
     * out of a reset room.
     */
    private static final String COMMON_ROOM = "00000000-0000-0000-0000-000000000000";
    private Context context;

    @Before
    public void clearStore() {
        // Empties all four stores before each test, so counts and first-item checks see only this
        // test's rows.
        context = RuntimeEnvironment.getApplication();
        HouseDBManager.getInstance(context).clearTable();
        FloorDBManager.getInstance(context).clearTable();
        RoomDBManager.getInstance(context).clearTable();
        DeviceDbManager.getInstance(context).clearAll();
    }

    @Test
    public void houseWithTwoFloorsReadsBackByHouseFloorAndRoom() {
        HouseBean house = new HouseBean();
        house.setHouseSerialNo("h1");
        house.setName("Home");
        HouseDBManager.getInstance(context).saveHouses(Arrays.asList(house));
        // Floors f1 and f2 belong to house h1. The assertion below expects them back in the order
        // f1, f2.
        FloorDBManager.getInstance(context).saveFloors(Arrays.asList(
                new FloorBean(null, "f1", "h1", "Ground", 0, "2024-01-01"),
                new FloorBean(null, "f2", "h1", "Upstairs", 0, "2024-01-02")));
        // Kitchen and Hall are on f1 and Bedroom is on f2. The second argument of saveRooms is
        // passed as null.
        RoomDBManager.getInstance(context).saveRooms(Arrays.asList(
                room("r1", "Kitchen", "f1", "2024-01-01"), room("r2", "Hall", "f1", "2024-01-02"),
                room("r3", "Bedroom", "f2", "2024-01-03")), null);
        // The lamp d1 has roomSort 2 and power 1, and d2 has roomSort 1. So the kitchen query
        // should list d2 before d1.
        DeviceBean lamp = device("d1", "r1", 2);
        lamp.setStateData(stateWithPower(1));
        DeviceDbManager.getInstance(context).saveDevices(Arrays.asList(lamp, device("d2", "r1", 1), device("d3", "r3", 1)));

        assertEquals("Home", HouseDBManager.getInstance(context).getHouse("h1").getName());
        List<FloorBean> floors = FloorDBManager.getInstance(context).getFloorsByHouse("h1");
        assertEquals(Arrays.asList("f1", "f2"), Arrays.asList(floors.get(0).getFloorSerialNo(), floors.get(1).getFloorSerialNo()));
        List<RoomBean> rooms = RoomDBManager.getInstance(context).listRoomsOfFloor("f1");
        assertEquals(2, rooms.size());
        assertEquals("Kitchen", rooms.get(0).getRoomName());
        // The display name joins the floor name and the room name with no separator: Ground plus
        // Kitchen gives GroundKitchen.
        assertEquals("GroundKitchen", RoomDBManager.getInstance(context).getRoomDisplayName("r1"));

        // a room's devices come in room order, through the manager and through the room's relation
        List<DeviceBean> kitchen = DeviceDbManager.getInstance(context).queryRoomDevices("r1");
        assertEquals(Arrays.asList("d2", "d1"), Arrays.asList(kitchen.get(0).getDeviceSerialNo(), kitchen.get(1).getDeviceSerialNo()));
        // d1 comes second after sorting, and its stored power of 1 reads back as open.
        assertTrue(kitchen.get(1).getIsOpen());
        // rooms.get(0) is Kitchen, and its getDevices relation finds the same two devices the
        // manager returned.
        assertEquals(2, rooms.get(0).getDevices().size());
        assertEquals(1, DeviceDbManager.getInstance(context).countRoomDevices("r3"));
    }

    @Test
    public void saveUpdatesTheStoredRowWhileRefreshReplacesTheTable() {
        RoomDBManager rooms = RoomDBManager.getInstance(context);
        rooms.saveRoom(room("r1", "Kitchen", "f1", "2024-01-01"));
        // Saving the same serial r1 a second time updates the row instead of adding one, so one
        // room with the newer name remains.
        rooms.saveRoom(room("r1", "Kitchen 2", "f1", "2024-01-01"));
        assertEquals(1, rooms.getRooms().size());
        assertEquals("Kitchen 2", rooms.getRoom("r1").getRoomName());

        // refreshAllRooms drops every stored room and keeps only the list given, so r1 is gone and
        // only r9 is left.
        rooms.refreshAllRooms(Arrays.asList(room("r9", "Study", "f1", "2024-01-05")), null);
        assertNull(rooms.getRoom("r1"));
        assertEquals(1, rooms.getRooms().size());

        // a device that comes without a room lands in the common room
        DeviceDbManager devices = DeviceDbManager.getInstance(context);
        // d2 has no room. Its stored copy carries the common room serial and link type 2.
        devices.refreshAllDevices(Arrays.asList(device("d1", "r9", 0), device("d2", null, 0)), null);
        DeviceBean loose = devices.getDeviceBySerialNo("d2");
        assertEquals(COMMON_ROOM, loose.getRoomSerialNo());
        assertEquals(2, loose.getLinkType());
        // A second full refresh that contains only d3 removes d1.
        devices.refreshAllDevices(Arrays.asList(device("d3", "r9", 0)), null);
        assertNull(devices.getDeviceBySerialNo("d1"));
    }

    @Test
    public void resettingARoomMovesItsDevicesToTheCommonRoom() {
        DeviceDbManager devices = DeviceDbManager.getInstance(context);
        devices.saveDevices(Arrays.asList(device("d1", "r1", 0), device("d2", "r1", 1), device("d3", "r2", 0)));
        // r1 goes from 2 devices to 0 and the common room from 0 to 2, while r2 keeps its single
        // device.
        devices.resetRoomDevices("r1");
        assertEquals(0, devices.countRoomDevices("r1"));
        assertEquals(2, devices.countRoomDevices(COMMON_ROOM));
        assertEquals(1, devices.countRoomDevices("r2"));
    }

    @Test
    public void favouritesAndMovedDevicesGoToTheFront() {
        DeviceDbManager devices = DeviceDbManager.getInstance(context);
        DeviceBean a = device("a", "r1", 0);
        a.setSort(1);
        DeviceBean b = device("b", "r1", 1);
        b.setSort(2);
        // Stores a with sort 1 and b with sort 2. Those values are the ones restored when a device
        // leaves the favourites.
        devices.refreshDevices(Arrays.asList(a, b));

        devices.setFavouriteBatch(true, Arrays.asList("a", "b"));
        List<DeviceBean> favourites = devices.queryFavouriteDevices();
        assertEquals(2, favourites.size());
        // With true, updateSort moves b to the front of the favourites list. No room applies
        // there, so the third argument is null.
        devices.updateSort(true, "b", null);
        assertEquals("b", devices.queryFavouriteDevices().get(0).getDeviceSerialNo());

        // With false and room r1, b moves to the front of r1's order, although its roomSort of 1
        // had placed it after a, which has 0.
        devices.updateSort(false, "b", "r1");
        assertEquals("b", devices.queryRoomDevices("r1").get(0).getDeviceSerialNo());

        // leaving the favourites restores the sort the device had before
        devices.setFavouriteBatch(false, Arrays.asList("b"));
        DeviceBean restored = devices.getDeviceBySerialNo("b");
        assertFalse(restored.getIsFavourite());
        // b is back at sort 2 even though updateSort moved it to the front in between.
        assertEquals(2, restored.getSort());
    }

    @Test
    public void aStoredDeviceTakesTheConfigurationOfItsType() {
        DeviceBean lamp = device("d1", "r1", 0);
        lamp.setDeviceType("adjustLight");
        DeviceBean unknown = device("d2", "r1", 1);
        unknown.setDeviceType("no-such-type");
        // The test expects adjustLight to bring type light and a first trigger key of power.
        // no-such-type brings no configuration, so its type stays null and only one device counts
        // as a trigger device.
        DeviceDbManager.getInstance(context).refreshAllDevices(Arrays.asList(lamp, unknown), null);

        DeviceBean stored = DeviceDbManager.getInstance(context).getDeviceBySerialNo("d1");
        assertEquals("light", stored.getType());
        assertEquals("power", stored.getTriggerData().get(0).getKey());
        assertEquals(1, DeviceDbManager.getInstance(context).queryTriggerDevices().size());
        assertNull(DeviceDbManager.getInstance(context).getDeviceBySerialNo("d2").getType());
    }

    /**
     * Fixes house h1 "Home" and the remaining fields, so tests vary only serial, name, floor and
     * creation time.
     */
    private static RoomBean room(String serialNo, String name, String floorSerialNo, String createTime) {
        return new RoomBean(null, serialNo, name, floorSerialNo, null, "h1", "Home", false, createTime, 0);
    }

    /**
     * A minimal device whose name follows its serial, for example "Device d1". roomSort sets its
     * place within the room.
     */
    private static DeviceBean device(String serialNo, String roomSerialNo, int roomSort) {
        DeviceBean device = new DeviceBean();
        device.setDeviceSerialNo(serialNo);
        device.setRoomSerialNo(roomSerialNo);
        device.setRoomSort(roomSort);
        device.setName("Device " + serialNo);
        return device;
    }

    /**
     * Builds a state whose status reports only the given power value.
     */
    private static DeviceState stateWithPower(int power) {
        DeviceState state = new DeviceState();
        DeviceState.StatusDTO status = new DeviceState.StatusDTO();
        status.setPower(power);
        state.setStatus(status);
        return state;
    }
}
