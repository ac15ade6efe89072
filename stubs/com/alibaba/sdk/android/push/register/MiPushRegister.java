// Stand-in for Aliyun EMAS push, Xiaomi channel (com.alibaba.sdk.android.push.register): the
// channel is not in this build, so the device is never registered on it.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {

    private MiPushRegister() {
    }

    /**
     * Returns whether the device was registered on the channel.
     */
    public static boolean register(Context context, String appId, String appKey) {
        return false;
    }
}
