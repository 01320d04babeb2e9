package com.zalvilio.network;

/**
 * The status code, body and Error-Code header of a portal HTTP response.
 */
public class ResponseInfo {
    private final int statusCode;
    private final String responseContent;
    private final String errorCode;

    public ResponseInfo(int statusCode, String responseContent) {
        this(statusCode, responseContent, null);
    }

    public ResponseInfo(int statusCode, String responseContent, String errorCode) {
        this.statusCode = statusCode;
        this.responseContent = responseContent;
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseContent() {
        return responseContent;
    }
}
