// Stand-in for Aliyun EMAS push (com.alibaba.sdk.android.push): the push service of the device.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    /**
     * Registers the device; the callback is answered later on the main thread.
     */
    void register(Context context, CommonCallback callback);

    /**
     * The id a registered device gets from the push service; null while not registered.
     */
    String getDeviceId();

    void setLogLevel(int logLevel);

    /**
     * Removes the notifications the push service has shown.
     */
    void clearNotifications();
}
