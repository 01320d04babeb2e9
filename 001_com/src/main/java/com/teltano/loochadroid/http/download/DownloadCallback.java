package com.teltano.loochadroid.http.download;

/**
 * A download listener that takes the events through the onDownload hooks.
 */
public interface DownloadCallback extends DownloadListener2 {
}
