package com.teltano.loochadroid.exception;

/**
 * The server refused the request for the account: it is not logged in, or the account may not do
 * this. The error code is the server's status, when it gave one.
 */
public class AccountException extends Exception {
    private String errorCode;

    public AccountException() {
        super();
    }

    public AccountException(String errorCode) {
        super("account error " + errorCode);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
