/*
 * Maps one cached record, made of a user id, a classify id, a flag and a message id, to and from
 * database rows. fillContentValues writes the four fields into a ContentValues, and fromCursor
 * reads them back from a Cursor row. parserElement changes nothing, so the fields must be set
 * through the four-argument constructor, the setters or fromCursor before writing. equals compares
 * only user, classify id and flag.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

public class CacheIngoreHotMessage implements CacheElement {
    /**
     * Each field maps to one column: _user_id, _classify_id, _msg_id and _flag.
     */
    String user_Id;
    String classify_id;
    String flag;
    String msgId;
    public CacheIngoreHotMessage(){

    }
    public CacheIngoreHotMessage(String userId,String classifyId,String flag,String msgId){
        this.classify_id=classifyId;
        this.user_Id=userId;
        this.flag=flag;
        this.msgId=msgId;
    }
    @Override
    public ContentValues fillContentValues(ContentValues values, Object o) {
        // Callers may pass null and use the returned ContentValues instead.
        if (values == null) {
            values = new ContentValues();
        }
        // This call always returns false and sets no field, so o has no effect on what is written.
        parserElement(o);
        MessageContent.putContentValuesNotNull(values, "_user_id",user_Id);
        MessageContent.putContentValuesNotNull(values, "_classify_id",classify_id);
        MessageContent.putContentValuesNotNull(values, "_msg_id", msgId);
        MessageContent.putContentValuesNotNull(values, "_flag", flag);
        return values;
    }

    @Override
    public boolean parserElement(Object o) {
        return false;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // A null cursor leaves every field as it was, and a column missing from the cursor (index
        // -1) keeps that field's current value.
        if (cursor != null) {
            int index;
            index = cursor.getColumnIndex("_user_id");
            if (index != -1) {
                this.user_Id = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_classify_id");
            if (index != -1) {
                this.classify_id = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_msg_id");
            if (index != -1) {
                this.msgId = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_flag");
            if (index != -1) {
                this.flag = cursor.getString(index);
            }
        }
    }

    public String getUser_Id() {
        return user_Id;
    }

    public void setUser_Id(String user_Id) {
        this.user_Id = user_Id;
    }

    public String getClassify_id() {
        return classify_id;
    }

    public void setClassify_id(String classify_id) {
        this.classify_id = classify_id;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    @Override
    public boolean equals(Object o) {
        // This also returns false for null, because instanceof fails on null.
        if (!(o instanceof CacheIngoreHotMessage)) {
            return false;
        }
        String lastId=((CacheIngoreHotMessage)o).getUser_Id();
        String lastClassiofy=((CacheIngoreHotMessage)o).getClassify_id();
        String flag=((CacheIngoreHotMessage)o).getFlag();

        // msgId is not compared, so two records that differ only in message id are equal.
        // TextUtils.equals treats two null values as equal.
        return TextUtils.equals(lastId, user_Id) && TextUtils.equals(lastClassiofy, classify_id)&&TextUtils.equals(flag, this.flag);
    }
}
