/*
 * TreeMap from a parent directory path to the items in that directory, kept in key order. put(T)
 * appends the item to its directory's list, creating the list on first use.
 */
package com.teltano.loochadroid.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MediaMap<T extends MediaInfo> extends TreeMap<String, List<T>> {
    private static final long serialVersionUID = 3669895724033042180L;

    public void put(T t) {
        String parent = null;
        if (t.file != null) {
            parent = t.file.getParent();
        }
        List<T> fileSet = get(parent);
        if (fileSet == null) {
            fileSet = new ArrayList<>();
            put(parent, fileSet);
        }
        fileSet.add(t);
    }
}
