package com.teltano.loochadroid.exception;

/**
 * A downloaded file that cannot be used: missing, misnamed or not matching its checksum.
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }
}
