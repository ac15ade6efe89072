// Stand-in for the smart-home cloud API: a MockWebServer on 127.0.0.1 that answers the app's DataApi
// paths under /api/ from the in-memory Store, in the HttpData envelope {"code","message","data"}, serves
// uploaded files under /files/ and the SignalR hub under /hubs/main (Hub).
// Each area of the API is a small class that registers its paths here. It holds its own RSA key pair;
// whoever starts it points the app's RsaCipher.PUBLIC_KEY_BYTES at publicKeyBase64().
package standin.backend;

import com.alibaba.sdk.android.push.noonesdk.PushServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class Backend {

    /** A group of paths of the API. */
    public interface Area {
        void register(Backend backend);
    }

    /** Answers one path with the payload for "data": a JsonElement, an object Gson writes, or null for none. */
    public interface Route {
        Object answer(ApiCall call);
    }

    private static final String PREFIX = "/api/";
    private static final String FILES = "/files/";
    private static Backend instance;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Route> routes = new HashMap<>();
    /** Paths that answer without a signed-in user. */
    private final Set<String> open = new HashSet<>();
    private final Store store = new Store();
    private final Gson gson = new Gson();
    private final KeyPair keyPair;
    private final Hub hub = new Hub(store);

    private Backend() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        new SmsArea().register(this);
        new AccountArea().register(this);
        new HouseArea().register(this);
        new SettingArea().register(this);
        new TransferArea().register(this);
        new RoomArea().register(this);
        new MemberArea().register(this);
        new WeatherArea().register(this);
        new EnergyArea().register(this);
        new LinkageArea().register(this);
        new SceneArea().register(this);
        new MessageArea().register(this);
        new DeviceControlArea().register(this);
        new ControllerArea().register(this);
        new FileArea().register(this);
        new DeviceSettingArea().register(this);
        new AddDeviceArea().register(this);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return Backend.this.dispatch(request);
            }
        });
    }

    /** Starts the stand-in on a free loopback port, once; later calls return the running one. */
    public static synchronized Backend start() {
        if (instance == null) {
            Backend backend = new Backend();
            try {
                backend.server.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            instance = backend;
        }
        return instance;
    }

    public static synchronized Backend get() {
        if (instance == null) {
            throw new IllegalStateException("Backend stand-in not started");
        }
        return instance;
    }

    public void shutdown() {
        synchronized (Backend.class) {
            hub.shutdown();
            try {
                server.shutdown();
            } catch (IOException ignored) {
            }
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The API base, in the form of the app's default "https://api.service.example/api/". */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getPort() + PREFIX;
    }

    /** The hub URL for the system property veltaren.hub.url (the app's default is wss://.../hubs/main). */
    public String hubUrl() {
        return "http://127.0.0.1:" + server.getPort() + Hub.PATH;
    }

    /** Where an uploaded file is served. */
    String fileUrl(String id, String fileName) {
        return "http://127.0.0.1:" + server.getPort() + FILES + id + "/" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public Store store() {
        return store;
    }

    /** A path that needs a signed-in user. */
    public void on(String path, Route route) {
        routes.put(path, route);
    }

    /** A path that answers without a signed-in user. */
    public void onOpen(String path, Route route) {
        routes.put(path, route);
        open.add(path);
    }

    // ---- RSA

    /** The public key (X.509 DER, Base64) for RsaCipher.PUBLIC_KEY_BYTES. */
    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Cannot encrypt");
        }
    }

    /** Decrypts a Base64 (line breaks allowed) PKCS#1 v1.5 cipher text made with publicKeyBase64(). */
    String decrypt(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Cannot decrypt password");
        }
    }

    // ---- for tests and the start command: read and seed the state through the same store

    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSmsCode(phone);
        }
    }

    /** A user with a password and a filled-in profile (nickname, gender, birthday, uploaded avatar), not yet in any house. */
    public Store.User registerUser(String phone, String password) {
        synchronized (store) {
            Store.User user = store.register(phone, password, 2);
            user.nickName = phone.substring(Math.max(0, phone.length() - 4));
            user.gender = "1";
            user.birthday = "1990-01-01";
            Store.StoredFile avatar = new Store.StoredFile();
            avatar.fileName = "avatar.png";
            avatar.phone = phone;
            // a 1x1 grey PNG
            avatar.bytes = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");
            String id = Store.serial();
            store.files.put(id, avatar);
            user.avatar = fileUrl(id, avatar.fileName);
            return user;
        }
    }

    /**
     * A house owned by the user, with its base floor, in a district of Beijing; it becomes the user's
     * default house if they have none.
     */
    public String addHouse(String userPhone, String name) {
        synchronized (store) {
            JsonObject fields = new JsonObject();
            fields.addProperty("name", name);
            fields.addProperty("provinceId", "11");
            fields.addProperty("province", "\u5317\u4eac\u5e02");
            fields.addProperty("cityId", "1101");
            fields.addProperty("city", "\u5e02\u8f96\u533a");
            fields.addProperty("districtId", "110108");
            fields.addProperty("district", "\u6d77\u6dc0\u533a");
            fields.addProperty("longitude", 116.30);
            fields.addProperty("latitude", 39.96);
            JsonObject house = store.createHouse(store.userByPhone(userPhone), fields, new ArrayList<>());
            return house.get("houseSerialNo").getAsString();
        }
    }

    public String addFloor(String houseSerialNo, String name) {
        synchronized (store) {
            return store.addFloor(houseSerialNo, name, 0);
        }
    }

    /** A room on the floor, or on the house's base floor when floorSerialNo is null. */
    public String addRoom(String houseSerialNo, String floorSerialNo, String name) {
        synchronized (store) {
            return store.addRoom(floorSerialNo != null ? floorSerialNo : store.baseFloor(houseSerialNo), name);
        }
    }

    /** A device in the room, or in the house's common area when roomSerialNo is null. */
    public String addDevice(String houseSerialNo, String roomSerialNo, String name, String deviceType) {
        synchronized (store) {
            return store.addDevice(houseSerialNo, roomSerialNo, name, deviceType);
        }
    }

    /** A controller in the house (productModel as the device configurations name it). */
    public String addController(String houseSerialNo, String name, String productModel) {
        synchronized (store) {
            return store.addController(houseSerialNo, name, productModel);
        }
    }

    /** A sub-controller (isSlave) under the master controller, in the same house. */
    public String addSlaveController(String masterSerialNo, String name, String productModel) {
        synchronized (store) {
            String serialNo = store.addController(Store.text(store.controllers.get(masterSerialNo), "houseSerialNo"), name, productModel);
            store.controllers.get(serialNo).addProperty("isSlave", true);
            store.controllers.get(serialNo).addProperty("masterSerialNo", masterSerialNo);
            return serialNo;
        }
    }

    /** A device under the controller, in the room (null: the house's common area). */
    public String addDeviceUnder(String controllerSerialNo, String roomSerialNo, String name, String deviceType) {
        synchronized (store) {
            String houseSerialNo = Store.text(store.controllers.get(controllerSerialNo), "houseSerialNo");
            String device = store.addDevice(houseSerialNo, roomSerialNo, name, deviceType);
            store.devices.get(device).addProperty("controllerSerialNo", controllerSerialNo);
            return device;
        }
    }

    /** A scene of the house (shown among the top scenes) whose device tasks set each device's status values. */
    public String addScene(String houseSerialNo, String roomSerialNo, String name, Map<String, Map<String, String>> deviceStatus) {
        synchronized (store) {
            return store.addScene(houseSerialNo, roomSerialNo, name, deviceStatus);
        }
    }

    /** A linkage that sets a device's status values every day at the time. */
    public String addLinkage(String houseSerialNo, String name, int hour, int minute, String deviceSerialNo, Map<String, String> status) {
        synchronized (store) {
            return store.addLinkage(houseSerialNo, name, hour, minute, deviceSerialNo, status);
        }
    }

    /** A controller the cloud knows from the factory, in no house yet: adding finds it by serial number or MAC. */
    public void addMadeController(String deviceSn, String deviceMac, String productModel) {
        synchronized (store) {
            JsonObject made = new JsonObject();
            made.addProperty("deviceSn", deviceSn);
            made.addProperty("deviceMac", deviceMac);
            made.addProperty("productModel", productModel);
            store.madeControllers.put(deviceSn, made);
        }
    }

    /** A Bluetooth controller, known to the cloud, in range of the house's gateways: their scans find it. */
    public void addInRange(String houseSerialNo, String deviceSn, String productModel) {
        addMadeController(deviceSn, null, productModel);
        synchronized (store) {
            store.inRange.computeIfAbsent(houseSerialNo, k -> new ArrayList<>()).add(deviceSn);
        }
    }

    /** A message to the user, of category 1 smart, 2 alarm or 3 notice. */
    public void addMessage(String userPhone, int category, String title, String content) {
        synchronized (store) {
            store.addMessage(store.userByPhone(userPhone), category, title, content);
        }
    }

    /**
     * A push to the user: kept as their message (category 1 smart, 2 alarm, 3 notice) and sent through
     * the push server stand-in to the app registered on this device, with "type" and the fields as its
     * extras. Returns whether an app was registered to receive it.
     */
    public boolean sendPush(String userPhone, int category, String type, String title, String content, Map<String, String> fields) {
        synchronized (store) {
            store.addMessage(store.userByPhone(userPhone), category, title, content);
        }
        Map<String, String> extraMap = new HashMap<>(fields);
        extraMap.put("type", type);
        return PushServer.deliver(title, content, extraMap);
    }

    /** The newest app version checkupdate offers, with its download URL and what changed. */
    public void setLatestVersion(String version, String packageUrl, String updateContent) {
        synchronized (store) {
            store.latestVersion = version;
            store.packageUrl = packageUrl;
            store.updateContent = updateContent;
        }
    }

    /** kWh a device used on a day ("yyyy-MM-dd"), added to what it used already. */
    public void addEnergy(String deviceSerialNo, String date, double kWh) {
        synchronized (store) {
            store.addEnergy(deviceSerialNo, date, kWh);
        }
    }

    /** The newest firmware for a device type (or a controller's product model) that upgradeinfo offers. */
    public void setFirmware(String type, String version, String description) {
        synchronized (store) {
            JsonObject firmware = new JsonObject();
            firmware.addProperty("version", version);
            firmware.addProperty("description", description);
            store.firmware.put(type, firmware);
        }
    }

    /** The user presses a key (from 1) of a wall switch, as a switch binding asks them to. */
    public void pressSwitchKey(String switchSerialNo, int keyIndex) {
        synchronized (store) {
            store.pressSwitchKey(switchSerialNo, keyIndex);
        }
    }

    // ---- the hub

    /** Sends the message (a PushInfoBean as JSON) as "received" to every app linked to the house. */
    public void pushToHouse(String houseSerialNo, String message) {
        hub.pushToHouse(houseSerialNo, message);
    }

    /** Pushes a stored device's current state to its house, as SignalRManager expects a device state. */
    public void pushDeviceState(String deviceSerialNo) {
        String house;
        String message;
        synchronized (store) {
            JsonObject device = store.devices.get(deviceSerialNo);
            if (device == null) {
                throw new IllegalArgumentException("No device " + deviceSerialNo);
            }
            house = Store.text(device, "houseSerialNo");
            message = store.devicePush(device);
        }
        hub.pushToHouse(house, message);
    }

    /**
     * A device obeys a command: its stored state takes the status values and the hub pushes the new
     * state to its house. Routes (which hold the store lock) and tests call it alike.
     */
    public void operateDevice(String deviceSerialNo, JsonObject status) {
        synchronized (store) {
            JsonObject device = store.devices.get(deviceSerialNo);
            if (device == null) {
                throw new ApiCall.Fail(ApiCall.Fail.NOT_FOUND, "No device " + deviceSerialNo);
            }
            store.applyStatus(device, status);
        }
        pushDeviceState(deviceSerialNo);
    }

    /** How many app connections are linked to the house (tests wait for the link before pushing). */
    public int hubLinks(String houseSerialNo) {
        return hub.links(houseSerialNo);
    }

    // ---- serving

    private MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        int query = path.indexOf('?');
        path = query < 0 ? path : path.substring(0, query);
        if (path.equals(Hub.PATH + "/negotiate")) {
            return hub.negotiate(request);
        }
        if (path.equals(Hub.PATH)) {
            return hub.connect(request);
        }
        if (path.startsWith(FILES) && "GET".equals(request.getMethod())) {
            return file(path.substring(FILES.length()));
        }
        Route route = path.startsWith(PREFIX) ? routes.get(path.substring(PREFIX.length())) : null;
        if (route == null) {
            System.out.println("Backend stand-in: no route for " + request.getMethod() + " " + path);
            return reply(404, ApiCall.Fail.NOT_FOUND, "No such path: " + path, null);
        }
        String relative = path.substring(PREFIX.length());
        String auth = request.getHeader("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        try {
            JsonObject data = new JsonObject();
            String body = request.getBody().readUtf8();
            if (!body.trim().isEmpty()) {
                JsonElement parsed = JsonParser.parseString(body);
                JsonElement inner = parsed.isJsonObject() ? parsed.getAsJsonObject().get("data") : null;
                if (inner != null && inner.isJsonObject()) {
                    data = inner.getAsJsonObject();
                }
            }
            synchronized (store) {
                Store.User user = store.userByToken(token);
                if (user == null && !open.contains(relative)) {
                    throw token == null
                            ? new ApiCall.Fail(401, ApiCall.Fail.NO_TOKEN, "Please sign in")
                            : new ApiCall.Fail(401, ApiCall.Fail.TOKEN_INVALID, "Sign-in expired, please sign in again");
                }
                Object payload = route.answer(new ApiCall(relative, data, token, user));
                if (payload instanceof MockResponse) {
                    return (MockResponse) payload;
                }
                return reply(200, 200, "success", payload == null ? null : gson.toJsonTree(payload));
            }
        } catch (ApiCall.Fail fail) {
            return reply(fail.status, fail.code, fail.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return reply(500, 500, String.valueOf(e), null);
        }
    }

    /** GET /files/{id}/{name}: the uploaded bytes. */
    private MockResponse file(String rest) {
        int slash = rest.indexOf('/');
        Store.StoredFile file;
        synchronized (store) {
            file = store.files.get(slash < 0 ? rest : rest.substring(0, slash));
        }
        if (file == null) {
            return new MockResponse().setResponseCode(404);
        }
        String type = URLConnection.guessContentTypeFromName(file.fileName);
        return new MockResponse()
                .setHeader("Content-Type", type != null ? type : "application/octet-stream")
                .setBody(new Buffer().write(file.bytes));
    }

    private static MockResponse reply(int status, int code, String message, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        if (data != null && !data.isJsonNull()) {
            envelope.add("data", data);
        }
        return new MockResponse()
                .setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(envelope.toString());
    }
}
