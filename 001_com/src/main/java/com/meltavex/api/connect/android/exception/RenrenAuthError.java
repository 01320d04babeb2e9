package com.meltavex.api.connect.android.exception;

/**
 * An error of the Renren web authorization: the error name, its description and the page it
 * came from.
 */
public class RenrenAuthError extends Exception {
    private final String error;
    private final String errorUri;

    public RenrenAuthError(String error, String description, String errorUri) {
        super(description);
        this.error = error;
        this.errorUri = errorUri;
    }

    public String getError() {
        return error;
    }

    public String getErrorUri() {
        return errorUri;
    }

    @Override
    public String toString() {
        return error + ": " + getMessage();
    }
}
