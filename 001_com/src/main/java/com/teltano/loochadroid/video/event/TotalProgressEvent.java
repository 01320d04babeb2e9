package com.teltano.loochadroid.video.event;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * The progress of all cached videos together, in one shared instance: each setProgress overwrites the
 * previous values.
 */
public class TotalProgressEvent implements VideoEvent {
    private static volatile TotalProgressEvent instance;
    Map<String, Object> params = new ArrayMap<>();

    private TotalProgressEvent() {
    }

    public static TotalProgressEvent getInstance() {
        if (instance == null) {
            synchronized (TotalProgressEvent.class) {
                if (instance == null) {
                    instance = new TotalProgressEvent();
                }
            }
        }
        return instance;
    }

    public void setProgress(long completedSize, long totalSize) {
        params.put("completed_size", completedSize);
        params.put("total_size", totalSize);
    }

    @Override
    public Object toPayload() {
        return params;
    }
}
