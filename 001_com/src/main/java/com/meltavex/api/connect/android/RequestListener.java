package com.meltavex.api.connect.android;

import com.meltavex.api.connect.android.exception.RenrenError;

/**
 * Told how an asynchronous Renren API request ended.
 */
public interface RequestListener {
    void onComplete(String response);

    void onRenrenError(RenrenError error);

    void onFault(Throwable fault);
}
