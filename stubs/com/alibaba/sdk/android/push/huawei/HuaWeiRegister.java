// Stand-in for Aliyun EMAS push, Huawei channel (com.alibaba.sdk.android.push.huawei): the channel
// is not in this build, so the device is never registered on it.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    /**
     * Returns whether the device was registered on the channel.
     */
    public static boolean register(Application application) {
        return false;
    }
}
