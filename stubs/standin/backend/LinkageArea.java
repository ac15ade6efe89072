// Stand-in for the smart-home cloud API: the lists the smart tab shows for a house, its linkages and
// its time records (what ran and what is due), read from the store; linkages made, changed, read,
// switched on and off, and deleted.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class LinkageArea implements Backend.Area {

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {pageIndex (from 1), pageSize, houseSerialNo, linkageType (the app sends 0: all)} -> List<LinkageBean> by creation
        backend.on("linkage/linkagesettings/getall", call -> {
            String house = Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
            List<JsonObject> list = store.inHouse(store.linkages, house);
            JsonArray result = new JsonArray();
            for (JsonObject linkage : page(list, (long) call.num("pageIndex", 1), (long) call.num("pageSize", Integer.MAX_VALUE), false)) {
                result.add(linkage.deepCopy());
            }
            return result;
        });
        // LinkageBean {name, houseSerialNo, decideType, isDisable, linkageConditions, linkageTasks} ->
        // LinkageBean with its serial number, and one for each condition and task that has none
        backend.on("linkage/linkagesettings/add", call -> {
            JsonObject linkage = linkageFields(call);
            linkage.addProperty("houseSerialNo", Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo"));
            linkage.addProperty("linkageSerialNo", Store.serial());
            store.linkages.put(Store.text(linkage, "linkageSerialNo"), linkage);
            return linkage.deepCopy();
        });
        // LinkageBean {linkageSerialNo, name, houseSerialNo, decideType, isDisable, linkageConditions,
        // linkageTasks} -> LinkageBean, in place of the stored one
        backend.on("linkage/linkagesettings/modify", call -> {
            JsonObject stored = linkageOf(store, call);
            JsonObject linkage = linkageFields(call);
            linkage.addProperty("houseSerialNo", Store.text(stored, "houseSerialNo"));
            linkage.addProperty("linkageSerialNo", Store.text(stored, "linkageSerialNo"));
            linkage.addProperty("createTime", Store.text(stored, "createTime"));
            store.linkages.put(Store.text(linkage, "linkageSerialNo"), linkage);
            return linkage.deepCopy();
        });
        // {linkageSerialNo} -> LinkageBean
        backend.on("linkage/linkagesettings/get", call -> linkageOf(store, call).deepCopy());
        // {linkageSerialNo} -> nothing
        backend.on("linkage/linkagesettings/delete", call -> {
            store.linkages.remove(Store.text(linkageOf(store, call), "linkageSerialNo"));
            return null;
        });
        // {linkageSerialNo, isDisable} -> nothing
        backend.on("linkage/linkagesettings/isdisable", call -> {
            JsonObject linkage = linkageOf(store, call);
            if (!call.data.has("isDisable")) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Missing isDisable");
            }
            linkage.addProperty("isDisable", call.data.get("isDisable").getAsBoolean());
            return null;
        });
        // {beforePagata {pagNum, num}, afterPagData {pagNum, num}, houseSerialNo} -> BeforeAfterTimesBean:
        // beforeTimeRecords = page pagNum of the past records counted back from now, afterTimeRecords =
        // page of the records still due; both oldest first
        backend.on("device/timerecord/getall", call -> {
            String house = Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
            String now = Store.now();
            List<JsonObject> before = new ArrayList<>();
            List<JsonObject> after = new ArrayList<>();
            for (JsonObject record : store.inHouse(store.timeRecords, house)) {
                (Store.text(record, "dateTime").compareTo(now) < 0 ? before : after).add(record);
            }
            before.sort((a, b) -> Store.text(a, "dateTime").compareTo(Store.text(b, "dateTime")));
            after.sort((a, b) -> Store.text(a, "dateTime").compareTo(Store.text(b, "dateTime")));
            JsonObject o = new JsonObject();
            o.add("beforeTimeRecords", window(call.data.get("beforePagata"), before, true));
            o.add("afterTimeRecords", window(call.data.get("afterPagData"), after, false));
            return o;
        });
    }

    /** The linkage of the call's linkageSerialNo, in a house the user is in. */
    private static JsonObject linkageOf(Store store, ApiCall call) {
        return store.inHouseOf(call.user, store.linkages, call.need("linkageSerialNo"), "linkage");
    }

    /** What the app sends of a linkage, named, with a serial number on each condition and task. */
    private static JsonObject linkageFields(ApiCall call) {
        JsonObject linkage = new JsonObject();
        linkage.addProperty("name", call.need("name"));
        linkage.addProperty("decideType", (int) call.num("decideType", 1));
        linkage.addProperty("isDisable", call.data.has("isDisable") && call.data.get("isDisable").getAsBoolean());
        linkage.add("linkageConditions", serialed(call.data.get("linkageConditions"), "conditionSerialNo"));
        linkage.add("linkageTasks", serialed(call.data.get("linkageTasks"), "taskSerialNo"));
        linkage.addProperty("createTime", Store.now());
        return linkage;
    }

    private static JsonArray serialed(JsonElement items, String serialName) {
        JsonArray array = new JsonArray();
        if (items != null && items.isJsonArray()) {
            for (JsonElement item : items.getAsJsonArray()) {
                JsonObject o = item.getAsJsonObject().deepCopy();
                if (Store.text(o, serialName) == null || Store.text(o, serialName).isEmpty()) {
                    o.addProperty(serialName, Store.serial());
                }
                array.add(o);
            }
        }
        return array;
    }

    private static JsonArray window(JsonElement paging, List<JsonObject> records, boolean fromEnd) {
        JsonObject p = paging != null && paging.isJsonObject() ? paging.getAsJsonObject() : new JsonObject();
        long pagNum = p.has("pagNum") ? p.get("pagNum").getAsLong() : 1;
        long num = p.has("num") ? p.get("num").getAsLong() : records.size();
        JsonArray array = new JsonArray();
        for (JsonObject record : page(records, pagNum, num, fromEnd)) {
            array.add(record.deepCopy());
        }
        return array;
    }

    /** Page pageIndex (from 1) of size pageSize, counted from the start or, for fromEnd, back from the end; in list order. */
    static List<JsonObject> page(List<JsonObject> list, long pageIndex, long pageSize, boolean fromEnd) {
        long skip = Math.max(0, pageIndex - 1) * Math.max(0, pageSize);
        long from = Math.min(list.size(), skip);
        long to = Math.min(list.size(), skip + Math.max(0, pageSize));
        if (fromEnd) {
            return new ArrayList<>(list.subList((int) (list.size() - to), (int) (list.size() - from)));
        }
        return new ArrayList<>(list.subList((int) from, (int) to));
    }
}
