// Stand-in for the AMap search SDK (com.amap.api.services.core): a failed search, and the result
// codes the search listeners get.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_CLIENT_UNKNOWN_ERROR = 1900;
    public static final int CODE_AMAP_CLIENT_IO_EXCEPTION = 1902;

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
