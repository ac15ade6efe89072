// Stand-in for the smart-home cloud API: the scenes of a house (SceneDetailBean with its tasks: main
// scenes, scene intents bound to a main scene, members' private copies of one), made, saved, read
// back, ordered, marked common, switched off, moved to a room or the whole house, and deleted.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SceneArea implements Backend.Area {

    /** The room serial number the app gives a scene that belongs to the whole house. */
    static final String WHOLE_HOUSE = "00000000-0000-0000-0000-000000000000";

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // SceneDetailBean {name, image, isFavourite, isHide, sceneType, houseSerialNo, roomSerialNo, isDisable,
        //  sceneTasks, switchBindList, bingSceneSerialNo} -> CreateSceneResult {createSceneDto: SceneBean};
        // the caller makes it, placed last in the house's order
        backend.on("device/scene/create", call -> {
            String house = Store.text(store.houseOf(call.user, call.need("houseSerialNo")), "houseSerialNo");
            JsonObject scene = call.data.deepCopy();
            scene.addProperty("sceneSerialNo", Store.serial());
            scene.addProperty("houseSerialNo", house);
            scene.addProperty("createUserSerialNo", call.user.userSerialNo);
            scene.addProperty("createTime", Store.now());
            scene.addProperty("sort", store.inHouse(store.scenes, house).size());
            for (String flag : new String[]{"isFavourite", "isHide", "isDisable"}) {
                if (!scene.has(flag)) {
                    scene.addProperty(flag, false);
                }
            }
            store.scenes.put(Store.text(scene, "sceneSerialNo"), withTaskSerials(scene));
            return created(store, scene);
        });
        // SceneDetailBean with its sceneSerialNo, as getall gave it and the editor changed it -> CreateSceneResult
        backend.on("device/scene/save", call -> {
            JsonObject scene = store.scene(call.user, call.need("sceneSerialNo"));
            for (String key : new String[]{"name", "image", "isFavourite", "isHide", "roomSerialNo", "isDisable",
                    "sceneTasks", "switchBindList"}) {
                if (call.data.has(key)) {
                    scene.add(key, call.data.get(key).deepCopy());
                }
            }
            return created(store, withTaskSerials(scene));
        });
        // {sceneSerialNoList} -> List<SceneDetailBean>, with the names of their house and room
        backend.on("device/scene/getall", call -> {
            JsonArray list = new JsonArray();
            for (String serialNo : call.strings("sceneSerialNoList")) {
                list.add(store.placed(store.scene(call.user, serialNo)));
            }
            return list;
        });
        // {sortSceneList [{sceneSerialNo, sort (a number as text)}]} -> nothing
        backend.on("device/scene/sort", call -> {
            JsonElement list = call.data.get("sortSceneList");
            for (JsonElement item : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                JsonObject entry = item.getAsJsonObject();
                store.scene(call.user, entry.get("sceneSerialNo").getAsString()).addProperty("sort", Integer.parseInt(entry.get("sort").getAsString()));
            }
            return null;
        });
        // {sceneSerialNoList, isFavourite} -> nothing
        backend.on("device/scene/isfavourite", call -> flag(store, call, "isFavourite"));
        // {sceneSerialNoList, isDisable} -> nothing
        backend.on("device/scene/isdisable", call -> flag(store, call, "isDisable"));
        // {sceneSerialNoList, targetSerialNo, type (1: a room, 2: the whole house)} -> nothing
        backend.on("device/scene/belong", call -> {
            int type = (int) call.num("type", 0);
            String target = call.need("targetSerialNo");
            if (type == 1 && !store.rooms.containsKey(target)) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "No such room: " + target);
            }
            for (JsonObject scene : scenes(store, call)) {
                scene.addProperty("roomSerialNo", type == 1 ? target : WHOLE_HOUSE);
            }
            return null;
        });
        // {sceneSerialNoList} -> Boolean
        backend.on("device/scene/deleteall", call -> {
            for (JsonObject scene : scenes(store, call)) {
                store.scenes.remove(Store.text(scene, "sceneSerialNo"));
            }
            return true;
        });
        // {sceneSerialNo (a main scene), sceneType} -> List<SceneManagerBean>: the other members'
        // scenes of that type bound to it, each with whether it is off and whose it is (their name
        // and the remark the owner gave them)
        backend.on("device/scene/subscnenmanage", call -> {
            JsonObject main = store.scene(call.user, call.need("sceneSerialNo"));
            int type = (int) call.num("sceneType", 4);
            String house = Store.text(main, "houseSerialNo");
            JsonArray list = new JsonArray();
            for (JsonObject scene : store.inHouse(store.scenes, house)) {
                Store.User owner = store.users.get(Store.text(scene, "createUserSerialNo"));
                if (Store.text(main, "sceneSerialNo").equals(Store.text(scene, "bingSceneSerialNo"))
                        && scene.get("sceneType").getAsInt() == type && owner != null && owner != call.user) {
                    JsonObject user = new JsonObject();
                    user.addProperty("userSerialNo", owner.userSerialNo);
                    user.addProperty("name", owner.nickName);
                    user.addProperty("nickName", store.remarks.getOrDefault(house, Collections.emptyMap()).get(owner.userSerialNo));
                    JsonObject o = new JsonObject();
                    o.addProperty("sceneSerialNo", Store.text(scene, "sceneSerialNo"));
                    o.addProperty("isDisable", scene.get("isDisable").getAsBoolean());
                    o.add("userData", user);
                    list.add(o);
                }
            }
            return list;
        });
    }

    /** The scenes of sceneSerialNoList, each in one of the caller's houses. */
    private static List<JsonObject> scenes(Store store, ApiCall call) {
        List<JsonObject> list = new ArrayList<>();
        for (String serialNo : call.strings("sceneSerialNoList")) {
            list.add(store.scene(call.user, serialNo));
        }
        return list;
    }

    private static Object flag(Store store, ApiCall call, String name) {
        if (!call.data.has(name)) {
            throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Missing " + name);
        }
        boolean value = call.data.get(name).getAsBoolean();
        for (JsonObject scene : scenes(store, call)) {
            scene.addProperty(name, value);
        }
        return null;
    }

    /** Gives each task that has none a serial number of its own. */
    private static JsonObject withTaskSerials(JsonObject scene) {
        JsonElement tasks = scene.get("sceneTasks");
        if (tasks == null || !tasks.isJsonArray()) {
            scene.add("sceneTasks", new JsonArray());
            return scene;
        }
        for (JsonElement task : tasks.getAsJsonArray()) {
            if (Store.text(task.getAsJsonObject(), "sceneTaskSerialNo") == null) {
                task.getAsJsonObject().addProperty("sceneTaskSerialNo", Store.serial());
            }
        }
        return scene;
    }

    /** CreateSceneResult: the scene as the scene lists hold it. */
    private static JsonObject created(Store store, JsonObject scene) {
        JsonObject dto = store.placed(scene);
        dto.remove("sceneTasks");
        JsonObject result = new JsonObject();
        result.add("createSceneDto", dto);
        return result;
    }
}
