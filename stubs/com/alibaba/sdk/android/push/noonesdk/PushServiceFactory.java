// Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push.noonesdk): gives the push service.
// The service registers the device with the stand-in push server (PushServer), which gives it a
// device id and from then on delivers the pushes a run hands it to the app's MessageReceiver. It
// shows no system notifications.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {

    private static final CloudPushService SERVICE = new StandInPushService();

    private PushServiceFactory() {
    }

    /**
     * This init does nothing here, whereas in the push SDK it sets up the push service before
     * getCloudPushService is used.
     */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static final class StandInPushService implements CloudPushService {

        private int logLevel;

        @Override
        public void register(Context context, CommonCallback callback) {
            String deviceId = PushServer.register(context);
            if (logLevel > 0) {
                Log.i("CloudPushService", "registered as " + deviceId);
            }
            // Registration always succeeds here; the SDK can answer onFailed, for example on a
            // network error.
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess("success"));
        }

        @Override
        public String getDeviceId() {
            return PushServer.deviceId();
        }

        @Override
        public void setLogLevel(int logLevel) {
            this.logLevel = logLevel;
        }

        @Override
        public void clearNotifications() {
            // This service never shows a notification, so there is none to remove.
        }
    }
}
