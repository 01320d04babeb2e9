package com.teltano.microvideo;

import android.graphics.Bitmap;

/**
 * Receives the frames of a decode, keyed by the local path of the video.
 */
public interface IMicroVideoGetter {
    void onGetFrame(Bitmap bitmap, String uid);

    void onFinish(String uid);

    void onError(String uid, int errCode);
}
