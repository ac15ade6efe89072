// Stand-in for the smart-home cloud API: one controller's settings (name, disabled, its protocol),
// deleting it, and the devices under it, read from and kept in the store.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ControllerArea implements Backend.Area {

    /** ProtocolSwitchResultBean.actionStateType: the controller is switching, the switch is done. */
    static final int SWITCHING = 1;
    static final int SWITCHED = 3;

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {controllerSerialNo} -> ControllerBean
        backend.on("device/controller/getsettings", call -> store.controller(call.user, call.need("controllerSerialNo")).deepCopy());
        // {controllerSerialNo, name} -> nothing
        backend.on("device/controller/save", call -> {
            store.controller(call.user, call.need("controllerSerialNo")).addProperty("name", call.need("name"));
            return null;
        });
        // {controllerSerialNo: [serialNo], isDisable} -> nothing; the devices under each follow it
        backend.on("device/controller/isdisable", call -> {
            boolean disable = call.data.has("isDisable") && call.data.get("isDisable").getAsBoolean();
            for (JsonObject controller : controllers(store, call)) {
                controller.addProperty("isDisable", disable);
                for (JsonObject device : devicesUnder(store, controller)) {
                    device.addProperty("isDisable", disable);
                }
            }
            return null;
        });
        // {controllerSerialNo: [serialNo]} -> nothing; each goes with the devices under it
        backend.on("device/controller/delete", call -> {
            for (JsonObject controller : controllers(store, call)) {
                for (JsonObject device : devicesUnder(store, controller)) {
                    store.devices.remove(Store.text(device, "deviceSerialNo"));
                }
                store.controllers.remove(Store.text(controller, "controllerSerialNo"));
            }
            return null;
        });
        // {pagNum (from 1), num, controllerSerialNoList} -> List<DeviceBean> under those controllers, by sort
        backend.on("device/controller/getall", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (String serialNo : call.strings("controllerSerialNoList")) {
                list.addAll(devicesUnder(store, store.controller(call.user, serialNo)));
            }
            list.sort((a, b) -> Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt()));
            JsonArray array = new JsonArray();
            for (JsonObject device : LinkageArea.page(list, (long) call.num("pagNum", 1), (long) call.num("num", list.size()), false)) {
                array.add(store.placed(device));
            }
            return array;
        });
        // {controllerSerialNo, brandValue, protocolValue} -> ProtocolSwitchResultBean {queryCode, actionStateType 1}:
        // the pair must be one of the controller's brandProtocols; the switch is done when it is queried
        backend.on("device/controller/protocolselect", call -> {
            JsonObject controller = store.controller(call.user, call.need("controllerSerialNo"));
            int brandValue = (int) call.num("brandValue", -1);
            int protocolValue = (int) call.num("protocolValue", -1);
            JsonObject protocol = protocol(controller, brandValue, protocolValue);
            if (protocol == null) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "No protocol " + brandValue + "/" + protocolValue + " for this controller");
            }
            String queryCode = Store.serial();
            protocol.addProperty("controllerSerialNo", Store.text(controller, "controllerSerialNo"));
            store.protocolSwitches.put(queryCode, protocol);
            JsonObject result = new JsonObject();
            result.addProperty("queryCode", queryCode);
            result.addProperty("actionStateType", SWITCHING);
            return result;
        });
        // {queryCode} -> ProtocolSwitchResultBean {queryCode, actionStateType 3, controllerDto {name, deviceItems}}:
        // the controller now speaks the chosen protocol
        backend.on("device/controller/queryprotocolselect", call -> {
            String queryCode = call.need("queryCode");
            JsonObject protocol = store.protocolSwitches.remove(queryCode);
            if (protocol == null) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Unknown queryCode");
            }
            JsonObject controller = store.controller(call.user, Store.text(protocol, "controllerSerialNo"));
            protocol.remove("controllerSerialNo");
            controller.add("protocol", protocol);
            JsonObject dto = new JsonObject();
            dto.addProperty("name", Store.text(controller, "name"));
            JsonArray items = new JsonArray();
            for (JsonObject device : devicesUnder(store, controller)) {
                items.add(store.placed(device));
            }
            dto.add("deviceItems", items);
            JsonObject result = new JsonObject();
            result.addProperty("queryCode", queryCode);
            result.addProperty("actionStateType", SWITCHED);
            result.add("controllerDto", dto);
            return result;
        });
    }

    /** The controllers named in the list field "controllerSerialNo". */
    private static List<JsonObject> controllers(Store store, ApiCall call) {
        List<String> serialNos = call.strings("controllerSerialNo");
        if (serialNos.isEmpty()) {
            throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Missing controllerSerialNo");
        }
        List<JsonObject> list = new ArrayList<>();
        for (String serialNo : serialNos) {
            list.add(store.controller(call.user, serialNo));
        }
        return list;
    }

    private static List<JsonObject> devicesUnder(Store store, JsonObject controller) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject device : store.devices.values()) {
            if (Store.text(controller, "controllerSerialNo").equals(Store.text(device, "controllerSerialNo"))) {
                list.add(device);
            }
        }
        return list;
    }

    /** ControllerProtocolBean for the brand and protocol among the controller's brandProtocols, or null. */
    private static JsonObject protocol(JsonObject controller, int brandValue, int protocolValue) {
        JsonElement brands = controller.get("brandProtocols");
        if (brands == null || !brands.isJsonArray()) {
            return null;
        }
        for (JsonElement b : brands.getAsJsonArray()) {
            JsonObject brand = b.getAsJsonObject();
            if (brand.get("brandValue").getAsInt() != brandValue || !brand.has("protocols")) {
                continue;
            }
            for (JsonElement p : brand.getAsJsonArray("protocols")) {
                if (p.getAsJsonObject().get("value").getAsInt() == protocolValue) {
                    JsonObject o = new JsonObject();
                    o.addProperty("brandValue", brandValue);
                    o.addProperty("brandName", Store.text(brand, "brandName"));
                    o.addProperty("protocolValue", protocolValue);
                    o.addProperty("protocolName", Store.text(p.getAsJsonObject(), "name"));
                    return o;
                }
            }
        }
        return null;
    }
}
