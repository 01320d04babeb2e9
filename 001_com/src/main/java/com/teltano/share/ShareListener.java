package com.teltano.share;

/**
 * A share callback told by success and error.
 */
public abstract class ShareListener implements ShareCallback {

    public abstract void onSuccess(String platform, Object result);

    public abstract void onError(String platform, int errorCode);

    @Override
    public final void onShareResult(String platform, Object result) {
        onSuccess(platform, result);
    }

    @Override
    public final void onShareResult(String platform, int errorCode) {
        onError(platform, errorCode);
    }
}
