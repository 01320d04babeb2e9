/*
 * Maps a UserEntity to and from a database row. fillContentValues first copies the entity into
 * this object's public fields through parserElement, then writes those fields under
 * underscore-prefixed column keys. fromCursor reads the same keys back into the fields. Because
 * the fields persist between calls, an instance reused for several entities keeps the older value
 * of any string field that the new entity leaves null.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.ConvertUtil;

/**
 * The type parameter lets any UserEntity subtype be cached with these same five columns.
 */
public class CacheUserEntity<E extends UserEntity> implements CacheElement<E> {

    public long id;
    public String name;
    public String avatar;
    public String enterprise_id;
    public String verifyState;

    @Override
    public ContentValues fillContentValues(ContentValues cv, E t) {
        // A null cv gets a fresh ContentValues, so callers may pass null; otherwise the entries
        // are added to the caller's object, which is also returned.
        if (cv == null) {
            cv = new ContentValues();
        }
        // This must run before the puts, because they read this object's fields rather than t; its
        // result is ignored, so a null t writes whatever the fields already hold.
        parserElement(t);

        MessageContent.putContentValuesNotNull(cv, "_id", id);
        MessageContent.putContentValuesNotNull(cv, "_name", name);
        MessageContent.putContentValuesNotNull(cv, "_avatar", avatar);
        MessageContent.putContentValuesNotNull(cv, "_enterprise_id", enterprise_id);
        MessageContent.putContentValuesNotNull(cv, "_verifyState", verifyState);
        return cv;
    }

    @Override
    public boolean parserElement(E t) {
        boolean needSave = false;
        if(t != null) {
            // The id is replaced on every call, while the string fields below are overwritten only
            // by non-null values.
            this.id = ConvertUtil.stringToLong(t.id);
            if (t.name != null) {
                this.name = t.name;
            }
            if (t.avatar != null) {
                this.avatar = t.avatar;
            }
            if (t.enterprise_id != null) {
                this.enterprise_id = t.enterprise_id;
            }
            if(t.verifyState != null){
                this.verifyState = t.verifyState;
            }
            needSave = true;
        }
        return needSave;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            int index = cursor.getColumnIndex("_id");
            if (index != -1) {
                this.id = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_name");
            if (index != -1) {
                this.name = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_avatar");
            if (index != -1) {
                this.avatar = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_enterprise_id");
            if (index != -1) {
                this.enterprise_id = cursor.getString(index);
            }
            index=cursor.getColumnIndex("_verifyState");
            if(index!=-1){
                this.verifyState=cursor.getString(index);
            }
        }
    }
}
