package com.teltano.loochadroid.exception;

/**
 * An HTTP exchange that did not end in 200: the code is the HTTP status the server answered, or a
 * negative value when no answer came (-1: the server could not be reached).
 */
public class HttpException extends Exception {
    private final int code;

    public HttpException(int code) {
        super("http code " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
