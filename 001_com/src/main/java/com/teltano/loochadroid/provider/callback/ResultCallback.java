package com.teltano.loochadroid.provider.callback;

/**
 * Told when a processor's background work (a sync, a load) has finished, and whether it succeeded.
 * Processors call onComplete; a listener takes either form.
 */
public interface ResultCallback {

    default void onComplete(boolean success) {
        onResult(success);
    }

    default void onResult(boolean success) {
    }
}
