package com.teltano.loochadroid.provider.processor;

import java.util.HashMap;

/**
 * Keeps what the last sync of the main screen's head brought (the visitor, praise and crush counts
 * by name), until a refresh clears it for a new one.
 */
public class SyncProcessor {

    private static final SyncProcessor instance = new SyncProcessor();
    private final HashMap<String, String> values = new HashMap<String, String>();

    public static SyncProcessor getInstance() {
        return instance;
    }

    public synchronized void clear() {
        values.clear();
    }
}
