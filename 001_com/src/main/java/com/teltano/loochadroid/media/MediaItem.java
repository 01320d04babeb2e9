/*
 * Serializable value for one image or video row, built from MediaStore columns by fromCursor.
 * Equality rests on the content Uri, which combines the type's table with the id.
 */
package com.teltano.loochadroid.media;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Serializable;

public class MediaItem implements Serializable {
    private final long id;
    private String title;
    private FileType type;
    private String date;
    private String path;
    private int width;
    private int height;

    public MediaItem(long id, String title, FileType type, String date, String path, int width, int height) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.date = date;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    /**
     * Uses the image column names for both media types and expects the cursor to carry the six
     * columns of IMAGE_PROJECTION; the date added is read as text.
     */
    public static MediaItem fromCursor(Cursor cursor, FileType type) {
        return new MediaItem(
                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)),
                type,
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)),
                cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /**
     * IMAGE maps to the images table; every other type, MUSIC and UNKNOWN included, maps to the
     * video table.
     */
    public Uri getUri() {
        if (type == FileType.IMAGE)
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Two items are equal when their type and id give the same Uri, so an image and a video
        // with the same id are not equal.
        return this.getUri().equals(((MediaItem) o).getUri());
    }
}
