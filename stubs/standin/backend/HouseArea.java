// Stand-in for the smart-home cloud API: the user's houses and the lists HouseDataLoader syncs for one
// house (floors, rooms, devices, scenes, controllers), the default house, and making a house.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class HouseArea implements Backend.Area {

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {} -> List<HouseBean>, the default house first
        backend.on("user/house/getbasichouseinfolist", call -> store.housesOf(call.user));
        // {houseSerialNo} -> List<HouseBean> holding that house
        backend.on("device/house/homepage", call -> {
            JsonArray list = new JsonArray();
            list.add(store.houseView(store.houseOf(call.user, call.need("houseSerialNo")), call.user));
            return list;
        });
        // {houseSerialNo} -> nothing
        backend.on("user/user/editdefaulthouse", call -> {
            call.user.defaultHouse = Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
            return null;
        });
        // {name, avatar, longitude, latitude, provinceId, province, cityId, city, districtId, district,
        //  address, isFlatFloor, type, roomNames} -> HouseBean; the user owns it, registration reaches 3
        backend.on("user/house/create", call -> {
            JsonObject fields = new JsonObject();
            fields.addProperty("name", call.need("name"));
            fields.addProperty("type", (int) call.num("type", 0));
            fields.addProperty("longitude", call.num("longitude", 0));
            fields.addProperty("latitude", call.num("latitude", 0));
            fields.addProperty("range", (int) call.num("range", 0));
            for (String key : new String[]{"avatar", "address", "provinceId", "province", "cityId", "city", "districtId", "district"}) {
                fields.addProperty(key, call.str(key));
            }
            return store.houseView(store.createHouse(call.user, fields, call.strings("roomNames")), call.user);
        });
        // {houseSerialNo} -> List<FloorBean>, List<RoomBean>, List<DeviceBean>, List<SceneBean>, List<ControllerBean>
        backend.on("user/house/getfloors", call -> store.floorsOf(house(store, call)));
        backend.on("user/house/getrooms", call -> store.roomsOf(house(store, call)));
        backend.on("device/house/allDevices", call -> store.devicesOf(house(store, call)));
        backend.on("device/scene/gethousescenes", call -> store.scenesOf(house(store, call)));
        backend.on("device/house/controllerbases", call -> store.controllersOf(house(store, call)));
    }

    /** The serial number of the call's house, checked to be one the user is in. */
    private static String house(Store store, ApiCall call) {
        return Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
    }
}
