/*
 * Maps a VideoGift to and from a database row. parserElement copies the gift's id, url, name and
 * price into fields; fillContentValues writes them under _id, _url, _name and _cost; fromCursor
 * reads those columns back.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.live.model.server.VideoGift;

public class CacheVideoGift implements CacheElement<VideoGift> {
    public String id;
    public String url;
    public String name;
    public String cost;

    @Override
    public ContentValues fillContentValues(ContentValues cv, VideoGift videoGift) {
        if (cv == null) {
            cv = new ContentValues();
        }
        // The puts below read the fields set here, so a null gift writes the values left from an
        // earlier call.
        parserElement(videoGift);
        MessageContent.putContentValuesNotNull(cv, "_id", id);
        MessageContent.putContentValuesNotNull(cv, "_url", url);
        MessageContent.putContentValuesNotNull(cv, "_name", name);
        MessageContent.putContentValuesNotNull(cv, "_cost", cost);
        return cv;
    }

    @Override
    public boolean parserElement(VideoGift videoGift) {
        boolean needSave = false;
        if (videoGift != null) {
            // Every field is assigned as it comes, nulls included, so nothing from an earlier gift
            // survives.
            this.id = videoGift.getId();
            this.url = videoGift.url;
            this.name = videoGift.name;
            // The gift's price is kept as cost and stored in the _cost column.
            this.cost = videoGift.getPrice();
            needSave = true;
        }
        return needSave;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // A null cursor leaves all fields unchanged; so does a missing column for its own field.
        if (cursor == null) {
            return;
        }
        int index = cursor.getColumnIndex("_id");
        if (index != -1) {
            id = cursor.getString(index);
        }
        index = cursor.getColumnIndex("_url");
        if (index != -1) {
            url = cursor.getString(index);
        }
        index = cursor.getColumnIndex("_name");
        if (index != -1) {
            name = cursor.getString(index);
        }
        index = cursor.getColumnIndex("_cost");
        if (index != -1) {
            cost = cursor.getString(index);
        }
    }
}
