/*
 * Function record with an id, t and c, parsed from JSON and stored in a local database row.
 * getContentValues writes id to _function_id, c to _click_count and t to _remain_time, and
 * fromCursor reads those same column names back, so the two methods must keep matching names.
 */
package com.teltano.loochadroid.model.server;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.cachebean.MessageContent;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ClientFuncNewInfo implements ServerEntity<String>,Serializable{
    private static final long serialVersionUID = 4577786792497004410L;
    public long id;
    public long t;
    public int c;

    public ClientFuncNewInfo() {
    }

    public ClientFuncNewInfo(Cursor cursor) {
        fromCursor(cursor);
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        MessageContent.putContentValuesNotNull(values, "_function_id", id);
        MessageContent.putContentValuesNotNull(values, "_click_count", c);
        MessageContent.putContentValuesNotNull(values, "_remain_time", t);
        return values;
    }

    public void fromCursor(Cursor cursor) {
        // A null cursor leaves every field unchanged, and a column absent from the cursor (index
        // -1) leaves its field at its previous value.
        if(cursor != null) {
            int index = cursor.getColumnIndex("_function_id");
            if (index != -1) {
                id = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_click_count");
            if(index != -1){
                c = cursor.getInt(index);
            }
            index = cursor.getColumnIndex("_remain_time");
            if(index != -1){
                t = cursor.getLong(index);
            }
        }
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public String getDisabled() {
        // There is no disabled state here; the string "false" comes back whatever the fields hold.
        return String.valueOf(false);
    }

    /**
     * Resets id to 0; for example setAppTime(5000, 3) leaves id 0, t 5000 and c 3.
     */
    public void setAppTime(long time, int count) {
        id = 0;
        t = time;
        c = count;
    }

    public static final int PHOTO_FLAG_ANDROID = 1;
}
