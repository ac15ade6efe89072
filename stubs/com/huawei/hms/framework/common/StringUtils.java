// Stand-in for HMS Core (com.huawei.hms.framework.common): string helpers in plain Java.
package com.huawei.hms.framework.common;

import java.nio.charset.StandardCharsets;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The bytes read as UTF-8.
     */
    public static String byte2Str(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
