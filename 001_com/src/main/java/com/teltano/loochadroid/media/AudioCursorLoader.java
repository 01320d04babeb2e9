/*
 * Builds the loader that queries external audio from MediaStore and returns the id, display name,
 * date added, file path and size of each track.
 */
package com.teltano.loochadroid.media;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class AudioCursorLoader extends CursorLoader {

    private static final String[] AUDIO_PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE
    };

    /**
     * Private, so instances come only from createLoader with its fixed query.
     */
    private AudioCursorLoader(Context context, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Skips rows whose size is zero or whose MIME type is audio/x-ms-wma, passes no selection
     * arguments, and sorts newest first by date added.
     */
    public static CursorLoader createLoader(Context context) {
        return new AudioCursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                AUDIO_PROJECTION,
                MediaStore.Audio.Media.SIZE + " > 0 AND " + MediaStore.Audio.Media.MIME_TYPE + " != 'audio/x-ms-wma'",
                null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

}
