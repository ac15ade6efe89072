// Stand-in for a Wi-Fi controller in pairing mode, as DeviceFinder talks to it: it runs its access
// point's command port on 127.0.0.1 (DeviceFinder.AP_PORT; the phone reaches it at its DHCP gateway),
// takes one JSON command a line and answers one JSON line. Command 30008 {"SSID","PWD"} makes it join
// that network: it answers {"CID":30008,"RC":0} once joined (RC 1 when the network is not in reach
// or the password is wrong) and reports itself to the device-find server.
package standin.netconfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import device.find.DeviceFinder;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A daemon thread serves one phone connection at a time on the command port until close. Any
 * command other than a 30008 whose SSID and PWD exactly match the home network is answered with RC
 * 1. A match records the network and passes the MAC, twice, to the finder's joined.
 */
public final class WifiDevice implements Closeable {

    private static final int CONFIG_COMMAND = 30008;

    private final DeviceFindServer finder;
    private final String mac;
    private final String homeSsid;
    private final String homePassword;
    private final ServerSocket commands;
    private volatile String network;

    /** A device with the MAC (its access point's BSSID too) that can reach one home network. */
    public WifiDevice(DeviceFindServer finder, String mac, String homeSsid, String homePassword) throws IOException {
        this.finder = finder;
        this.mac = mac;
        this.homeSsid = homeSsid;
        this.homePassword = homePassword;
        commands = new ServerSocket();
        commands.setReuseAddress(true);
        commands.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), DeviceFinder.AP_PORT));
        Thread thread = new Thread(this::serve, "WifiDevice " + mac);
        thread.setDaemon(true);
        thread.start();
    }

    /** The network the device joined, or null. */
    public String network() {
        return network;
    }

    private void serve() {
        while (!commands.isClosed()) {
            try (Socket socket = commands.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = socket.getOutputStream();
                for (String line; (line = in.readLine()) != null; ) {
                    out.write((answer(JsonParser.parseString(line).getAsJsonObject()) + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException | RuntimeException e) {
                // the phone hung up, sent something unreadable, or the device was switched off
            }
        }
    }

    private String answer(JsonObject command) {
        JsonElement cid = command.get("CID");
        int id = cid == null ? 0 : cid.getAsInt();
        boolean joined = false;
        if (id == CONFIG_COMMAND && homeSsid.equals(text(command, "SSID")) && homePassword.equals(text(command, "PWD"))) {
            network = homeSsid;
            finder.joined(mac, mac);
            joined = true;
        }
        JsonObject result = new JsonObject();
        result.addProperty("CID", id);
        result.addProperty("RC", joined ? 0 : 1);
        return result.toString();
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Switches the device off: its access point stops taking commands. */
    @Override
    public void close() throws IOException {
        commands.close();
    }
}
