package com.teltano.loochadroid.exception;

/**
 * A login that may not happen, as when the device holds the most accounts it may.
 */
public class LoginException extends Exception {

    public LoginException() {
        super();
    }
}
