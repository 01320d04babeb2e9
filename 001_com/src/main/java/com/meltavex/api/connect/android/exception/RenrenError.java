package com.meltavex.api.connect.android.exception;

/**
 * An error answer of the Renren API: its code, message and the raw response.
 */
public class RenrenError extends RuntimeException {
    private final int errorCode;
    private final String orgResponse;

    public RenrenError(int errorCode, String message, String orgResponse) {
        super(message);
        this.errorCode = errorCode;
        this.orgResponse = orgResponse;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getOrgResponse() {
        return orgResponse;
    }
}
