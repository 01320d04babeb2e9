package com.zalvilio.network;

/**
 * The status code and body of a portal HTTP response.
 */
public class ResponseInfo {
    private final int statusCode;
    private final String responseContent;

    public ResponseInfo(int statusCode, String responseContent) {
        this.statusCode = statusCode;
        this.responseContent = responseContent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseContent() {
        return responseContent;
    }
}
