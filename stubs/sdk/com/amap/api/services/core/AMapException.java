// Stand-in for AMap search's AMapException: its result codes.
package com.amap.api.services.core;

public class AMapException {

    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1802;
}
