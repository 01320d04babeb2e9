package com.teltano.loochadroid.service.callback;

/**
 * Told how the files of a message being sent go up: each file by its local path.
 */
public interface PlaybackListener {

    void onSendProgress(String path, long progress);

    void onSendSuccess(String path);

    void onSendFailed(String path);
}
