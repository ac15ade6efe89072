// Stand-in for the smart-home cloud API: the messages the store keeps for each user (smart, alarm and
// notice messages, and the pushes the stand-in sent), a page at a time, newest first.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MessageArea implements Backend.Area {

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {pageIndex (from 1), pageSize, category} -> MessageBean {list}, newest first; category 0 is
        // every message, 1 smart, 2 alarm, 3 notice; time as "yyyy/MM/dd HH:mm:ss"
        backend.on("user/information/getmessages", call -> {
            int category = (int) call.num("category", 0);
            int pageSize = (int) call.num("pageSize", 10);
            int skip = Math.max(0, (int) call.num("pageIndex", 1) - 1) * pageSize;
            List<JsonObject> messages = new ArrayList<>(store.messages.getOrDefault(call.user.userSerialNo, Collections.emptyList()));
            Collections.reverse(messages);
            JsonArray list = new JsonArray();
            for (JsonObject message : messages) {
                if (category != 0 && message.get("category").getAsInt() != category) {
                    continue;
                }
                if (skip > 0) {
                    skip--;
                } else if (list.size() < pageSize) {
                    JsonObject o = message.deepCopy();
                    o.addProperty("time", Store.text(message, "time").replace('-', '/'));
                    list.add(o);
                }
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            return page;
        });
    }
}
