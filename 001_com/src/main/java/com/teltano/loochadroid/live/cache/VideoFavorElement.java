/*
 * Converts a video favor record between a VideoFavorInfo, in-memory fields and a database row.
 * fillContentValues and parserElement are the CacheElement entry points, and each casts its
 * argument to VideoFavorInfo before delegating. putValues merges the info into the fields first,
 * then writes them under the _id, _name, _avatar and _state columns. fromCursor reads the same
 * columns back into the fields.
 */
package com.teltano.loochadroid.live.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.live.model.server.VideoFavorInfo;

public class VideoFavorElement implements CacheElement {

    public String userId;
    public String avatar;
    public String name;
    public Integer state;

    @Override
    public ContentValues fillContentValues(ContentValues values, Object userInfo) {
        return putValues(values, (VideoFavorInfo) userInfo);
    }

    @Override
    public boolean parserElement(Object userInfo) {
        return readFromInfo((VideoFavorInfo) userInfo);
    }

    public ContentValues putValues(ContentValues values, VideoFavorInfo favorInfo) {
        // A null values gets a fresh ContentValues, so callers may pass null and use the returned
        // object.
        if (values == null) values = new ContentValues();
        readFromInfo(favorInfo);
        MessageContent.putContentValuesNotNull(values, "_id", this.userId);
        MessageContent.putContentValuesNotNull(values, "_name", this.name);
        MessageContent.putContentValuesNotNull(values, "_avatar", this.avatar);
        MessageContent.putContentValuesNotNull(values, "_state", this.state);
        return values;
    }

    /**
     * Copies only non-null fields, so values from an earlier read survive a partial info. A null
     * favorInfo leaves everything unchanged, and the result is true in every case.
     */
    public boolean readFromInfo(VideoFavorInfo favorInfo) {
        boolean result = true;
        if (favorInfo != null) {
            if (favorInfo.user.id != null) this.userId = favorInfo.user.id;
            if (favorInfo.user.avatar != null) this.avatar = favorInfo.user.avatar;
            if (favorInfo.user.name != null) this.name = favorInfo.user.name;
            if (favorInfo.state != null) this.state = favorInfo.state;
        }
        return result;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            // A column missing from the cursor (index -1) leaves its field as it was.
            int index = cursor.getColumnIndex("_id");
            if (index != -1) {
                this.userId = cursor.getString(index);
            }
            int nameIndex = cursor.getColumnIndex("_name");
            if (nameIndex != -1) {
                this.name = cursor.getString(nameIndex);
            }
            int avatarIndex = cursor.getColumnIndex("_avatar");
            if (avatarIndex != -1) {
                this.avatar = cursor.getString(avatarIndex);
            }
            int stateIndex = cursor.getColumnIndex("_state");
            if (stateIndex != -1) {
                this.state = cursor.getInt(stateIndex);
            }
        }
    }


}
