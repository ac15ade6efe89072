// Stand-in for the smart-home cloud API: one device's settings (DeviceSettingActivity and its rows):
// its details, name, icon, room, favourite, home page, disabling, deleting, key type and key names;
// settings sent to a device under a query code; a house's time records; switch keys bound to a
// device action or a scene (the user presses the key: Backend.pressSwitchKey); firmware upgrades,
// whose progress the device reports through the hub as VeltarenRTM.UpgradeInfo.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class DeviceSettingArea implements Backend.Area {

    /** QueryCodeResultBean.queryStateType: waiting for the device, done. */
    static final int QUERY_PENDING = 1;
    static final int QUERY_DONE = 2;
    /** SwitchBindBean.bindSateType: waiting for a key press, bound, the key is bound already. */
    static final int BIND_WAITING = 1;
    static final int BIND_DONE = 2;
    static final int BIND_TAKEN = 7;
    /** FirmwareUpgradeInfoBean.upgradeStateType: none running, running, done. */
    static final int UPGRADE_IDLE = 0;
    static final int UPGRADE_RUNNING = 2;
    static final int UPGRADE_DONE = 6;
    /** FirmwareUpgradeBean.upgradeType: a device, a controller. */
    static final int UPGRADE_DEVICE = 1;
    static final int UPGRADE_CONTROLLER = 2;

    /** Devices report an upgrade's progress a moment after it starts, as the real ones do over the hub. */
    private final ScheduledExecutorService reporter = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "firmware-report");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {deviceSerialNo} -> DeviceBean
        backend.on("device/deviceitem/getsettings", call -> store.placed(store.device(call.user, call.need("deviceSerialNo"))));
        // {deviceSerialNoList} -> List<DeviceBean>
        backend.on("device/deviceitem/getdeviceitem", call -> {
            JsonArray list = new JsonArray();
            for (String serialNo : call.strings("deviceSerialNoList")) {
                list.add(store.placed(store.device(call.user, serialNo)));
            }
            return list;
        });
        // {deviceSerialNo, name, imageUrl, sort, isFavourite, isDisable} -> nothing
        backend.on("device/deviceitem/save", call -> {
            JsonObject device = store.device(call.user, call.need("deviceSerialNo"));
            device.addProperty("name", call.need("name"));
            device.addProperty("imageUrl", call.str("imageUrl"));
            for (String flag : new String[]{"isFavourite", "isDisable"}) {
                if (call.data.has(flag)) {
                    device.addProperty(flag, call.data.get(flag).getAsBoolean());
                }
            }
            device.addProperty("sort", (int) call.num("sort", device.get("sort").getAsInt()));
            return null;
        });
        // {type (1 a room, 2 the house's common area), targetSerialNo (the room or the house), deviceSerialNoList} -> nothing
        backend.on("device/deviceitem/belong", call -> {
            List<JsonObject> list = devices(store, call);
            int type = (int) call.num("type", 0);
            String target = call.need("targetSerialNo");
            for (JsonObject device : list) {
                String house = Store.text(device, "houseSerialNo");
                JsonObject room = store.rooms.get(target);
                if (type == 1 && (room == null || !house.equals(Store.text(room, "houseSerialNo")))
                        || type == 2 && !house.equals(target) || type != 1 && type != 2) {
                    throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "No such room or house in the device's house");
                }
            }
            for (JsonObject device : list) {
                device.addProperty("roomSerialNo", type == 1 ? target : null);
            }
            return null;
        });
        // {deviceSerialNoList, isFavourite | isHomePage | isDisable} -> nothing
        for (String flag : new String[]{"isFavourite", "isHomePage", "isDisable"}) {
            backend.on("device/deviceitem/" + flag.toLowerCase(), call -> {
                if (!call.data.has(flag)) {
                    throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Missing " + flag);
                }
                boolean value = call.data.get(flag).getAsBoolean();
                for (JsonObject device : devices(store, call)) {
                    device.addProperty(flag, value);
                }
                return null;
            });
        }
        // {deviceSerialNoList} -> nothing; the devices go with their key names and switch bindings
        backend.on("device/deviceitem/delete", call -> {
            for (JsonObject device : devices(store, call)) {
                String serialNo = Store.text(device, "deviceSerialNo");
                store.devices.remove(serialNo);
                store.customKeys.values().removeIf(key -> serialNo.equals(Store.text(key, "deviceSerialNo")));
                store.switchBinds.values().removeIf(bind -> serialNo.equals(Store.text(bind, "bindSerialNo"))
                        || serialNo.equals(Store.text(bind, "switchSerialNo")));
            }
            return null;
        });
        // {deviceSerialNo, deviceType} -> nothing: another key count of the same kind of device
        backend.on("device/deviceitem/changedevicetype", call -> {
            store.device(call.user, call.need("deviceSerialNo")).addProperty("deviceType", call.need("deviceType"));
            return null;
        });
        // {deviceSerinalNo: [deviceSerialNo]} -> DeviceCustomKeyBean {deviceCustomKeys}, by key index
        backend.on("device/deviceitem/getdeivicecustomkeylist", call -> {
            List<String> serialNos = call.strings("deviceSerinalNo");
            JsonArray keys = new JsonArray();
            for (String serialNo : serialNos) {
                store.device(call.user, serialNo);
            }
            store.customKeys.values().stream()
                    .filter(key -> serialNos.contains(Store.text(key, "deviceSerialNo")))
                    .sorted((a, b) -> Integer.compare(a.get("keyIndex").getAsInt(), b.get("keyIndex").getAsInt()))
                    .forEach(key -> keys.add(key.deepCopy()));
            JsonObject o = new JsonObject();
            o.add("deviceCustomKeys", keys);
            return o;
        });
        // {deviceSerialNo, customKeySerialNo (null for a key not named yet), keyIndex, keyName} -> nothing
        backend.on("device/deviceitem/savedevicecustomkey", call -> {
            String serialNo = Store.text(store.device(call.user, call.need("deviceSerialNo")), "deviceSerialNo");
            int keyIndex = (int) call.num("keyIndex", 0);
            String keyName = call.need("keyName");
            JsonObject key = null;
            for (JsonObject k : store.customKeys.values()) {
                if (serialNo.equals(Store.text(k, "deviceSerialNo")) && k.get("keyIndex").getAsInt() == keyIndex) {
                    key = k;
                }
            }
            if (key == null) {
                key = new JsonObject();
                key.addProperty("customKeySerialNo", Store.serial());
                key.addProperty("deviceSerialNo", serialNo);
                key.addProperty("keyIndex", String.valueOf(keyIndex));
                store.customKeys.put(Store.text(key, "customKeySerialNo"), key);
            }
            key.addProperty("keyName", keyName);
            return null;
        });
        // {deviceList: [{deviceSerialNo, stateData {settings}}]} -> QueryCodeResultBean, waiting for the
        // device; the device takes the settings and reports them (after code matching its cm_result is 0)
        backend.on("device/deviceitem/senddevicesetting", call -> {
            JsonElement list = call.data.get("deviceList");
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Missing deviceList");
            }
            for (JsonElement item : list.getAsJsonArray()) {
                JsonObject sent = item.getAsJsonObject();
                JsonObject device = store.device(call.user, Store.text(sent, "deviceSerialNo"));
                JsonObject settings = sent.has("stateData") ? sent.getAsJsonObject("stateData").getAsJsonObject("settings") : null;
                if (settings == null || settings.size() == 0) {
                    throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Missing stateData.settings");
                }
                JsonObject state = device.getAsJsonObject("stateData");
                if (!state.has("settings")) {
                    state.add("settings", new JsonObject());
                }
                for (Map.Entry<String, JsonElement> setting : settings.entrySet()) {
                    state.getAsJsonObject("settings").add(setting.getKey(), setting.getValue().deepCopy());
                }
                if (settings.has("codematch")) {
                    state.getAsJsonObject("settings").addProperty("cm_result", 0);
                }
            }
            return store.newQuery(new JsonPrimitive(call.data.toString()), QUERY_PENDING);
        });
        // {queryCode} -> QueryCodeResultBean<String, Object>: the devices have reported, with what they now hold
        backend.on("device/deviceitem/querysenddevicesetting", call -> {
            JsonObject query = query(store, call);
            query.addProperty("queryStateType", QUERY_DONE);
            JsonArray reported = new JsonArray();
            JsonObject sent = JsonParser.parseString(Store.text(query, "reqData")).getAsJsonObject();
            for (JsonElement item : sent.getAsJsonArray("deviceList")) {
                JsonObject device = store.devices.get(Store.text(item.getAsJsonObject(), "deviceSerialNo"));
                if (device != null) {
                    reported.add(device.get("stateData").deepCopy());
                }
            }
            query.add("rspData", reported);
            return query;
        });
        // {timeRecordSerialNoList} -> nothing
        backend.on("device/timerecord/delete", call -> {
            for (String serialNo : call.strings("timeRecordSerialNoList")) {
                store.inHouseOf(call.user, store.timeRecords, serialNo, "time record");
                store.timeRecords.remove(serialNo);
            }
            return null;
        });

        // {bindSerialNoList} -> List<SwitchBindBean> binding a key to those devices or scenes
        backend.on("device/switchbind/get", call -> {
            List<String> serialNos = call.strings("bindSerialNoList");
            JsonArray list = new JsonArray();
            for (JsonObject bind : store.switchBinds.values()) {
                if (serialNos.contains(Store.text(bind, "bindSerialNo"))) {
                    store.houseOf(call.user, Store.text(bind, "houseSerialNo"));
                    list.add(bind.deepCopy());
                }
            }
            return list;
        });
        // SwitchBindBean {houseSerialNo, bindType, bindSerialNo, bindAction, bindActionType, actionType,
        // bindActionName} -> SwitchBindBean with its coreId, waiting for the user to press a switch key
        backend.on("device/switchbind/init", call -> {
            store.houseOf(call.user, call.need("houseSerialNo"));
            String bindSerialNo = call.need("bindSerialNo");
            if (!store.devices.containsKey(bindSerialNo) && !store.scenes.containsKey(bindSerialNo)) {
                throw new ApiCall.Fail(ApiCall.Fail.NOT_FOUND, "No such device or scene");
            }
            JsonObject bind = call.data.deepCopy();
            bind.addProperty("coreId", Store.serial());
            bind.addProperty("bindSateType", BIND_WAITING);
            store.pendingBinds.put(Store.text(bind, "coreId"), bind);
            return bind;
        });
        // {coreId} -> SwitchBindBean: still waiting, bound, or (7) the pressed key is bound already
        backend.on("device/switchbind/initquery", call -> pending(store, call).deepCopy());
        // {coreId, enterType (1 replace the key's binding, 0 keep it)} -> nothing
        backend.on("device/switchbind/enterswitchbind", call -> {
            JsonObject bind = pending(store, call);
            if (bind.get("bindSateType").getAsInt() != BIND_TAKEN) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "The key is not bound to anything else");
            }
            store.pendingBinds.remove(Store.text(bind, "coreId"));
            if (call.num("enterType", 0) == 1) {
                String key = keyOf(bind);
                store.switchBinds.values().removeIf(old -> key.equals(keyOf(old)));
                bind.addProperty("bindSateType", BIND_DONE);
                store.switchBinds.put(Store.text(bind, "switchBindSerialNo"), bind);
            }
            return null;
        });
        // {serialNoList} -> QueryCodeResultBean, waiting for the switches to forget the bindings
        backend.on("device/switchbind/delete", call -> {
            for (String serialNo : call.strings("serialNoList")) {
                store.inHouseOf(call.user, store.switchBinds, serialNo, "switch binding");
            }
            return store.newQuery(call.data, QUERY_PENDING);
        });
        // {queryCode} -> QueryCodeResultBean: the switches have forgotten the bindings
        backend.on("device/switchbind/querydelete", call -> {
            JsonObject query = query(store, call);
            for (JsonElement serialNo : query.getAsJsonObject("reqData").getAsJsonArray("serialNoList")) {
                store.switchBinds.remove(serialNo.getAsString());
            }
            query.addProperty("queryStateType", QUERY_DONE);
            return query;
        });

        // {upgradeType, upgradeSerialNo} -> FirmwareUpgradeInfoBean: the version it runs, the newest one
        // kept for its type (none when it runs that one), and a running upgrade's state
        backend.on("device/deviceupgrade/upgradeinfo", call -> upgradeInfo(store, upgradeTarget(store, call)));
        // {upgradeType, upgradeSerialNo} -> QueryCodeResultBean<FirmwareUpgradeBean>; the device then reports
        // through the hub that it is upgrading, and then that it runs the newest version
        backend.on("device/deviceupgrade/upgrade", call -> {
            JsonObject target = upgradeTarget(store, call);
            JsonObject newest = store.firmware.get(firmwareType(target));
            if (newest == null || Store.text(newest, "version").equals(Store.text(target, "version"))) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "No newer firmware");
            }
            target.addProperty("upgradeStateType", UPGRADE_RUNNING);
            target.addProperty("step", 0);
            String house = Store.text(target, "houseSerialNo");
            reporter.schedule(() -> report(backend, store, target, house, false), 300, TimeUnit.MILLISECONDS);
            reporter.schedule(() -> report(backend, store, target, house, true), 800, TimeUnit.MILLISECONDS);
            return store.newQuery(call.data, QUERY_PENDING);
        });
    }

    /** The devices of deviceSerialNoList, each in a house the user is in; none is a bad request. */
    private static List<JsonObject> devices(Store store, ApiCall call) {
        List<JsonObject> list = new ArrayList<>();
        for (String serialNo : call.strings("deviceSerialNoList")) {
            list.add(store.device(call.user, serialNo));
        }
        if (list.isEmpty()) {
            throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Missing deviceSerialNoList");
        }
        return list;
    }

    private static JsonObject query(Store store, ApiCall call) {
        JsonObject query = store.queries.get(call.need("queryCode"));
        if (query == null) {
            throw new ApiCall.Fail(ApiCall.Fail.NOT_FOUND, "No such query code");
        }
        return query;
    }

    private static JsonObject pending(Store store, ApiCall call) {
        return store.inHouseOf(call.user, store.pendingBinds, call.need("coreId"), "switch binding under way");
    }

    /** The switch key a binding listens to: its switchAction's device and key index. */
    static String keyOf(JsonObject bind) {
        JsonObject action = bind.getAsJsonArray("switchAction").get(0).getAsJsonObject();
        return Store.text(action, "deviceSerialNo") + "-" + action.getAsJsonObject("deviceState").get("key_index").getAsInt();
    }

    /** The device (upgradeType 1) or controller (2) to upgrade, in a house the user is in. */
    private static JsonObject upgradeTarget(Store store, ApiCall call) {
        int type = (int) call.num("upgradeType", 0);
        String serialNo = call.need("upgradeSerialNo");
        if (type == UPGRADE_DEVICE) {
            return store.device(call.user, serialNo);
        }
        if (type == UPGRADE_CONTROLLER) {
            return store.controller(call.user, serialNo);
        }
        throw new ApiCall.Fail(ApiCall.Fail.NOT_FOUND, "No such device or controller");
    }

    /** Firmware is kept per device type, or per product model for a controller. */
    private static String firmwareType(JsonObject target) {
        return target.has("deviceSerialNo") ? Store.text(target, "deviceType") : Store.text(target, "productModel");
    }

    private static JsonObject upgradeInfo(Store store, JsonObject target) {
        JsonObject newest = store.firmware.get(firmwareType(target));
        String version = Store.text(target, "version");
        JsonObject o = new JsonObject();
        o.addProperty("deviceSerialNo", Store.text(target, target.has("deviceSerialNo") ? "deviceSerialNo" : "controllerSerialNo"));
        o.addProperty("currentVersion", version);
        boolean newer = newest != null && !Store.text(newest, "version").equals(version);
        o.addProperty("upgradeVersion", newer ? Store.text(newest, "version") : null);
        o.addProperty("description", newer ? Store.text(newest, "description") : null);
        o.addProperty("upgradeStateType", target.has("upgradeStateType") ? target.get("upgradeStateType").getAsInt() : UPGRADE_IDLE);
        o.addProperty("step", target.has("step") ? target.get("step").getAsInt() : 0);
        return o;
    }

    /** What the device reports while it upgrades (half way) and when it is done (it runs the newest version). */
    private static void report(Backend backend, Store store, JsonObject target, String house, boolean done) {
        JsonObject info;
        synchronized (store) {
            if (done) {
                target.addProperty("version", Store.text(store.firmware.get(firmwareType(target)), "version"));
                target.addProperty("upgradeStateType", UPGRADE_DONE);
            }
            target.addProperty("step", done ? 100 : 50);
            info = upgradeInfo(store, target);
        }
        JsonObject body = new JsonObject();
        body.addProperty("homeId", house);
        body.addProperty("pushDate", Store.now());
        body.add("data", info);
        JsonObject push = new JsonObject();
        push.addProperty("namespace", "VeltarenRTM.UpgradeInfo");
        push.add("body", body);
        backend.pushToHouse(house, push.toString());
    }
}
