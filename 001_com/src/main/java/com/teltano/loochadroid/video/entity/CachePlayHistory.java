/*
 * Converts one play-history record between its six public fields and database rows.
 * fillContentValues writes each field under an underscore-prefixed column key, and fromCursor
 * reads the same keys back, so the key strings in both methods must match for a record to
 * round-trip. parserElement reads nothing and reports false.
 */
package com.teltano.loochadroid.video.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.MessageContent;

public class CachePlayHistory implements CacheElement{
    public String tvid;
    public String tvname;
    public String cover;
    public String episode;
    public Long play_position;
    public Long play_time;


    @Override
    public ContentValues fillContentValues(ContentValues values, Object extras) {
        // A null argument gets a fresh ContentValues, so callers may pass null or pass an existing
        // one to add these columns to it.
        if (values == null) {
            values = new ContentValues();
        }
        MessageContent.putContentValuesNotNull(values, "_tv_id", tvid);
        MessageContent.putContentValuesNotNull(values, "_tv_name", tvname);
        MessageContent.putContentValuesNotNull(values, "_cover", cover);
        MessageContent.putContentValuesNotNull(values, "_episode", episode);
        MessageContent.putContentValuesNotNull(values, "_play_position", play_position);
        MessageContent.putContentValuesNotNull(values, "_play_time", play_time);
        return values;
    }

    @Override
    public boolean parserElement(Object value) {
        // The value argument is ignored and false is returned for any input.
        return false;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            int tvidIndex = cursor.getColumnIndex("_tv_id");
            // getColumnIndex returns -1 for a column the query did not select; such a field keeps
            // whatever value it already had.
            if (tvidIndex != -1) {
                tvid = cursor.getString(tvidIndex);
            }
            int nameIndex = cursor.getColumnIndex("_tv_name");
            if (nameIndex != -1) {
                tvname = cursor.getString(nameIndex);
            }
            int coverIndex = cursor.getColumnIndex("_cover");
            if (coverIndex != -1) {
                cover = cursor.getString(coverIndex);
            }
            int episodeIndex = cursor.getColumnIndex("_episode");
            if (episodeIndex != -1) {
                episode = cursor.getString(episodeIndex);
            }
            int playPositionIndex = cursor.getColumnIndex("_play_position");
            if (playPositionIndex != -1) {
                // getLong returns a primitive that is boxed here, so after a read play_position is
                // never null.
                play_position = cursor.getLong(playPositionIndex);
            }
            int playTimeIndex = cursor.getColumnIndex("_play_time");
            if (playTimeIndex != -1) {
                play_time = cursor.getLong(playTimeIndex);
            }
        }
    }
}
