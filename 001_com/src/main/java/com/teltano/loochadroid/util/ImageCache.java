package com.teltano.loochadroid.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps handed from one screen to the next, filed under the receiving activity's class name and
 * a key ("window_image", "top_image", "bottom_image").
 */
public class ImageCache {
    private static final ImageCache instance = new ImageCache();

    private final Map<String, Map<String, Bitmap>> bitmaps = new HashMap<String, Map<String, Bitmap>>();

    public static ImageCache getInstance() {
        return instance;
    }

    public synchronized void putBitmap(String owner, String key, Bitmap bitmap) {
        Map<String, Bitmap> ownerBitmaps = bitmaps.get(owner);
        if (ownerBitmaps == null) {
            ownerBitmaps = new HashMap<String, Bitmap>();
            bitmaps.put(owner, ownerBitmaps);
        }
        ownerBitmaps.put(key, bitmap);
    }

    // null when nothing was stored for the owner and key
    public synchronized Bitmap getBitmap(String owner, String key) {
        Map<String, Bitmap> ownerBitmaps = bitmaps.get(owner);
        return ownerBitmaps == null ? null : ownerBitmaps.get(key);
    }

    // drops every entry; the bitmaps are not recycled, a view may still show them
    public synchronized void clear() {
        bitmaps.clear();
    }
}
