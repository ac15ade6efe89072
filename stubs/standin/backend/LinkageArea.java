// Stand-in for the smart-home cloud API: the lists the smart tab shows for a house, its linkages and
// its time records (what ran and what is due), read from the store.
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
