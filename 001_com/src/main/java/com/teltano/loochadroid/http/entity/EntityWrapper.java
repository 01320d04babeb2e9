package com.teltano.loochadroid.http.entity;

import com.teltano.loochadroid.model.server.BaseServerResponse;

/**
 * The outcome of one server request: the HTTP code (200, an HTTP error, or a negative code when no
 * exchange happened), the server's status code ("0" is success), and the parsed entity.
 */
public class EntityWrapper<T> {
    private int httpCode;
    private String statusCode;
    private T entity;
    private BaseServerResponse serverResponse;
    /**
     * Set by whoever already showed the user a message for this result, so no one shows another.
     */
    public boolean handleAlert;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    /**
     * The server's answer when it reported an error status; null otherwise.
     */
    public BaseServerResponse getServerResponse() {
        return serverResponse;
    }

    public void setServerResponse(BaseServerResponse serverResponse) {
        this.serverResponse = serverResponse;
    }
}
