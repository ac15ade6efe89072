// Stand-in for the smart-home cloud API: a house's floors and rooms as room management, the add-room
// screen and the floor picker change them (add, rename, move a room to another floor, delete).
package standin.backend;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

final class RoomArea implements Backend.Area {

    /** The service's refusal to delete a floor that still holds rooms. */
    static final int FLOOR_HAS_ROOMS = 12007;

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {floorSerialNo, name} -> RoomBean
        backend.on("user/room/create", call -> {
            String floorSerialNo = Store.text(floor(store, call), "floorSerialNo");
            return store.roomView(store.rooms.get(store.addRoom(floorSerialNo, call.need("name"))));
        });
        // {roomSerialNo, floorSerialNo, name} -> nothing; renames the room and puts it on the floor
        backend.on("user/room/edit", call -> {
            JsonObject room = room(store, call);
            JsonObject floor = floor(store, call);
            if (!Store.text(floor, "houseSerialNo").equals(Store.text(room, "houseSerialNo"))) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "The floor is in another house");
            }
            room.addProperty("roomName", call.need("name"));
            room.addProperty("floorSerialNo", Store.text(floor, "floorSerialNo"));
            return null;
        });
        // {roomSerialNo} -> nothing; the room's devices go to the house's common area
        backend.on("user/room/delete", call -> {
            String roomSerialNo = Store.text(room(store, call), "roomSerialNo");
            store.rooms.remove(roomSerialNo);
            for (JsonObject device : store.devices.values()) {
                if (roomSerialNo.equals(Store.text(device, "roomSerialNo"))) {
                    device.add("roomSerialNo", JsonNull.INSTANCE);
                }
            }
            return null;
        });
        // {houseSerialNo, floorName} -> FloorBean; the first floor added to a house that had only its
        // own floor takes that floor's rooms, as AddRoomActivity moves them on the phone
        backend.on("user/floor/create", call -> {
            String house = Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
            String base = store.inHouse(store.floors, house).size() == 1 ? store.baseFloor(house) : null;
            String floorSerialNo = store.addFloor(house, call.need("floorName"), 0);
            for (JsonObject room : store.inHouse(store.rooms, house)) {
                if (base != null && base.equals(Store.text(room, "floorSerialNo"))) {
                    room.addProperty("floorSerialNo", floorSerialNo);
                }
            }
            return store.floors.get(floorSerialNo);
        });
        // {floorSerialNo, newName} -> nothing
        backend.on("user/floor/editname", call -> {
            JsonObject floor = floor(store, call);
            floor.addProperty("floorName", call.need("newName"));
            return null;
        });
        // {floorSerialNo} -> nothing, or FLOOR_HAS_ROOMS while rooms are on it
        backend.on("user/floor/delete", call -> {
            String floorSerialNo = Store.text(floor(store, call), "floorSerialNo");
            for (JsonObject room : store.rooms.values()) {
                if (floorSerialNo.equals(Store.text(room, "floorSerialNo"))) {
                    throw new ApiCall.Fail(FLOOR_HAS_ROOMS, "Move or delete the floor's rooms first");
                }
            }
            store.floors.remove(floorSerialNo);
            return null;
        });
    }

    /** The call's floor, in a house the user is in. */
    private static JsonObject floor(Store store, ApiCall call) {
        return inUsersHouse(store, call, store.floors.get(call.need("floorSerialNo")));
    }

    /** The call's room, in a house the user is in. */
    private static JsonObject room(Store store, ApiCall call) {
        return inUsersHouse(store, call, store.rooms.get(call.need("roomSerialNo")));
    }

    private static JsonObject inUsersHouse(Store store, ApiCall call, JsonObject record) {
        if (record == null) {
            throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "No such floor or room");
        }
        store.houseOf(call.user, Store.text(record, "houseSerialNo"));
        return record;
    }
}
