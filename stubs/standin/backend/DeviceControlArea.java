// Stand-in for the smart-home cloud API: commanding devices and running scenes (each device obeys at
// once, and the hub pushes its new state to the house), and the home card options (pin to top, big card).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class DeviceControlArea implements Backend.Area {

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {deviceList: [{deviceSerialNo, stateData {status {...}}}]} -> nothing; each device takes the status values
        backend.on("device/deviceitem/operationdevice", call -> {
            JsonElement list = call.data.get("deviceList");
            if (list == null || !list.isJsonArray()) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Missing deviceList");
            }
            for (JsonElement item : list.getAsJsonArray()) {
                JsonObject command = item.getAsJsonObject();
                JsonObject device = store.device(call.user, Store.text(command, "deviceSerialNo"));
                JsonElement state = command.get("stateData");
                JsonElement status = state != null && state.isJsonObject() ? state.getAsJsonObject().get("status") : null;
                if (status == null || !status.isJsonObject()) {
                    throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Missing stateData.status");
                }
                backend.operateDevice(Store.text(device, "deviceSerialNo"), status.getAsJsonObject());
            }
            return null;
        });
        // {sceneSerialNo} -> nothing; each device task (sceneTaskType 1) of the scene is carried out in order
        backend.on("device/scene/operation", call -> {
            JsonObject scene = store.scene(call.user, call.need("sceneSerialNo"));
            JsonElement tasks = scene.get("sceneTasks");
            for (JsonElement item : tasks != null && tasks.isJsonArray() ? tasks.getAsJsonArray() : new JsonArray()) {
                JsonObject task = item.getAsJsonObject();
                JsonElement instruct = task.get("sceneDeviceInstruct");
                if (!"1".equals(Store.text(task, "sceneTaskType")) || instruct == null || !instruct.isJsonObject()) {
                    continue;
                }
                String deviceSerialNo = Store.text(instruct.getAsJsonObject(), "deviceItemSerialNo");
                JsonObject state = instruct.getAsJsonObject().getAsJsonObject("deviceItemStateData");
                if (store.devices.containsKey(deviceSerialNo) && state != null && state.has("status")) {
                    backend.operateDevice(deviceSerialNo, state.getAsJsonObject("status"));
                }
            }
            return null;
        });
        // {deviceSerialNoList, isTop, linkType (2: the favourites list, 1: the device's room)} -> nothing;
        // a device put on top sorts before the others of that list
        backend.on("device/devicesort/topdevice", call -> {
            boolean favourites = (int) call.num("linkType", 1) == 2;
            String key = favourites ? "sort" : "roomSort";
            boolean top = "true".equals(call.str("isTop"));
            for (String serialNo : call.strings("deviceSerialNoList")) {
                JsonObject device = store.device(call.user, serialNo);
                if (top) {
                    device.addProperty(key, first(store, device, favourites, key));
                }
            }
            return null;
        });
        // {deviceSerialNoList, isSwitch} -> nothing; isSwitch: the home page shows the device's big card
        backend.on("device/deviceitem/isswitch", call -> {
            boolean isSwitch = "true".equals(call.need("isSwitch"));
            for (String serialNo : call.strings("deviceSerialNoList")) {
                store.device(call.user, serialNo).addProperty("isSwitch", isSwitch);
            }
            return null;
        });
    }

    /** The place before every other device of the list (the house's favourites, or the device's room); kept if it is first already. */
    private static int first(Store store, JsonObject device, boolean favourites, String key) {
        int first = number(device, key);
        for (JsonObject other : store.inHouse(store.devices, Store.text(device, "houseSerialNo"))) {
            boolean sameList = favourites ? other.get("isFavourite").getAsBoolean()
                    : String.valueOf(Store.text(other, "roomSerialNo")).equals(String.valueOf(Store.text(device, "roomSerialNo")));
            if (sameList && other != device) {
                first = Math.min(first, number(other, key) - 1);
            }
        }
        return first;
    }

    private static int number(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : 0;
    }
}
