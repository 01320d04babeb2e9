package com.teltano.loochadroid.provider;

/**
 * Told by a round-robin sync task when it has stopped: true once the collection is done (or failed),
 * false when there was nothing to fetch.
 */
public interface DeviceInfo {
    void onComplete(boolean finished);
}
