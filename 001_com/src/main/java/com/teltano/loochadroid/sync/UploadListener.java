package com.teltano.loochadroid.sync;

/**
 * Receives progress values and a final integer result code from UploadTask.
 */
public interface UploadListener {
    public void onProgress(int progress);
    public void onResult(int error);
}
