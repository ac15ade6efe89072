// Stand-in for the smart-home cloud API: adding controllers to a house by serial number (wired), by
// MAC after network configuration (Wi-Fi), and through the house's gateways (Bluetooth scans and adds,
// each a query the app polls by its code). A controller the cloud knows (Store.madeControllers) joins
// the house with the devices its product model brings, in the house's common area.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AddDeviceArea implements Backend.Area {

    /** Codes AddDevice3Activity tells apart: the controller is in this house already, or in another one. */
    static final int ADDED_HERE = 20134;
    static final int ADDED_ELSEWHERE = 20135;
    /** QueryCodeResultBean.queryStateType of a query still running, done, failed. */
    static final int RUNNING = 1;
    static final int DONE = 2;
    static final int FAILED = 3;
    /** QueryCodeResultBean.queryType of a scan and of an add. */
    static final int SCAN = 1;
    static final int ADD = 2;

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {deviceSn, houseSerialNo, masterSerialNo (absent when none)} -> ControllerBean with its deviceItems;
        // a serial number the cloud does not know is an error the app retries on
        backend.on("device/controller/add", call -> add(store, call, made(store, "deviceSn", call.need("deviceSn"))));
        // {deviceMac, houseSerialNo, masterSerialNo (absent when none)} -> ControllerBean with its deviceItems
        backend.on("device/controller/wifiadd", call -> add(store, call, made(store, "deviceMac", call.need("deviceMac"))));
        // {houseSerialNo} -> QueryCodeResultListBean: one scan running for each gateway of the house
        backend.on("device/controller/scanbluetooth", call -> {
            String house = Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
            List<JsonObject> scans = new ArrayList<>();
            for (JsonObject controller : store.inHouse(store.controllers, house)) {
                if (isGateway(Store.text(controller, "productModel"))) {
                    JsonObject request = new JsonObject();
                    request.addProperty("controllerSerialNo", Store.text(controller, "controllerSerialNo"));
                    scans.add(query(store, SCAN, request));
                }
            }
            return list(scans);
        });
        // {queryCodes} -> QueryCodeResultListBean: each scan ends with the controllers in range of its
        // gateway's house that no house has yet (List<ScanWirelessControllerBean>, that gateway their master)
        backend.on("device/controller/queryscanbluetooth", call -> list(endScans(store, call)));
        // {queryCodes} -> QueryCodeResultListBean: the scans still running end as for a query
        backend.on("device/controller/stopscanbluetooth", call -> list(endScans(store, call)));
        // {addControllerList: [ScanWirelessControllerBean]} -> QueryCodeResultListBean: one add running for each
        backend.on("device/controller/addbluetooth", call -> {
            List<JsonObject> adds = new ArrayList<>();
            JsonElement list = call.data.get("addControllerList");
            for (JsonElement scanned : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                adds.add(query(store, ADD, scanned.getAsJsonObject()));
            }
            return list(adds);
        });
        // {queryCodes} -> QueryCodeResultListBean<String, String>: each add still running is done by its
        // first master controller, its rspData the deviceSn (failed: a controller out of range or in a house)
        backend.on("device/controller/queryaddbluetooth", call -> {
            List<JsonObject> adds = new ArrayList<>();
            for (JsonObject add : queried(store, call, ADD)) {
                if (add.get("queryStateType").getAsInt() == RUNNING) {
                    JsonObject request = add.getAsJsonObject("request");
                    add.addProperty("rspData", Store.text(request, "deviceSn"));
                    add.addProperty("queryStateType", addBluetooth(store, call.user, request) ? DONE : FAILED);
                    add.addProperty("updateTime", Store.now());
                }
                adds.add(add);
            }
            return list(adds);
        });
    }

    /** The known controller whose field has the value; none is an error the app takes as not there yet. */
    private static JsonObject made(Store store, String field, String value) {
        for (JsonObject made : store.madeControllers.values()) {
            if (value.equalsIgnoreCase(Store.text(made, field))) {
                return made;
            }
        }
        throw new ApiCall.Fail(ApiCall.Fail.NOT_FOUND, "No controller " + value + " is online");
    }

    /** Puts the known controller in the call's house, or fails if a house has it; its ControllerBean. */
    private static JsonElement add(Store store, ApiCall call, JsonObject made) {
        String house = Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
        JsonObject present = controllerWithSn(store, Store.text(made, "deviceSn"));
        if (present != null) {
            throw house.equals(Store.text(present, "houseSerialNo"))
                    ? new ApiCall.Fail(ADDED_HERE, "This device is in the house already")
                    : new ApiCall.Fail(ADDED_ELSEWHERE, "This device was added by someone else");
        }
        String model = Store.text(made, "productModel");
        List<JsonObject> items = new ArrayList<>();
        for (String type : deviceTypes(model)) {
            JsonObject item = new JsonObject();
            item.addProperty("deviceType", type);
            item.addProperty("name", deviceName(type));
            items.add(item);
        }
        String controller = join(store, house, made, modelName(model), call.str("masterSerialNo"), items);
        for (JsonElement view : store.controllersOf(house)) {
            if (controller.equals(Store.text(view.getAsJsonObject(), "controllerSerialNo"))) {
                return view;
            }
        }
        return null;
    }

    /**
     * Makes the controller in the house, under the master (null: none), with one device per item
     * {deviceType, name, imageUrl, roomSerialNo} (a room not in the house: its common area); its serial.
     */
    private static String join(Store store, String house, JsonObject made, String name, String masterSerialNo, List<JsonObject> items) {
        String model = Store.text(made, "productModel");
        String serialNo = store.addController(house, name, model);
        JsonObject controller = store.controllers.get(serialNo);
        controller.addProperty("deviceSn", Store.text(made, "deviceSn"));
        controller.addProperty("deviceMac", Store.text(made, "deviceMac"));
        controller.addProperty("masterSerialNo", masterSerialNo);
        controller.addProperty("isSlave", masterSerialNo != null);
        for (JsonObject item : items) {
            String room = Store.text(item, "roomSerialNo");
            JsonObject inRoom = room == null ? null : store.rooms.get(room);
            boolean here = inRoom != null && house.equals(Store.text(inRoom, "houseSerialNo"));
            String device = store.addDevice(house, here ? room : null, Store.text(item, "name"), Store.text(item, "deviceType"));
            store.devices.get(device).addProperty("controllerSerialNo", serialNo);
            store.devices.get(device).addProperty("productModel", model);
            store.devices.get(device).addProperty("imageUrl", Store.text(item, "imageUrl"));
        }
        return serialNo;
    }

    private static JsonObject controllerWithSn(Store store, String deviceSn) {
        for (JsonObject controller : store.controllers.values()) {
            if (deviceSn.equalsIgnoreCase(Store.text(controller, "deviceSn"))) {
                return controller;
            }
        }
        return null;
    }

    // ---- Bluetooth

    /** A new query (QueryCodeResultBean) of the type, running, with the request it runs; codes count up from 1. */
    private static JsonObject query(Store store, int type, JsonObject request) {
        int code = store.bluetoothQueries.size() + 1;
        JsonObject query = new JsonObject();
        query.addProperty("queryCodeLong", code);
        query.addProperty("queryCode", String.valueOf(code));
        query.addProperty("queryType", type);
        query.addProperty("queryStateType", RUNNING);
        query.addProperty("createTime", Store.now());
        query.addProperty("updateTime", Store.now());
        query.add("request", request);
        store.bluetoothQueries.put(String.valueOf(code), query);
        return query;
    }

    /** The call's queries (queryCodes) of the type, in the order asked. */
    private static List<JsonObject> queried(Store store, ApiCall call, int type) {
        List<JsonObject> list = new ArrayList<>();
        for (String code : call.strings("queryCodes")) {
            JsonObject query = store.bluetoothQueries.get(code);
            if (query != null && query.get("queryType").getAsInt() == type) {
                list.add(query);
            }
        }
        return list;
    }

    /** Ends the call's scans still running with what their gateways find. */
    private static List<JsonObject> endScans(Store store, ApiCall call) {
        List<JsonObject> scans = queried(store, call, SCAN);
        for (JsonObject scan : scans) {
            if (scan.get("queryStateType").getAsInt() == RUNNING) {
                JsonObject gateway = store.controllers.get(Store.text(scan.getAsJsonObject("request"), "controllerSerialNo"));
                scan.add("rspData", gateway == null ? new JsonArray() : found(store, gateway));
                scan.addProperty("queryStateType", gateway == null ? FAILED : DONE);
                scan.addProperty("updateTime", Store.now());
            }
        }
        return scans;
    }

    /** The controllers in range of the gateway's house and in no house, as ScanWirelessControllerBean. */
    private static JsonArray found(Store store, JsonObject gateway) {
        JsonArray list = new JsonArray();
        String house = Store.text(gateway, "houseSerialNo");
        for (String deviceSn : store.inRange.getOrDefault(house, Collections.emptyList())) {
            JsonObject made = store.madeControllers.get(deviceSn);
            if (controllerWithSn(store, deviceSn) != null) {
                continue;
            }
            String model = Store.text(made, "productModel");
            JsonObject master = new JsonObject();
            master.addProperty("controllerSerialNo", Store.text(gateway, "controllerSerialNo"));
            master.addProperty("name", Store.text(gateway, "name"));
            master.addProperty("codeNo", Store.text(gateway, "codeNo"));
            JsonArray masters = new JsonArray();
            masters.add(master);
            JsonArray items = new JsonArray();
            for (String type : deviceTypes(model)) {
                JsonObject item = new JsonObject();
                item.addProperty("deviceType", type);
                item.addProperty("name", deviceName(type));
                // linkType 2: the house's common area, no room
                item.addProperty("linkType", 2);
                items.add(item);
            }
            JsonObject scanned = new JsonObject();
            scanned.addProperty("deviceSn", deviceSn);
            scanned.addProperty("name", modelName(model));
            scanned.add("masterControllers", masters);
            scanned.add("deviceItems", items);
            list.add(scanned);
        }
        return list;
    }

    /** Adds the scanned controller (ScanWirelessControllerBean) under its first master; false if it can't be. */
    private static boolean addBluetooth(Store store, Store.User user, JsonObject scanned) {
        String deviceSn = Store.text(scanned, "deviceSn");
        JsonObject made = deviceSn == null ? null : store.madeControllers.get(deviceSn);
        JsonArray masters = scanned.has("masterControllers") ? scanned.getAsJsonArray("masterControllers") : new JsonArray();
        JsonObject gateway = masters.size() == 0 ? null
                : store.controllers.get(Store.text(masters.get(0).getAsJsonObject(), "controllerSerialNo"));
        if (made == null || gateway == null || controllerWithSn(store, deviceSn) != null) {
            return false;
        }
        String house = Store.text(gateway, "houseSerialNo");
        if (store.roleOf(user, house) == null || !store.inRange.getOrDefault(house, Collections.emptyList()).contains(deviceSn)) {
            return false;
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : scanned.has("deviceItems") ? scanned.getAsJsonArray("deviceItems") : new JsonArray()) {
            items.add(item.getAsJsonObject());
        }
        String name = Store.text(scanned, "name");
        join(store, house, made, name != null ? name : modelName(Store.text(made, "productModel")),
                Store.text(gateway, "controllerSerialNo"), items);
        return true;
    }

    /** QueryCodeResultListBean of the queries, without the requests they run. */
    private static JsonObject list(List<JsonObject> queries) {
        JsonArray array = new JsonArray();
        for (JsonObject query : queries) {
            JsonObject view = query.deepCopy();
            view.remove("request");
            array.add(view);
        }
        JsonObject o = new JsonObject();
        o.add("asyncQueryResList", array);
        return o;
    }

    // ---- product models, in the app's categories (DeviceStatusFormatter.getCategoryNameByModel)

    /** Translators (0x1001-0x1005, 0x2001-0x2003) are the gateways: they scan for and add Bluetooth controllers. */
    static boolean isGateway(String productModel) {
        return productModel != null && productModel.matches("0x100[1-5]|0x200[1-3]");
    }

    /**
     * The device types (device_config names) a controller of the model brings: a light controller
     * (0x0001-0x0008) one light, dimmable on 0x0005 and 0x0008 (DeviceSettingActivity gives those a
     * dimming cycle); a gateway an infrared remote it learns and sends codes for; other models none.
     */
    static List<String> deviceTypes(String productModel) {
        if (productModel == null) {
            return Collections.emptyList();
        }
        if (productModel.matches("0x000[58]")) {
            return Collections.singletonList("adjustLight");
        }
        if (productModel.matches("0x000[1-8]")) {
            return Collections.singletonList("switch");
        }
        if (isGateway(productModel)) {
            return Collections.singletonList("infra-red_key_1");
        }
        return Collections.emptyList();
    }

    static String modelName(String productModel) {
        if (isGateway(productModel)) {
            return "Gateway";
        }
        return productModel != null && productModel.matches("0x000[1-8]") ? "Light controller" : "Controller";
    }

    static String deviceName(String deviceType) {
        switch (deviceType) {
            case "adjustLight":
                return "Dimmable light";
            case "switch":
                return "Light";
            default:
                return "Infrared remote";
        }
    }
}
