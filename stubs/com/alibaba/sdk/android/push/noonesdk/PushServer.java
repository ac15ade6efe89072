// Stand-in for Aliyun's push server, which the push SDK registers the device with (not part of the
// SDK's API: it is how a run hands this stand-in a push). A registered app gets a device id; a push
// handed to deliver reaches the app's MessageReceiver as the SDK delivers a notification, the
// broadcast "com.alibaba.sdk.android.push.RECEIVE" to the app's own package.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PushServer {

    static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";

    private static Context app;
    private static String deviceId;

    private PushServer() {
    }

    /** Registers the app of the context; the device keeps its id while the process runs. */
    static synchronized String register(Context context) {
        app = context.getApplicationContext();
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        return deviceId;
    }

    /** The registered device's id, or null while no app registered. */
    static synchronized String deviceId() {
        return app == null ? null : deviceId;
    }

    /**
     * Delivers a notification push (title, text and its extra key-value pairs) to the registered
     * app; returns false, delivering nothing, while no app registered.
     */
    public static boolean deliver(String title, String summary, Map<String, String> extraMap) {
        Context context;
        synchronized (PushServer.class) {
            context = app;
        }
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("summary", summary);
        intent.putExtra("extraMap", new HashMap<>(extraMap));
        context.sendBroadcast(intent);
        return true;
    }
}
