/*
 * Turns a MediaStore cursor into objects of a MediaInfo subtype. It groups them by parent
 * directory in a MediaMap whose keys stay sorted. It also keeps a list of the first 50 valid rows
 * in cursor order, headed by a camera placeholder when takeCamera is set. MediaCursorLoader calls
 * fromCursor on the loader's background thread right after the query, so the data is filled before
 * the cursor is delivered. The getters read it under LOCK. Static helpers build a CacheFile and
 * its metadata JSON for a local file.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.support.v4.content.CursorLoader;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.photoedit.PhotoEditorContants;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaData<T extends MediaInfo> {

    /**
     * Counts cursor rows placed in newestIds, not the placeholder, so the list can hold 51 entries
     * when takeCamera is set.
     */
    public int mNewestCount = 0;
    public static final int MAX_NEWEST_COUNT = 50;

    /**
     * A copy-on-write list, so the live list handed out by getNewestIds can be iterated while a
     * reload writes to it.
     */
    private List<T> newestIds = new CopyOnWriteArrayList<>();
    private MediaMap<T> mediaMap = new MediaMap<>();
    private final Object LOCK = new Object();

    /**
     * newInstance needs T to have an accessible no-argument constructor.
     */
    private final Class<T> clazz;
    private final int mediaFlag;
    private final boolean takeCamera;

    public MediaData(Class<T> clazz, int flag, boolean takeCamera) {
        this.clazz = clazz;
        this.mediaFlag = flag;
        this.takeCamera = takeCamera;
    }

    /**
     * Returns the live list, not a copy; the lock covers only the read of the field.
     */
    public List<T> getNewestIds() {
        List<T> list;
        synchronized (LOCK) {
            list = newestIds;
        }
        return list;
    }

    public List<T> getInfosByPath(String path) {
        List<T> ret = null;
        synchronized (LOCK) {
            // Null when no stored item has this parent directory.
            ret = mediaMap.get(path);
        }
        return ret;
    }

    public Set<String> getPaths() {
        Set<String> ret;
        synchronized (LOCK) {
            // This is a copy of the TreeMap keys in their order, so paths come back sorted.
            ret = new LinkedHashSet<>(mediaMap.keySet());
        }
        return ret;
    }

    public void clear() {
        synchronized (LOCK) {
            mNewestCount = 0;
            mediaMap.clear();
            newestIds.clear();
        }
    }

    public void fromCursor(Cursor cursor) {
        // Clearing and refilling take the lock separately, so a reader can see empty data between
        // the two steps.
        clear();
        synchronized (LOCK) {
            if (takeCamera) {
                // placeholder entry for taking a new picture
                T info = newInfoInstance();
                // The placeholder has no file, so it stays out of mediaMap and only heads
                // newestIds.
                info.id = PhotoEditorContants.FLAG_START_CAMERA;
                newestIds.add(info);
            }
            // A null or empty cursor leaves at most the placeholder.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    T info = newInfoInstance();
                    info.fromCursor(cursor);
                    if (info.isValid()) {
                        mediaMap.put(info);
                        // With 120 valid rows, all 120 go into mediaMap and only the first 50 go
                        // into newestIds.
                        if (mNewestCount < MAX_NEWEST_COUNT) {
                            newestIds.add(info);
                            mNewestCount++;
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Sets flag before the caller runs fromCursor, which uses it to pick the base content URI.
     * Returns null if reflection fails.
     */
    private T newInfoInstance() {
        T info = null;
        try {
            info = clazz.newInstance();
            info.flag = mediaFlag;
            return info;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Describes a local file as a SyncFile. uri is set only if the file exists, and for type 3
     * sub_uri is set as well. When no metadata is passed, type 3 reads width and height from the
     * file header with inJustDecodeBounds, without loading pixels. Types 4 and 6 record only the
     * size, and other types keep a fresh FileMetaData's defaults.
     */
    public static CacheFile createLocalCacheFile(String localPath, int type, FileMetaData mData) {
        File file = new File(localPath);
        SyncFile syncfile = new SyncFile();
        syncfile.parent_id = "-1";
        syncfile.local_uri = file.getPath();
        syncfile.local_date = String.valueOf(file.lastModified());
        if (file.exists()) {
            syncfile.uri = file.getPath();
            if (type == 3)
                syncfile.sub_uri = file.getPath();
        }

        syncfile.name = file.getName();
        syncfile.type = String.valueOf(type);
        CacheFile cFile = new CacheFile(localPath, syncfile, 0);

        if (mData == null) {
            mData = new FileMetaData();
            if (type == 3) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(localPath, option);
                mData.fileSize = file.length();
                mData.srcWidth = option.outWidth;
                mData.srcHeight = option.outHeight;
                mData.thumbnailWidth = option.outWidth;
                mData.thumbnailHeight = option.outHeight;
            } else if (type == 4 || type == 6) {
                mData.fileSize = file.length();
            }
            if (mData == null) {
                mData = new FileMetaData();
                mData.fileSize = file.length();
            }
        }
        cFile.syncFile.meta_data = metaDataToJson(mData, type);
        return cFile;
    }

    /**
     * Builds JSON by string concatenation with no quoting, so every field must print as a number
     * or a boolean. duration is written only for type 4 and is 0 otherwise, as in
     * {"fileSize":2048,"duration":0,...}.
     */
    public static String metaDataToJson(FileMetaData metaData, int type) {
        StringBuilder buf = new StringBuilder().append("{");
        buf.append("\"fileSize\":" + metaData.fileSize);
        if (type == 4) {
            buf.append(",\"duration\":" + metaData.duration);
        } else {
            buf.append(",\"duration\":0");
        }
        buf.append(",\"thumbnailWidth\":" + metaData.thumbnailWidth);
        buf.append(",\"thumbnailHeight\":" + metaData.thumbnailHeight);
        buf.append(",\"srcWidth\":" + metaData.srcWidth);
        buf.append(",\"srcHeight\":" + metaData.srcHeight);
        buf.append(",\"gifFlag\":" + metaData.gifFlag);
        buf.append("}");
        return buf.toString();
    }


    public static class MediaCursorLoader extends CursorLoader {
        private MediaData mediaData;

        public MediaCursorLoader(Context context, MediaData mediaData) {
            super(context);
            this.mediaData = mediaData;
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = super.loadInBackground();
            if (mediaData != null) {
                mediaData.fromCursor(cursor);
            }
            return cursor;
        }
    }
}
