// Stand-in for the smart-home cloud API: the SignalR hub at /hubs/main on the same server. Negotiate
// offers WebSockets (text); the WebSocket speaks the JSON hub protocol (records end with 0x1E): the
// handshake, keep-alive pings both ways, and the app's "link" invocation (LinkData), which ties the
// connection to the user of its AccessToken and the house in HomeId. pushToHouse invokes "received"
// with one String on every connection of a house. A closed connection is forgotten.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class Hub {

    static final String PATH = "/hubs/main";
    private static final String RS = "\u001e";
    /** The server's keep-alive interval; the app drops the connection after 30 s without a message. */
    private static final long PING_MS = 15_000;

    /** One negotiated connection: its socket once open, and its user and house once linked. */
    private static final class Connection {
        final String id;
        volatile WebSocket socket;
        volatile boolean handshaken;
        volatile String userSerialNo;
        volatile String houseSerialNo;

        Connection(String id) {
            this.id = id;
        }
    }

    private final Store store;
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "hub-keepalive");
        thread.setDaemon(true);
        return thread;
    });

    Hub(Store store) {
        this.store = store;
        pinger.scheduleAtFixedRate(this::ping, PING_MS, PING_MS, TimeUnit.MILLISECONDS);
    }

    void shutdown() {
        pinger.shutdownNow();
        for (Connection c : open()) {
            c.socket.close(1001, "Server stopping");
        }
        // a server that stops cleanly lets each app answer its close before it goes
        long end = System.currentTimeMillis() + 2000;
        while (!open().isEmpty() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** POST /hubs/main/negotiate: a new connection id and the one transport offered. */
    MockResponse negotiate(RecordedRequest request) {
        String version = request.getRequestUrl().queryParameter("negotiateVersion");
        Connection c = new Connection(Store.serial());
        synchronized (this) {
            connections.put(c.id, c);
        }
        JsonObject transport = new JsonObject();
        transport.addProperty("transport", "WebSockets");
        JsonArray formats = new JsonArray();
        formats.add("Text");
        transport.add("transferFormats", formats);
        JsonArray transports = new JsonArray();
        transports.add(transport);
        JsonObject o = new JsonObject();
        o.addProperty("connectionId", c.id);
        if (version != null && !"0".equals(version)) {
            // Version 1 clients connect with connectionToken; here it is the connection id too.
            o.addProperty("negotiateVersion", 1);
            o.addProperty("connectionToken", c.id);
        }
        o.add("availableTransports", transports);
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(o.toString());
    }

    /** GET /hubs/main?id=...: the WebSocket of a negotiated connection. */
    MockResponse connect(RecordedRequest request) {
        String id = request.getRequestUrl().queryParameter("id");
        Connection c;
        synchronized (this) {
            c = id == null ? null : connections.get(id);
        }
        if (c == null || c.socket != null) {
            return new MockResponse().setResponseCode(404).setBody("No connection with id " + id);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (Hub.this) {
                    c.socket = webSocket;
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                for (String record : text.split(RS)) {
                    if (!record.trim().isEmpty()) {
                        receive(c, record);
                    }
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                forget(c);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                forget(c);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                forget(c);
            }
        });
    }

    /** Invokes "received" with the message on every linked connection of the house. */
    void pushToHouse(String houseSerialNo, String message) {
        JsonObject invocation = new JsonObject();
        invocation.addProperty("type", 1);
        invocation.addProperty("target", "received");
        JsonArray arguments = new JsonArray();
        arguments.add(message);
        invocation.add("arguments", arguments);
        for (Connection c : open()) {
            if (houseSerialNo.equals(c.houseSerialNo)) {
                c.socket.send(invocation + RS);
            }
        }
    }

    /** How many open connections are linked to the house. */
    synchronized int links(String houseSerialNo) {
        int n = 0;
        for (Connection c : connections.values()) {
            if (c.socket != null && houseSerialNo.equals(c.houseSerialNo)) {
                n++;
            }
        }
        return n;
    }

    private void receive(Connection c, String record) {
        JsonObject message;
        try {
            message = JsonParser.parseString(record).getAsJsonObject();
        } catch (RuntimeException e) {
            c.socket.close(1002, "Not a JSON record");
            return;
        }
        if (!c.handshaken) {
            // Handshake {"protocol":"json","version":1} -> {} (or an error, and the connection ends).
            if ("json".equals(Store.text(message, "protocol")) && "1".equals(Store.text(message, "version"))) {
                c.handshaken = true;
                c.socket.send("{}" + RS);
            } else {
                JsonObject error = new JsonObject();
                error.addProperty("error", "Only the json protocol version 1 is supported");
                c.socket.send(error + RS);
                c.socket.close(1000, null);
            }
            return;
        }
        String type = Store.text(message, "type");
        if ("1".equals(type)) {
            invoked(c, message);
        } else if ("7".equals(type)) {
            c.socket.close(1000, null);
        }
        // type 6, ping: only keeps the connection alive; the protocol wants no answer to it.
    }

    private void invoked(Connection c, JsonObject invocation) {
        String target = Store.text(invocation, "target");
        JsonArray arguments = invocation.has("arguments") ? invocation.getAsJsonArray("arguments") : new JsonArray();
        String error = null;
        if (!"link".equals(target)) {
            error = "Unknown hub method '" + target + "'";
        } else if (arguments.size() == 1 && arguments.get(0).isJsonObject()) {
            error = link(c, arguments.get(0).getAsJsonObject());
        }
        // "link" with a String argument is the app's heartbeat: nothing to do.
        if (error != null) {
            System.out.println("Backend stand-in hub: " + error);
        }
        String invocationId = Store.text(invocation, "invocationId");
        if (invocationId != null) {
            JsonObject completion = new JsonObject();
            completion.addProperty("type", 3);
            completion.addProperty("invocationId", invocationId);
            if (error != null) {
                completion.addProperty("error", error);
            }
            c.socket.send(completion + RS);
        }
    }

    /** LinkData: the user of AccessToken, in the house HomeId. Returns the error, or null when linked. */
    private String link(Connection c, JsonObject linkData) {
        String token = Store.text(linkData, "AccessToken");
        String house = Store.text(linkData, "HomeId");
        String userSerialNo;
        synchronized (store) {
            Store.User user = store.userByToken(token);
            if (user == null) {
                return "link: the access token is not signed in";
            }
            if (store.roleOf(user, house) == null) {
                return "link: the user is not in house " + house;
            }
            userSerialNo = user.userSerialNo;
        }
        synchronized (this) {
            c.userSerialNo = userSerialNo;
            c.houseSerialNo = house;
        }
        return null;
    }

    private void ping() {
        for (Connection c : open()) {
            if (c.handshaken) {
                c.socket.send("{\"type\":6}" + RS);
            }
        }
    }

    private synchronized List<Connection> open() {
        List<Connection> list = new ArrayList<>();
        for (Connection c : connections.values()) {
            if (c.socket != null) {
                list.add(c);
            }
        }
        return list;
    }

    private synchronized void forget(Connection c) {
        connections.remove(c.id);
    }
}
