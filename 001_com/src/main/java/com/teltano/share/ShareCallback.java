package com.teltano.share;

/**
 * Told how a share to one platform ended: the platform key with the result it returned, or with
 * an error code (a negative code when the platform app is missing or the request failed).
 */
public interface ShareCallback {
    void onShareResult(String platform, Object result);

    void onShareResult(String platform, int errorCode);
}
