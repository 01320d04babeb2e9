/*
 * Media row that, after the base fields, also reads the track duration in milliseconds from the
 * cursor's DURATION column.
 */
package com.teltano.loochadroid.utils;

import android.database.Cursor;
import android.provider.MediaStore;

public class AudioInfo extends MediaInfo {
    public long duration;

    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);
        if (durationIndex != -1) {
            duration = cursor.getInt(durationIndex);
        }
    }
}
