/*
 * Holds one MediaStore row: its id, the file from the DATA column, the MIME type and a content
 * URI. The URI is built from the id under the image, video or audio collection chosen by flag.
 * flag has to be set before fromCursor runs.
 */
package com.teltano.loochadroid.utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.Serializable;

public class MediaInfo implements Serializable {
    public int id;
    public Uri uri;
    public File file;
    public String type;
    public int flag;

    public void fromCursor(Cursor cursor) {
        // The cursor must include _ID, DATA and MIME_TYPE, or this throws
        // IllegalArgumentException.
        int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
        int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        int typeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE);
        id = cursor.getInt(idIndex);
        // flag: 0 image, 1 video, 2 audio
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (flag == 1) {
            baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (flag == 2) {
            baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        // For flag 1 and id 42, this is the video collection URI with "/42" appended.
        uri = Uri.withAppendedPath(baseUri, String.valueOf(id));
        String data = cursor.getString(dataIndex);
        if (data != null) file = new File(data);
        type = cursor.getString(typeIndex);
    }

    public boolean isValid() {
        return file != null && file.exists();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
