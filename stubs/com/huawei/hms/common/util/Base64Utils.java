// Stand-in for HMS Core (com.huawei.hms.common.util): Base64 without line breaks, done with
// android.util.Base64.
package com.huawei.hms.common.util;

import android.util.Base64;

public final class Base64Utils {

    private Base64Utils() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
