/*
 * StatusEvent that also carries the file path of an uploaded cover, given together with action and
 * status to its only constructor.
 */
package com.teltano.loochadroid.model;

public class CoverUploadEvent extends StatusEvent {
    private String path;

    public CoverUploadEvent(String action, int status, String path) {
        super(action, status);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
