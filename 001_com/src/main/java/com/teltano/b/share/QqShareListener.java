package com.teltano.b.share;

import com.teltano.share.ShareCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Hears a QQ or Qzone share and reports it to the share callback under that platform's key.
 */
public class QqShareListener implements IUiListener {

    private final boolean toQq;
    private final ShareCallback callback;

    public QqShareListener(boolean toQq, ShareCallback callback) {
        this.toQq = toQq;
        this.callback = callback;
    }

    private String getKey() {
        return toQq ? "QQ" : "QZone";
    }

    @Override
    public void onComplete(Object response) {
        if (callback != null) {
            callback.onShareResult(getKey(), response);
        }
    }

    @Override
    public void onError(UiError error) {
        if (callback != null) {
            callback.onShareResult(getKey(), error.errorCode);
        }
    }

    @Override
    public void onCancel() {
    }
}
