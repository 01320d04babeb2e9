package com.meltavex.api.connect.android;

import android.os.Bundle;

import com.meltavex.api.connect.android.exception.RenrenError;

/**
 * Makes Renren API requests. Renren has closed its API, so no request can succeed: each one ends
 * with a Renren error.
 */
public class AsyncRenren {
    /** The code reported when the API no longer answers. */
    public static final int ERROR_SERVICE_CLOSED = -1;

    private final Renren renren;

    public AsyncRenren(Renren renren) {
        this.renren = renren;
    }

    public void request(String method, Bundle params, RequestListener listener) {
        listener.onRenrenError(new RenrenError(ERROR_SERVICE_CLOSED, "Renren API closed: " + method, null));
    }
}
