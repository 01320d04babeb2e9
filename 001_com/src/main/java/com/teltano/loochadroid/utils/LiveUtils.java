package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.utils.async.SoDownloader;

import java.io.File;

/**
 * Native parts of the live room: the player and streaming libraries that DataDownloadService
 * fetched into the app's library folder are loaded before a room opens.
 */
public class LiveUtils {
    private static boolean loaded;

    public static synchronized void init() {
        if (loaded) {
            return;
        }
        File[] files = SoDownloader.getLibraryDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(".so")) {
                System.load(file.getAbsolutePath());
            }
        }
        loaded = true;
    }
}
