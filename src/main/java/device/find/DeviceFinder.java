/*
 * Runs one network-configuration attempt at a time on a background thread through the singleton.
 * Callers set the listener, SSID, password and timeout, then call start. start stops any earlier
 * run and starts a thread that runs link. Each report from link is posted to the main thread and
 * delivered only if that thread is still the current worker. stop clears the worker, interrupts it
 * and closes any open access-point socket, so a stopped run reports nothing more.
 */
package device.find;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import wifi.setup.WifiConfigError;
import wifi.setup.WifiConfigListener;
import wifi.setup.WifiConfigResult;
import wifi.setup.WifiConfigStep;

/**
 * 类说明：配网查找设备
 * <p>
 * Puts a Wi-Fi device on the home network and finds it there. The phone must be on the device's own
 * access point: the network name and password go to the device over that access point (command
 * 30008, answered by a ConnectResult); the device then joins the home network, and the device-find
 * server is asked about it by its MAC address (the access point's BSSID) until it answers with the
 * device or the time limit runs out.
 */
public class DeviceFinder {
    private static final String TAG = "DeviceFinder";
    /**
     * The TCP port the device takes commands on while it runs its access point.
     */
    public static final int AP_PORT = 8266;
    /**
     * The command code that ConfigCommand sends with the SSID and password.
     */
    private static final int CONFIG_COMMAND = 30008;
    /**
     * Pause between two queries to the find service.
     */
    private static final long FIND_INTERVAL_MS = 2000;

    private static DeviceFinder instance;

    /**
     * Keeps the application context, so the singleton never holds an Activity.
     */
    public static synchronized DeviceFinder getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceFinder(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WifiConfigListener listener;
    private String ssid;
    private String password;
    private int timeout;
    /**
     * The thread of the current run; a run whose thread is no longer this one reports nothing.
     */
    private volatile Thread worker;
    /**
     * Published while the access-point socket is open so that stop, called from another thread,
     * can close it.
     */
    private volatile DeviceChannel channel;

    private DeviceFinder(Context context) {
        this.context = context;
    }

    /**
     * Stops a run still going and forgets the previous listener and network.
     */
    public void init() {
        stop();
        listener = null;
        ssid = null;
        password = null;
    }

    public void setOnLinkListener(WifiConfigListener listener) {
        this.listener = listener;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The time limit of a run in milliseconds.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void start() {
        stop();
        // A single deadline covers both phases, so time spent on the access point is taken from
        // the polling time.
        final long deadline = SystemClock.elapsedRealtime() + timeout;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                link(deadline);
            }
        }, TAG);
        // The worker is set before the thread starts, so link's first identity check already
        // matches.
        worker = thread;
        thread.start();
    }

    /**
     * Ends the current run; it reports nothing more.
     */
    public void stop() {
        Thread thread = worker;
        // Clearing worker first makes post drop every report of this run, including ones already
        // queued.
        worker = null;
        if (thread != null) {
            thread.interrupt();
        }
        DeviceChannel current = channel;
        if (current != null) {
            // Closing the socket makes a blocked connect or readLine throw, which ends link
            // through its catch.
            current.destroy();
        }
    }

    private void link(long deadline) {
        Thread self = Thread.currentThread();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // A network id of -1 means the phone is not associated with any Wi-Fi network.
        final boolean connected = wifiInfo != null && wifiInfo.getNetworkId() != -1;
        // getSSID returns the name in quotes when it decodes as UTF-8, so the quotes are removed.
        final String apSsid = connected ? wifiInfo.getSSID().replace("\"", "") : null;
        post(self, new Report() {
            @Override
            public void to(WifiConfigListener l) {
                l.onWifiConnected(connected, apSsid, wifiInfo);
            }
        });
        if (!connected) {
            postError(self, WifiConfigError.CONFIG_FAILED);
            return;
        }

        post(self, new Report() {
            @Override
            public void to(WifiConfigListener l) {
                l.onStepChanged(WifiConfigStep.CONFIG_AP);
            }
        });
        ConnectResult result;
        // Whatever time is left before the deadline serves as both the connect timeout and the
        // read timeout.
        ApChannel apChannel = new ApChannel(formatAddress(wifiManager.getDhcpInfo()), remaining(deadline));
        channel = apChannel;
        try {
            apChannel.connect();
            result = apChannel.request(new ConfigCommand(ssid, password), ConnectResult.class);
        } catch (Exception e) {
            Log.w(TAG, "configuration over the access point failed", e);
            postError(self, WifiConfigError.CONFIG_FAILED);
            return;
        } finally {
            apChannel.destroy();
            channel = null;
        }
        // A cancelled answer is checked before success, so it is reported as cancelled and not as
        // an error.
        if (result != null && !result.isNotCanceled()) {
            post(self, new Report() {
                @Override
                public void to(WifiConfigListener l) {
                    l.onCancelled();
                }
            });
            return;
        }
        if (result == null || !result.isSuccess()) {
            postError(self, WifiConfigError.CONFIG_FAILED);
            return;
        }

        // The access point's BSSID serves as the device's MAC in the find query.
        String bssid = wifiInfo.getBSSID();
        // Polling ends when this run is stopped or replaced, or when the deadline passes.
        while (worker == self && SystemClock.elapsedRealtime() < deadline) {
            // The query carries the current Unix time in seconds.
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String reply = AplinkClient.httpGet(AplinkClient.buildParams(bssid, AplinkClient.SERVICE_TOKEN, time));
            DeviceInfo found = null;
            if (!TextUtils.isEmpty(reply)) {
                try {
                    found = JSON.parseObject(reply, DeviceInfo.class);
                } catch (Exception e) {
                    Log.w(TAG, "unreadable find reply: " + reply, e);
                }
            }
            // A reply counts as a find only if it parses and names a MAC; an empty or unreadable
            // reply just waits for the next round.
            if (found != null && !TextUtils.isEmpty(found.getMac())) {
                final WifiConfigResult configResult = new WifiConfigResult(found.getMac());
                // Both reports go through the same main-thread queue, so onResult always arrives
                // before onFinished.
                post(self, new Report() {
                    @Override
                    public void to(WifiConfigListener l) {
                        l.onResult(configResult);
                    }
                });
                post(self, new Report() {
                    @Override
                    public void to(WifiConfigListener l) {
                        l.onFinished();
                    }
                });
                return;
            }
            try {
                Thread.sleep(FIND_INTERVAL_MS);
            } catch (InterruptedException e) {
                // Only stop interrupts the worker; that run's reports are dropped anyway, so it
                // simply ends.
                return;
            }
        }
        // Reached once the deadline passes; a stopped run never reaches this line.
        postError(self, WifiConfigError.DEVICE_NOT_FOUND);
    }

    private interface Report {
        void to(WifiConfigListener l);
    }

    /**
     * Delivers on the main thread, unless the run has been stopped or replaced by then.
     */
    private void post(final Thread run, final Report report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs at delivery time on the main thread, so a report queued just
                // before stop or init is discarded.
                if (worker == run && listener != null) {
                    report.to(listener);
                }
            }
        });
    }

    private void postError(Thread run, final WifiConfigError error) {
        post(run, new Report() {
            @Override
            public void to(WifiConfigListener l) {
                l.onError(error);
            }
        });
    }

    private static int remaining(long deadline) {
        // At least 1 ms, because a timeout of 0 would make the socket wait forever and a negative
        // one would make connect throw.
        return (int) Math.max(1, deadline - SystemClock.elapsedRealtime());
    }

    /**
     * The access point's address: the gateway the phone got from its DHCP server.
     */
    private static String formatAddress(DhcpInfo dhcpInfo) {
        int ip = dhcpInfo.gateway;
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /**
     * Sends the network to join.
     */
    private static final class ConfigCommand extends ApLinkCommand<DeviceInfo> {
        @JSONField(name = "SSID")
        private final String ssid;
        @JSONField(name = "PWD")
        private final String password;

        ConfigCommand(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
            setCommandId(CONFIG_COMMAND);
        }

        public String getSsid() {
            return ssid;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * One JSON command per line over TCP to the device's access point, answered by one JSON line.
     */
    private static final class ApChannel implements DeviceChannel {
        private final String host;
        private final int timeoutMs;
        private Socket socket;

        ApChannel(String host, int timeoutMs) {
            this.host = host;
            this.timeoutMs = timeoutMs;
        }

        @Override
        public void connect() throws Exception {
            socket = new Socket();
            // The same limit bounds both the connect and each read, so readLine cannot block past
            // the deadline.
            socket.connect(new InetSocketAddress(host, AP_PORT), timeoutMs);
            socket.setSoTimeout(timeoutMs);
        }

        @Override
        public <T> T request(Object data, Class<T> resultType) throws Exception {
            OutputStream out = socket.getOutputStream();
            // The newline ends the command; the answer is read as one line.
            out.write((JSON.toJSONString(data) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            // readLine returns null at the end of the stream, meaning the device closed the
            // connection before answering.
            if (line == null) {
                throw new IOException("The device closed the connection without an answer");
            }
            return JSON.parseObject(line, resultType);
        }

        @Override
        public void destroy() {
            // destroy may run before connect has created the socket, for example from stop.
            if (socket == null) {
                return;
            }
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "closing the access point connection", e);
            }
        }
    }
}
