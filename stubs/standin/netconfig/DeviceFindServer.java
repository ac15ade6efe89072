// Stand-in for the device-find server AplinkClient asks (AplinkClient.SERVER_URL, set by the system
// property veltaren.devicefind.url to url()): an HTTP server on 127.0.0.1 that takes the app's
// "aplink" query (Base64 of the AES-encrypted "MAC=...&ServKey=...&Time=...") and answers, encrypted
// the same way, {"MAC": ...} of the device whose access point had that MAC once the device has
// joined a network, or an empty body while none has.
package standin.netconfig;

import com.google.gson.JsonObject;

import device.find.AesUtils;
import device.find.AplinkClient;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class DeviceFindServer {

    private static DeviceFindServer instance;

    private final MockWebServer server = new MockWebServer();
    /** Access point BSSID (upper case) to the MAC of the device that joined a network from it. */
    private final Map<String, String> joined = new LinkedHashMap<>();

    private DeviceFindServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request.getRequestUrl().queryParameter("aplink"));
            }
        });
    }

    /** Starts the server on a free loopback port, once; later calls return the running one. */
    public static synchronized DeviceFindServer start() {
        if (instance == null) {
            DeviceFindServer finder = new DeviceFindServer();
            try {
                finder.server.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            instance = finder;
        }
        return instance;
    }

    /** The URL for the system property veltaren.devicefind.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** A device reports that it joined a network; it came from the access point apBssid. */
    synchronized void joined(String apBssid, String mac) {
        joined.put(apBssid.toUpperCase(), mac);
    }

    private synchronized MockResponse answer(String aplink) {
        Map<String, String> params = new LinkedHashMap<>();
        String text = aplink == null ? null : decrypt(aplink);
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String mac = params.get("MAC") == null ? null : joined.get(params.get("MAC").toUpperCase());
        if (!AplinkClient.SERVICE_TOKEN.equals(params.get("ServKey")) || mac == null) {
            return new MockResponse().setBody("");
        }
        JsonObject device = new JsonObject();
        device.addProperty("MAC", mac);
        byte[] sealed = AesUtils.encrypt(device.toString().getBytes(StandardCharsets.UTF_8));
        return new MockResponse().setHeader("Content-Type", "text/plain;charset=utf-8")
                .setBody(Base64.getEncoder().encodeToString(sealed));
    }

    private static String decrypt(String aplink) {
        try {
            byte[] plain = AesUtils.decrypt(Base64.getMimeDecoder().decode(aplink));
            return plain == null ? null : new String(AesUtils.trimTrailingZeros(plain), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
