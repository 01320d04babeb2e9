/*
 * Single process-wide progress event, created lazily with double-checked locking on a volatile
 * field. addProgress overwrites the same four keys each time, so the payload reflects only the
 * latest call.
 */
package com.teltano.loochadroid.video.event;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class ProgressEvent implements VideoEvent {
    private static volatile ProgressEvent instance;
    Map<String, Object> params = new ArrayMap<>();

    private ProgressEvent() {
    }

    public static ProgressEvent getInstance() {
        if (instance == null) {
            synchronized (ProgressEvent.class) {
                if (instance == null) {
                    instance = new ProgressEvent();
                }
            }
        }
        return instance;
    }

    public void addProgress(String tvid, String vid, long completedSize, long totalSize) {
        params.put("tvid", tvid);
        params.put("vid", vid);
        params.put("completed_size", completedSize);
        params.put("total_size", totalSize);
    }

    @Override
    public Object toPayload() {
        // Returns the map itself, so a later addProgress call changes a payload already handed
        // out.
        return params;
    }
}
