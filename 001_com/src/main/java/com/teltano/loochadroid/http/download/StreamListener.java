package com.teltano.loochadroid.http.download;

import java.io.InputStream;

/**
 * A download listener that reads the file as a stream instead of waiting for it.
 */
public interface StreamListener extends DownloadListener2 {

    void onStream(InputStream stream);
}
