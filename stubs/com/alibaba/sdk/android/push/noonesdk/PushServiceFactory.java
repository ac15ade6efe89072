// Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push.noonesdk): gives the push service.
// The push service is not part of this build, so the service answers as a device that never
// registered: register reports a failure, there is no device id and no notification arrives.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {

    private static final CloudPushService SERVICE = new UnregisteredPushService();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static final class UnregisteredPushService implements CloudPushService {

        private int logLevel;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (logLevel > 0) {
                Log.i("CloudPushService", "register: no push service in this build");
            }
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onFailed("-1", "push service not available, device not registered"));
        }

        @Override
        public String getDeviceId() {
            return null;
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
