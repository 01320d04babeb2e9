package com.meltavex.api.connect.android.exception;

/**
 * A Renren request that cannot be made, such as one missing its required parameters.
 */
public class RenrenException extends Exception {
    public RenrenException(String message) {
        super(message);
    }
}
