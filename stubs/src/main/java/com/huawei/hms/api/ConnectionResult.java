// Stand-in for HMS's connection result (a vendor push service, not served by any registry).
package com.huawei.hms.api;

public class ConnectionResult {
    /** HMS is not installed. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
