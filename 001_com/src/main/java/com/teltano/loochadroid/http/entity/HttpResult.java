package com.teltano.loochadroid.http.entity;

import org.apache.http.HttpEntity;

/**
 * What one HTTP exchange gave: the HTTP status code, or a negative code when no answer came
 * (-1 failed, -2 a handled 403, -5 unknown host, -6/-7/-8 timeouts, -9 the same request already
 * running), and the answer's body as text or as an entity.
 */
public class HttpResult {
    private final int statusCode;
    private final HttpEntity entity;
    private final String errorMessage;
    private final String responseText;

    public HttpResult(int statusCode, HttpEntity entity) {
        this(statusCode, entity, null, null);
    }

    public HttpResult(int statusCode, HttpEntity entity, String errorMessage, String responseText) {
        this.statusCode = statusCode;
        this.entity = entity;
        this.errorMessage = errorMessage;
        this.responseText = responseText;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The body when it was kept as an entity; null when it was read into text.
     */
    public HttpEntity getEntity() {
        return entity;
    }

    public String getResponseText() {
        return responseText;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
