package com.teltano.loochadroid.utils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The local files that this device has put into posts, by path, in the order they were added.
 */
public class LocalFileManager {
    private static final LocalFileManager instance = new LocalFileManager();

    private final Set<String> localPaths = new LinkedHashSet<String>();

    public static LocalFileManager getInstance() {
        return instance;
    }

    // null entries (files without a local copy) are skipped
    public synchronized void addLocalPaths(Collection<String> paths) {
        for (String path : paths) {
            if (path != null) {
                localPaths.add(path);
            }
        }
    }
}
