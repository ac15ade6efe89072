// Stand-in for the smart-home cloud API: the in-memory state every area reads and writes (users,
// tokens, SMS codes, app settings, houses with their members, floors, rooms, devices, scenes,
// controllers, linkages, time records, transfers, energy use, uploaded files), and the JSON views of
// it in the field names of the app's entities. Callers hold the Store's lock.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    /** Role in a house as HouseBean.roleType has it: 0 is the owner. */
    public static final int OWNER = 0;
    public static final int MEMBER = 1;
    /** Floor type 1 is a house's own floor, made with the house (the app shows no floor name for it). */
    public static final int BASE_FLOOR = 1;
    static final int SMS_TIMEOUT_SEC = 300;
    static final int SMS_INTERVAL_SEC = 60;
    /** ApplyTransferBean.state of a transfer the recipient has not answered yet. */
    public static final int TRANSFER_PENDING = 1;

    public static final class User {
        public String userSerialNo;
        public String phone;
        /** Plain password, or null while none is set. */
        public String password;
        public String nickName;
        public String avatar;
        public String gender;
        public String birthday;
        public String province;
        public String city;
        public String district;
        /** 1: profile to fill in, 2: profile done, 3: house made (AppApplication.navigateByRegistrationProgress). */
        public int registrationProgress;
        public String defaultHouse;
        public JsonObject loginDevice;
    }

    public static final class Sms {
        public String smsId;
        public String phone;
        public String type;
        public String code;
        public long sentAt;
        public boolean verified;
        public boolean used;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new LinkedHashMap<>();
    public final Map<String, Sms> sms = new LinkedHashMap<>();
    public final Map<String, JsonObject> houses = new LinkedHashMap<>();
    /** houseSerialNo to (userSerialNo to roleType). */
    public final Map<String, Map<String, Integer>> members = new LinkedHashMap<>();
    /** houseSerialNo to (userSerialNo, or an invitation's serial, to the remark the owner gave the member). */
    public final Map<String, Map<String, String>> remarks = new LinkedHashMap<>();
    /** houseSerialNo to (invitation serial to the invited phone, which has no account yet). */
    public final Map<String, Map<String, String>> invitations = new LinkedHashMap<>();
    public final Map<String, JsonObject> floors = new LinkedHashMap<>();
    public final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    public final Map<String, JsonObject> scenes = new LinkedHashMap<>();
    public final Map<String, JsonObject> controllers = new LinkedHashMap<>();
    /** Controllers the cloud knows from the factory, by deviceSn ({deviceSn, deviceMac, productModel}), in a house or not yet. */
    public final Map<String, JsonObject> madeControllers = new LinkedHashMap<>();
    /** houseSerialNo to the deviceSn of the Bluetooth controllers in range of its gateways. */
    public final Map<String, List<String>> inRange = new LinkedHashMap<>();
    /** The gateways' Bluetooth scans and adds (QueryCodeResultBean, with the request it runs), by queryCode. */
    public final Map<String, JsonObject> bluetoothQueries = new LinkedHashMap<>();
    /** queryCode to the ControllerProtocolBean a controller switches to when the switch is queried. */
    public final Map<String, JsonObject> protocolSwitches = new LinkedHashMap<>();
    public final List<JsonObject> questions = new ArrayList<>();
    /** userSerialNo to SettingBean.SettingDTO. */
    public final Map<String, JsonObject> settings = new LinkedHashMap<>();
    public final Map<String, JsonObject> linkages = new LinkedHashMap<>();
    /** TimesBean records, each with its dateTime "yyyy-MM-dd HH:mm:ss". */
    public final Map<String, JsonObject> timeRecords = new LinkedHashMap<>();
    /** ApplyTransferBean records. */
    public final Map<String, JsonObject> transfers = new LinkedHashMap<>();
    /** deviceSerialNo to (date "yyyy-MM-dd" to kWh used that day). */
    public final Map<String, Map<String, Double>> energy = new LinkedHashMap<>();
    /** houseSerialNo to ElecPriceBean (calculateType 1: one flat price per kWh). */
    public final Map<String, JsonObject> elecPrices = new LinkedHashMap<>();
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** userSerialNo to the user's messages (MessageBean.ListDTO with its category: 1 smart, 2 alarm, 3 notice), oldest first. */
    public final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();
    /** DeviceCustomKeyBean.KeyData records: the names given to a device's keys. */
    public final Map<String, JsonObject> customKeys = new LinkedHashMap<>();
    /** SwitchBindBean records: a switch key bound to a device action or a scene, by switchBindSerialNo. */
    public final Map<String, JsonObject> switchBinds = new LinkedHashMap<>();
    /** SwitchBindBean records still waiting for their switch key (bindSateType 1) or for the user's choice (7), by coreId. */
    public final Map<String, JsonObject> pendingBinds = new LinkedHashMap<>();
    /** QueryCodeResultBean records of commands sent to devices, by queryCode. */
    public final Map<String, JsonObject> queries = new LinkedHashMap<>();
    /** The newest firmware {version, description} per device type, or per controller product model. */
    public final Map<String, JsonObject> firmware = new LinkedHashMap<>();
    /** The newest app version the stand-in offers; the app calls itself 1.0.0 (AboutAppActivity). */
    public String latestVersion = "1.0.0";
    public String packageUrl;
    public String updateContent;

    /** An uploaded file, served back under its URL. */
    public static final class StoredFile {
        public String fileName;
        public String phone;
        public byte[] bytes;
    }

    private final SecureRandom random = new SecureRandom();

    public static String serial() {
        return UUID.randomUUID().toString();
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    // ---- users, tokens, SMS codes

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public User register(String phone, String password, int registrationProgress) {
        User user = new User();
        user.userSerialNo = serial();
        user.phone = phone;
        user.password = password;
        user.registrationProgress = registrationProgress;
        users.put(user.userSerialNo, user);
        return user;
    }

    public String issueToken(User user) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        tokens.put(token.toString(), user.userSerialNo);
        return token.toString();
    }

    public User userByToken(String token) {
        String userSerialNo = token == null ? null : tokens.get(token);
        return userSerialNo == null ? null : users.get(userSerialNo);
    }

    public Sms sendSms(String phone, String type) {
        Sms s = new Sms();
        s.smsId = serial();
        s.phone = phone;
        s.type = type;
        // Four digits: the app's code screens take exactly four.
        s.code = String.format("%04d", random.nextInt(10000));
        s.sentAt = System.currentTimeMillis();
        sms.put(s.smsId, s);
        return s;
    }

    /** The unused, unexpired code sent to this phone (for this purpose) under smsId, if the code matches. */
    public Sms checkCode(String phone, String type, String smsId, String code) {
        Sms s = smsId == null ? null : sms.get(smsId);
        if (s == null || !s.phone.equals(phone) || s.used || code == null || !code.equals(s.code)
                || (type != null && s.type != null && !type.equals(s.type))
                || System.currentTimeMillis() - s.sentAt > SMS_TIMEOUT_SEC * 1000L) {
            throw new ApiCall.Fail(ApiCall.Fail.SMS_CODE_WRONG, "Wrong or expired SMS code");
        }
        return s;
    }

    public String lastSmsCode(String phone) {
        String code = null;
        for (Sms s : sms.values()) {
            if (s.phone.equals(phone)) {
                code = s.code;
            }
        }
        return code;
    }

    /** Removes the user, their tokens, their memberships and the houses they own. */
    public void removeUser(User user) {
        users.remove(user.userSerialNo);
        messages.remove(user.userSerialNo);
        settings.remove(user.userSerialNo);
        tokens.values().removeIf(user.userSerialNo::equals);
        for (String house : new ArrayList<>(members.keySet())) {
            Integer role = members.get(house).remove(user.userSerialNo);
            if (role != null && role == OWNER) {
                removeHouse(house);
            }
        }
    }

    // ---- houses and what is in them

    public Integer roleOf(User user, String houseSerialNo) {
        Map<String, Integer> m = houseSerialNo == null ? null : members.get(houseSerialNo);
        return m == null ? null : m.get(user.userSerialNo);
    }

    /** The house, if the user is in it; otherwise the reply the app takes as a lost house. */
    public JsonObject houseOf(User user, String houseSerialNo) {
        JsonObject house = houseSerialNo == null ? null : houses.get(houseSerialNo);
        if (house == null || roleOf(user, houseSerialNo) == null) {
            throw new ApiCall.Fail(403, ApiCall.Fail.HOUSE_LOST, "This house is no longer available");
        }
        return house;
    }

    /** The device, if it is in a house the user is in. */
    public JsonObject device(User user, String serialNo) {
        return inHouseOf(user, devices, serialNo, "device");
    }

    /** The controller, if it is in a house the user is in. */
    public JsonObject controller(User user, String serialNo) {
        return inHouseOf(user, controllers, serialNo, "controller");
    }

    /** The scene, if it is in a house the user is in. */
    public JsonObject scene(User user, String serialNo) {
        return inHouseOf(user, scenes, serialNo, "scene");
    }

    /** The record of the serial number, if it is in a house the user is in. */
    JsonObject inHouseOf(User user, Map<String, JsonObject> records, String serialNo, String what) {
        JsonObject record = serialNo == null ? null : records.get(serialNo);
        if (record == null) {
            throw new ApiCall.Fail(ApiCall.Fail.NOT_FOUND, "No such " + what + ": " + serialNo);
        }
        houseOf(user, text(record, "houseSerialNo"));
        return record;
    }

    public boolean ownsHouse(User user) {
        for (Map<String, Integer> m : members.values()) {
            Integer role = m.get(user.userSerialNo);
            if (role != null && role == OWNER) {
                return true;
            }
        }
        return false;
    }

    /** Makes a house owned by the user, with its base floor and one room per name. */
    public JsonObject createHouse(User owner, JsonObject fields, List<String> roomNames) {
        JsonObject house = fields.deepCopy();
        house.addProperty("houseSerialNo", serial());
        house.addProperty("createTime", now());
        for (String key : new String[]{"type", "range"}) {
            if (!house.has(key) || house.get(key).isJsonNull()) {
                house.addProperty(key, 0);
            }
        }
        String houseSerialNo = house.get("houseSerialNo").getAsString();
        houses.put(houseSerialNo, house);
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put(owner.userSerialNo, OWNER);
        members.put(houseSerialNo, m);
        String floor = addFloor(houseSerialNo, "1F", BASE_FLOOR);
        for (String name : roomNames) {
            addRoom(floor, name);
        }
        if (owner.defaultHouse == null || roleOf(owner, owner.defaultHouse) == null) {
            owner.defaultHouse = houseSerialNo;
        }
        owner.registrationProgress = 3;
        return house;
    }

    public String addFloor(String houseSerialNo, String name, int type) {
        JsonObject floor = new JsonObject();
        floor.addProperty("floorSerialNo", serial());
        floor.addProperty("houseSerialNo", houseSerialNo);
        floor.addProperty("floorName", name);
        floor.addProperty("type", type);
        floor.addProperty("createTime", now());
        floors.put(floor.get("floorSerialNo").getAsString(), floor);
        return floor.get("floorSerialNo").getAsString();
    }

    public String baseFloor(String houseSerialNo) {
        for (JsonObject floor : inHouse(floors, houseSerialNo)) {
            if (floor.get("type").getAsInt() == BASE_FLOOR) {
                return floor.get("floorSerialNo").getAsString();
            }
        }
        return null;
    }

    public String addRoom(String floorSerialNo, String name) {
        JsonObject room = new JsonObject();
        room.addProperty("roomSerialNo", serial());
        room.addProperty("roomName", name);
        room.addProperty("floorSerialNo", floorSerialNo);
        room.addProperty("houseSerialNo", floors.get(floorSerialNo).get("houseSerialNo").getAsString());
        room.addProperty("createTime", now());
        rooms.put(room.get("roomSerialNo").getAsString(), room);
        return room.get("roomSerialNo").getAsString();
    }

    /** A device in a room (roomSerialNo null: the house's common area), placed last in the house's order. */
    public String addDevice(String houseSerialNo, String roomSerialNo, String name, String deviceType) {
        String serialNo = serial();
        JsonObject status = new JsonObject();
        status.addProperty("online", 1);
        status.addProperty("power", 0);
        JsonObject state = new JsonObject();
        state.addProperty("devid", serialNo);
        state.addProperty("pos", 1);
        state.add("status", status);
        // what the device reports of its settings (DeviceState.SettingDTO): a dimmer its dimming time (s)
        JsonObject settings = new JsonObject();
        if ("adjustLight".equals(deviceType) || "tctdl".equals(deviceType)) {
            settings.addProperty("period", 1.0);
        }
        state.add("settings", settings);
        state.addProperty("upDateTime", now());
        JsonObject device = new JsonObject();
        device.addProperty("deviceSerialNo", serialNo);
        device.addProperty("houseSerialNo", houseSerialNo);
        device.addProperty("roomSerialNo", roomSerialNo);
        device.addProperty("name", name);
        device.addProperty("type", deviceType);
        device.addProperty("deviceType", deviceType);
        device.addProperty("sort", inHouse(devices, houseSerialNo).size());
        device.addProperty("pos", 1);
        device.addProperty("isOnline", true);
        device.addProperty("isOpen", false);
        device.addProperty("isHomePage", true);
        device.addProperty("isFavourite", false);
        device.addProperty("isDisable", false);
        device.addProperty("version", "1.0.0");
        // a connected device reports itself online (DeviceBean.getIsOnline)
        device.addProperty("stateType", 1);
        device.add("stateData", state);
        devices.put(serialNo, device);
        return serialNo;
    }

    /** A scene (SceneDetailBean) whose device tasks set each device's status values. */
    public String addScene(String houseSerialNo, String roomSerialNo, String name, Map<String, Map<String, String>> deviceStatus) {
        JsonObject scene = new JsonObject();
        scene.addProperty("sceneSerialNo", serial());
        scene.addProperty("houseSerialNo", houseSerialNo);
        scene.addProperty("roomSerialNo", roomSerialNo);
        scene.addProperty("name", name);
        scene.addProperty("image", "scene_icon_1");
        scene.addProperty("isFavourite", true);
        scene.addProperty("isHide", false);
        scene.addProperty("isDisable", false);
        scene.addProperty("sceneType", 1);
        scene.addProperty("sort", inHouse(scenes, houseSerialNo).size());
        scene.addProperty("createTime", now());
        JsonArray tasks = new JsonArray();
        for (Map.Entry<String, Map<String, String>> entry : deviceStatus.entrySet()) {
            JsonObject device = devices.get(entry.getKey());
            JsonObject task = new JsonObject();
            task.addProperty("sceneTaskSerialNo", serial());
            task.addProperty("sceneTaskType", 1);
            task.addProperty("sort", tasks.size() + 1);
            task.addProperty("name", text(device, "name"));
            task.add("sceneDeviceInstruct", instruct(device, entry.getValue()));
            tasks.add(task);
        }
        scene.add("sceneTasks", tasks);
        scenes.put(text(scene, "sceneSerialNo"), scene);
        return text(scene, "sceneSerialNo");
    }

    private static JsonObject instruct(JsonObject device, Map<String, String> status) {
        JsonObject values = new JsonObject();
        status.forEach(values::addProperty);
        JsonObject state = new JsonObject();
        state.add("status", values);
        JsonObject instruct = new JsonObject();
        instruct.addProperty("deviceType", text(device, "deviceType"));
        instruct.addProperty("deviceItemSerialNo", text(device, "deviceSerialNo"));
        instruct.addProperty("triggerTime", 0);
        instruct.add("deviceItemStateData", state);
        return instruct;
    }

    /** A linkage (LinkageBean) at a time of day, every day, that sets a device's status values. */
    public String addLinkage(String houseSerialNo, String name, int hour, int minute, String deviceSerialNo, Map<String, String> status) {
        JsonObject condition = new JsonObject();
        condition.addProperty("conditionSerialNo", serial());
        condition.addProperty("conditionType", 1);
        condition.addProperty("sort", 1);
        condition.addProperty("hour", hour);
        condition.addProperty("minute", minute);
        condition.addProperty("timingType", 1);
        for (String day : new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) {
            condition.addProperty(day, true);
        }
        condition.addProperty("imageUrl", "icon_intelligent_condition_timing");
        condition.addProperty("briefing", "timing");
        JsonObject device = devices.get(deviceSerialNo);
        JsonObject values = new JsonObject();
        status.forEach(values::addProperty);
        JsonObject state = new JsonObject();
        state.add("status", values);
        JsonObject task = new JsonObject();
        task.addProperty("taskSerialNo", serial());
        task.addProperty("taskType", 1);
        task.addProperty("sort", 1);
        task.addProperty("deviceSerialNo", deviceSerialNo);
        task.addProperty("deviceType", text(device, "deviceType"));
        task.addProperty("briefing", text(device, "name"));
        task.add("deviceStateData", state);
        JsonObject linkage = new JsonObject();
        linkage.addProperty("linkageSerialNo", serial());
        linkage.addProperty("houseSerialNo", houseSerialNo);
        linkage.addProperty("name", name);
        linkage.addProperty("decideType", 1);
        linkage.addProperty("isDisable", false);
        linkage.add("linkageConditions", one(condition));
        linkage.add("linkageTasks", one(task));
        linkages.put(text(linkage, "linkageSerialNo"), linkage);
        return text(linkage, "linkageSerialNo");
    }

    private static JsonArray one(JsonObject o) {
        JsonArray array = new JsonArray();
        array.add(o);
        return array;
    }

    /** A controller (ControllerBean) in the house, online; its devices are added with addDevice and put under it. */
    public String addController(String houseSerialNo, String name, String productModel) {
        JsonObject controller = new JsonObject();
        String serialNo = serial();
        controller.addProperty("controllerSerialNo", serialNo);
        controller.addProperty("houseSerialNo", houseSerialNo);
        controller.addProperty("name", name);
        controller.addProperty("productModel", productModel);
        controller.addProperty("deviceSn", serialNo.substring(0, 8).toUpperCase());
        controller.addProperty("deviceMac", serialNo.substring(24).toUpperCase());
        controller.addProperty("codeNo", serialNo.substring(0, 8).toUpperCase());
        controller.addProperty("version", "1.0.0");
        controller.addProperty("isSlave", false);
        controller.addProperty("isDisable", false);
        controller.addProperty("stateType", 1);
        controller.addProperty("createTime", now());
        controllers.put(serialNo, controller);
        return serialNo;
    }

    /** A command to devices (QueryCodeResultBean) in the state given, with what was asked; its query code tells how it went. */
    public JsonObject newQuery(com.google.gson.JsonElement reqData, int queryStateType) {
        JsonObject query = new JsonObject();
        query.addProperty("queryCode", serial());
        query.addProperty("queryStateType", queryStateType);
        query.add("reqData", reqData.deepCopy());
        query.addProperty("createTime", now());
        queries.put(text(query, "queryCode"), query);
        return query;
    }

    /**
     * The user presses a key of a wall switch: every switch binding of its house that waits for a key
     * (bindSateType 1) takes this one; it is bound (2), or, when the key is bound already, waits for the
     * user's choice (7).
     */
    public void pressSwitchKey(String switchSerialNo, int keyIndex) {
        JsonObject wallSwitch = devices.get(switchSerialNo);
        for (JsonObject bind : pendingBinds.values()) {
            if (bind.get("bindSateType").getAsInt() != 1 || !text(wallSwitch, "houseSerialNo").equals(text(bind, "houseSerialNo"))) {
                continue;
            }
            JsonObject state = new JsonObject();
            state.addProperty("key_index", keyIndex);
            state.addProperty("key_operate", 1);
            JsonObject action = new JsonObject();
            action.addProperty("deviceSerialNo", switchSerialNo);
            action.add("deviceState", state);
            bind.add("switchAction", one(action));
            bind.addProperty("switchSerialNo", switchSerialNo);
            bind.addProperty("switchName", text(wallSwitch, "name"));
            bind.addProperty("switchActionName", "Key " + keyIndex);
            bind.addProperty("switchBindSerialNo", serial());
            boolean taken = false;
            for (JsonObject old : switchBinds.values()) {
                taken |= DeviceSettingArea.keyOf(old).equals(DeviceSettingArea.keyOf(bind));
            }
            bind.addProperty("bindSateType", taken ? 7 : 2);
            if (!taken) {
                switchBinds.put(text(bind, "switchBindSerialNo"), bind.deepCopy());
            }
        }
    }

    /** A message (MessageBean.ListDTO) to the user, of category 1 smart, 2 alarm or 3 notice. */
    public void addMessage(User user, int category, String title, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("category", category);
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("time", now());
        messages.computeIfAbsent(user.userSerialNo, k -> new ArrayList<>()).add(message);
    }

    public void removeHouse(String houseSerialNo) {
        houses.remove(houseSerialNo);
        members.remove(houseSerialNo);
        remarks.remove(houseSerialNo);
        invitations.remove(houseSerialNo);
        elecPrices.remove(houseSerialNo);
        for (Map<String, JsonObject> table : tables()) {
            table.values().removeIf(o -> houseSerialNo.equals(text(o, "houseSerialNo")));
        }
        for (User user : users.values()) {
            if (houseSerialNo.equals(user.defaultHouse)) {
                user.defaultHouse = null;
            }
        }
    }

    private List<Map<String, JsonObject>> tables() {
        List<Map<String, JsonObject>> list = new ArrayList<>();
        Collections.addAll(list, floors, rooms, devices, scenes, controllers, linkages, timeRecords, transfers);
        return list;
    }

    /** The records of one house, in the order they were made. */
    public List<JsonObject> inHouse(Map<String, JsonObject> table, String houseSerialNo) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : table.values()) {
            if (houseSerialNo.equals(text(o, "houseSerialNo"))) {
                list.add(o);
            }
        }
        return list;
    }

    static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    // ---- app settings

    /** The user's SettingBean.SettingDTO, made with a new user's defaults on first use. */
    public JsonObject settingsOf(User user) {
        JsonObject setting = settings.get(user.userSerialNo);
        if (setting == null) {
            setting = new JsonObject();
            setting.addProperty("agingAdaptation", false);
            setting.addProperty("downloadInWifi", true);
            JsonObject mode = new JsonObject();
            mode.addProperty("controlMode", 0);
            setting.add("intelligentControlMode", mode);
            JsonObject ui = new JsonObject();
            ui.addProperty("environmentalData", true);
            ui.addProperty("typesetting", 0);
            ui.addProperty("pushBanner", true);
            setting.add("interfaceCustomization", ui);
            JsonObject message = new JsonObject();
            message.addProperty("receiveIntelligent", false);
            message.addProperty("receiveWarning", false);
            message.addProperty("receiveNotice", false);
            message.addProperty("openMute", false);
            message.addProperty("startTime", "");
            message.addProperty("endTime", "");
            setting.add("message", message);
            JsonObject touch = new JsonObject();
            touch.addProperty("followSystem", false);
            touch.addProperty("shock", false);
            touch.addProperty("voice", true);
            setting.add("touchFeedback", touch);
            settings.put(user.userSerialNo, setting);
        }
        return setting;
    }

    // ---- energy

    public void addEnergy(String deviceSerialNo, String date, double kWh) {
        energy.computeIfAbsent(deviceSerialNo, k -> new LinkedHashMap<>()).merge(date, kWh, Double::sum);
    }

    /** kWh the devices used on the days from first to last (inclusive, "yyyy-MM-dd"). */
    public double energyUsed(List<JsonObject> deviceList, String first, String last) {
        double sum = 0;
        for (JsonObject device : deviceList) {
            Map<String, Double> days = energy.get(text(device, "deviceSerialNo"));
            if (days != null) {
                for (Map.Entry<String, Double> day : days.entrySet()) {
                    if (day.getKey().compareTo(first) >= 0 && day.getKey().compareTo(last) <= 0) {
                        sum += day.getValue();
                    }
                }
            }
        }
        return sum;
    }

    /** The house's ElecPriceBean; a house that has set none has a flat price of 0 (unset). */
    public JsonObject elecPrice(String houseSerialNo) {
        JsonObject price = elecPrices.get(houseSerialNo);
        if (price == null) {
            price = new JsonObject();
            price.addProperty("houseSerialNo", houseSerialNo);
            price.addProperty("calculateType", 1);
            price.addProperty("price", 0);
            price.add("stageConfigurations", new JsonArray());
        }
        return price;
    }

    // ---- views in the app's entity field names

    public JsonObject userInfo(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("userSerialNo", user.userSerialNo);
        o.addProperty("phone", user.phone);
        o.addProperty("nickName", user.nickName);
        o.addProperty("avatar", user.avatar);
        o.addProperty("gender", user.gender);
        o.addProperty("birthday", user.birthday);
        o.addProperty("province", user.province);
        o.addProperty("city", user.city);
        o.addProperty("district", user.district);
        o.addProperty("hasPassword", user.password != null);
        return o;
    }

    /** LoginBean. */
    public JsonObject loginBean(User user, String token, boolean newUser) {
        JsonObject o = new JsonObject();
        o.addProperty("newUser", newUser);
        o.addProperty("registrationProgress", user.registrationProgress);
        o.addProperty("ownHouse", ownsHouse(user));
        o.add("userInfo", userInfo(user));
        o.addProperty("token", token);
        o.addProperty("expirTime", time(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        o.addProperty("defaulthouseSerialNo", roleOf(user, user.defaultHouse) == null ? null : user.defaultHouse);
        return o;
    }

    /** HouseBean, with the user's role in it. */
    public JsonObject houseView(JsonObject house, User user) {
        JsonObject o = house.deepCopy();
        o.addProperty("roleType", roleOf(user, text(house, "houseSerialNo")));
        return o;
    }

    /** The user's houses: the default one first, then by creation. */
    public JsonArray housesOf(User user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject house : houses.values()) {
            if (roleOf(user, text(house, "houseSerialNo")) != null) {
                list.add(house);
            }
        }
        list.sort((a, b) -> {
            boolean da = text(a, "houseSerialNo").equals(user.defaultHouse);
            boolean db = text(b, "houseSerialNo").equals(user.defaultHouse);
            return da != db ? (da ? -1 : 1) : text(a, "createTime").compareTo(text(b, "createTime"));
        });
        JsonArray array = new JsonArray();
        for (JsonObject house : list) {
            array.add(houseView(house, user));
        }
        return array;
    }

    /** FloorBean list of a house by creation, each with its rooms. */
    public JsonArray floorsOf(String houseSerialNo) {
        JsonArray array = new JsonArray();
        for (JsonObject floor : byCreateTime(inHouse(floors, houseSerialNo))) {
            JsonObject o = floor.deepCopy();
            JsonArray roomList = new JsonArray();
            for (JsonObject room : byCreateTime(inHouse(rooms, houseSerialNo))) {
                if (text(floor, "floorSerialNo").equals(text(room, "floorSerialNo"))) {
                    roomList.add(roomView(room));
                }
            }
            o.add("rooms", roomList);
            array.add(o);
        }
        return array;
    }

    /** RoomBean list of a house, floor by floor. */
    public JsonArray roomsOf(String houseSerialNo) {
        JsonArray array = new JsonArray();
        for (JsonObject floor : byCreateTime(inHouse(floors, houseSerialNo))) {
            for (JsonObject room : byCreateTime(inHouse(rooms, houseSerialNo))) {
                if (text(floor, "floorSerialNo").equals(text(room, "floorSerialNo"))) {
                    array.add(roomView(room));
                }
            }
        }
        return array;
    }

    public JsonObject roomView(JsonObject room) {
        JsonObject o = room.deepCopy();
        String roomSerialNo = text(room, "roomSerialNo");
        JsonObject floor = floors.get(text(room, "floorSerialNo"));
        o.addProperty("floorName", text(floor, "floorName"));
        o.addProperty("houseName", text(houses.get(text(room, "houseSerialNo")), "name"));
        o.addProperty("isDeafultFloor", floor.get("type").getAsInt() == BASE_FLOOR);
        o.addProperty("deviceSize", count(devices, roomSerialNo));
        o.addProperty("sceneSize", count(scenes, roomSerialNo));
        o.addProperty("linkType", 1);
        return o;
    }

    /** DeviceBean list of a house by sort. */
    public JsonArray devicesOf(String houseSerialNo) {
        List<JsonObject> list = inHouse(devices, houseSerialNo);
        list.sort((a, b) -> Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt()));
        JsonArray array = new JsonArray();
        for (JsonObject device : list) {
            array.add(placed(device));
        }
        return array;
    }

    /** SceneBean list of a house by sort, newer first on equal sort. */
    public JsonArray scenesOf(String houseSerialNo) {
        List<JsonObject> list = inHouse(scenes, houseSerialNo);
        list.sort((a, b) -> {
            int bySort = Integer.compare(number(a, "sort"), number(b, "sort"));
            return bySort != 0 ? bySort : String.valueOf(text(b, "createTime")).compareTo(String.valueOf(text(a, "createTime")));
        });
        JsonArray array = new JsonArray();
        for (JsonObject scene : list) {
            array.add(placed(scene));
        }
        return array;
    }

    /** ControllerBean list of a house, each with its devices. */
    public JsonArray controllersOf(String houseSerialNo) {
        JsonArray array = new JsonArray();
        for (JsonObject controller : inHouse(controllers, houseSerialNo)) {
            JsonObject o = controller.deepCopy();
            JsonArray items = new JsonArray();
            for (JsonObject device : inHouse(devices, houseSerialNo)) {
                if (text(controller, "controllerSerialNo").equals(text(device, "controllerSerialNo"))) {
                    items.add(placed(device));
                }
            }
            o.add("deviceItems", items);
            array.add(o);
        }
        return array;
    }

    /** SettingBean of the user. */
    public JsonObject settingBean(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.userSerialNo);
        o.addProperty("userSerialNo", user.userSerialNo);
        o.addProperty("phone", user.phone);
        o.add("setting", settingsOf(user).deepCopy());
        return o;
    }

    /** A device takes the status values (each one set, the others kept), as a device that obeyed reports them. */
    public void applyStatus(JsonObject device, JsonObject status) {
        JsonObject state = device.getAsJsonObject("stateData");
        for (String key : status.keySet()) {
            state.getAsJsonObject("status").add(key, status.get(key).deepCopy());
        }
        state.addProperty("upDateTime", now());
    }

    /**
     * The hub message SignalRManager.handleReceived takes as a device's new state: a PushInfoBean
     * of namespace VeltarenRTM.DeviceInfoPush whose body data is a PushDeviceBean.
     */
    public String devicePush(JsonObject device) {
        JsonObject data = new JsonObject();
        data.addProperty("deviceSerialNo", text(device, "deviceSerialNo"));
        data.add("stateData", device.get("stateData").deepCopy());
        JsonObject body = new JsonObject();
        body.addProperty("homeId", text(device, "houseSerialNo"));
        body.addProperty("pushDate", now());
        body.add("data", data);
        JsonObject push = new JsonObject();
        push.addProperty("namespace", "VeltarenRTM.DeviceInfoPush");
        push.add("body", body);
        return push.toString();
    }

    /** A device or scene with the names of its house, room and floor; linkType 1 in a room, 2 in the common area. */
    public JsonObject placed(JsonObject record) {
        JsonObject o = record.deepCopy();
        String roomSerialNo = text(record, "roomSerialNo");
        JsonObject room = roomSerialNo == null ? null : rooms.get(roomSerialNo);
        JsonObject floor = room == null ? null : floors.get(text(room, "floorSerialNo"));
        o.addProperty("houseName", text(houses.get(text(record, "houseSerialNo")), "name"));
        o.addProperty("roomName", room == null ? null : text(room, "roomName"));
        if (record.has("deviceSerialNo")) {
            o.addProperty("floorSerilaNo", floor == null ? null : text(floor, "floorSerialNo"));
            o.addProperty("floorName", floor == null ? null : text(floor, "floorName"));
        }
        o.addProperty("linkType", room == null ? 2 : 1);
        return o;
    }

    private static int count(Map<String, JsonObject> table, String roomSerialNo) {
        int n = 0;
        for (JsonObject o : table.values()) {
            if (roomSerialNo.equals(text(o, "roomSerialNo"))) {
                n++;
            }
        }
        return n;
    }

    private static int number(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : 0;
    }

    private static List<JsonObject> byCreateTime(List<JsonObject> list) {
        // A stable sort: records made in the same second keep the order they were made in.
        list.sort((a, b) -> text(a, "createTime").compareTo(text(b, "createTime")));
        return list;
    }
}
