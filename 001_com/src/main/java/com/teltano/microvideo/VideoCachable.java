package com.teltano.microvideo;

import android.graphics.Bitmap;

/**
 * A view that plays a small video from the cache: it names the video and its size, and hears the
 * download's progress and each decoded frame.
 */
public interface VideoCachable {
    String getUrl();

    int getDisplayWidth();

    int getDisplayHeight();

    boolean isVisible();

    void setBitmap(Bitmap bitmap, String url);

    void statusChanged(int status);

    void downloadComplete(String localPath);

    void onStop(String url);

    void onFail(String url);

    void onProgress(String url, int progress);
}
