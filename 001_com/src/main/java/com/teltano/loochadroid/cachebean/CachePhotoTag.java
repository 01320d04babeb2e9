/*
 * Holds one photo tag, an id, a name and a gender, and moves it between a server PhotoTag,
 * ContentValues and Cursor rows. Identity depends on the id alone. selection and count live only
 * in memory; neither is stored nor read here.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.PhotoTag;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CachePhotoTag implements CacheElement<PhotoTag> {
    public long id;
    public String name;
    public String gender;
    public boolean selection;
    public int count;

    @Override
    public ContentValues fillContentValues(ContentValues map, PhotoTag tag) {
        if (map == null) {
            map = new ContentValues();
        }
        this.parserElement(tag);
        // Only id, name and gender are written; selection and count never reach the row.
        MessageContent.putContentValuesNotNull(map, "_id", id);
        MessageContent.putContentValuesNotNull(map, "_name", name);
        MessageContent.putContentValuesNotNull(map, "_gender", gender);
        return map;
    }

    @Override
    public boolean parserElement(PhotoTag tag) {
        boolean result = false;
        if (tag != null) {
            // The id is converted every time; name and gender change only when the tag has them.
            this.id = ConvertUtil.stringToLong(tag.id);
            if (tag.name != null) this.name = tag.name;
            if (tag.gender != null) this.gender = tag.gender;
            result = true;
        }
        return result;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("_id");
            if (columnIndex != -1) {
                this.id = cursor.getLong(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_name");
            if (columnIndex != -1) {
                this.name = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_gender");
            if (columnIndex != -1) {
                this.gender = cursor.getString(columnIndex);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Tags with the same id are equal whatever their names, so hash-based collections keep one
        // per id; other objects fall back to Object.equals.
        if (o instanceof CachePhotoTag) {
            CachePhotoTag tmp = (CachePhotoTag) o;
            return this.id == tmp.id;
        } else {
            return super.equals(o);
        }
    }

    public int myHashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, then negates the
        // absolute value so the result is never positive; id 5 gives -5. Equal ids give equal
        // hashes, which matches equals.
        int h = (int) (id ^ (id >>> 32));
        return -Math.abs(h);
    }

    @Override
    public int hashCode() {
        return myHashCode();
    }
}
