/*
 * Maps a Visitor to and from a database row, with flag telling apart visitors, buzz friends and
 * praised users. Plain fields map one-to-one to columns, while vote count, vote record id, switch
 * value and birthday are grouped in a VData object stored as one JSON string in _data.
 * fillContentValues calls parserElement first and then writes every field plus the serialized
 * VData; fromCursor restores the fields and parses _data. parserElement never sets flag, so a
 * writer must choose it through the int constructor.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CacheVisitor implements CacheElement<Visitor> {

    /**
     * Starts non-null so the VData getters and setters work before any load; setVdata keeps it
     * non-null.
     */
    private VData vdata = new VData();
    /**
     * Boxed so it can be unset; getGender turns it into an int through ConvertUtil.returnInt.
     */
    private Integer gender;

    /**
     * Visitor attributes with no column of their own, serialized together into the _data column.
     */
    public static class VData {
        public String vote_record_id;
        public String vote_count;
        public Integer switch_value;
        public String birthday;
    }

    public String userId;
    public String name;
    public String avatar;
    public String ownerId;
    public String time;
    public String visitorTag;
    public int flag;
    /**
     * Values for flag, written to _flag so rows for the three lists can be told apart.
     */
    public static final int FLAG_VISITOR = 0;
    public static final int FLAG_BUZZ_FRIEND = 1;
    public static final int FLAG_PRAISED = 2;
    public String school;

    /**
     * Constructor for writing rows: flag is fixed here because parserElement leaves it alone.
     */
    public CacheVisitor(int flag){
        this.flag = flag;
    }

    /**
     * Constructor for reading a row; any field whose column is absent keeps its default, e.g. flag
     * stays 0, which is FLAG_VISITOR.
     */
    public CacheVisitor(Cursor cursor) {
        fromCursor(cursor);
    }

    @Override
    public ContentValues fillContentValues(ContentValues cv, Visitor visitor) {
        if (cv == null) {
            cv = new ContentValues();
        }
        // Fields are refreshed from the visitor before the write; a null visitor writes the
        // current state.
        parserElement(visitor);

        MessageContent.putContentValuesNotNull(cv, "_user_id", userId);
        MessageContent.putContentValuesNotNull(cv, "_name", name);
        MessageContent.putContentValuesNotNull(cv, "_avatar", avatar);
        MessageContent.putContentValuesNotNull(cv, "_flag", flag);
        MessageContent.putContentValuesNotNull(cv, "_owner_id", ownerId);
        MessageContent.putContentValuesNotNull(cv, "_time", time);
        MessageContent.putContentValuesNotNull(cv, "_visitor_tag", visitorTag);
        MessageContent.putContentValuesNotNull(cv, "_gender", gender);
        MessageContent.putContentValuesNotNull(cv, "_school", school);
        // The whole VData is serialized on each call, so all four of its values are written
        // together.
        MessageContent.putContentValuesNotNull(cv, "_data", JsonUtil.getJsonString(vdata));
        return cv;
    }

    @Override
    public boolean parserElement(Visitor visitor) {
        boolean needSave = false;
        if (visitor != null) {
            if (visitor.id != null) {
                this.userId = visitor.id;
            }
            if (visitor.name != null) {
                this.name = visitor.name;
            }
            if (visitor.avatar != null) {
                this.avatar = visitor.avatar;
            }
            if (visitor.ower_id != null) {
                this.ownerId = visitor.ower_id;
            }
            if (visitor.time != null) {
                this.time = visitor.time;
            }
            if (visitor.visitorTag != null) {
                this.visitorTag = visitor.visitorTag;
            }
            if(visitor.vote_count!=null){
                setVote_count(visitor.vote_count);
            }
            if(visitor.vote_compete_record_id != null){
                setVote_record_id(visitor.vote_compete_record_id);
            }
            if(visitor.school != null){
                this.school = visitor.school;
            }
            // Gender is assigned on every call, not only when present, so it replaces any earlier
            // value.
            setGender(visitor.gender);
            if(visitor.switch_value != null){
                // The switch value arrives as a string and is stored in VData as an Integer after
                // conversion.
                setSwitch_value(ConvertUtil.stringToInt(visitor.switch_value));
            }
            if(visitor.birthday != null){
                setBirthday(visitor.birthday);
            }
            // True for any non-null visitor, whether or not a field changed.
            needSave = true;
        }
        return needSave;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            int index = cursor.getColumnIndex("_user_id");
            if (index != -1) {
                this.userId = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_name");
            if (index != -1) {
                this.name = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_avatar");
            if (index != -1) {
                this.avatar = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_owner_id");
            if (index != -1) {
                this.ownerId = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_flag");
            if (index != -1) {
                this.flag = cursor.getInt(index);
            }
            index = cursor.getColumnIndex("_time");
            if (index != -1) {
                this.time = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_visitor_tag");
            if (index != -1) {
                this.visitorTag = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_gender");
            if(index != -1){
                setGender(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("_school");
            if (index != -1) {
                this.school = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_data");
            if (index != -1) {
                // A parse failure is only printed and the existing vdata is kept; setVdata also
                // ignores a null result.
                try {
                    setVdata(JsonUtil.getObject(cursor.getString(index), VData.class));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public int getGender(){
        return ConvertUtil.returnInt(gender);
    }
    public void setGender(int gender){
        this.gender = gender;
    }
    /**
     * These accessors act on vdata directly, so values set before fillContentValues end up in the
     * _data JSON.
     */
    public String getVote_count() {
        return vdata.vote_count;
    }

    public void setVote_count(String vote_count) {
        vdata.vote_count = vote_count;
    }

    public void setVote_record_id(String vote_record_id) {
        vdata.vote_record_id = vote_record_id;
    }

    public int getSwitch_value() {
        return ConvertUtil.returnInt(vdata.switch_value);
    }

    public void setSwitch_value(int switch_value) {
        vdata.switch_value = switch_value;
    }

    public String getBirthday() {
            return vdata.birthday;
    }

    public void setBirthday(String birthday) {
            vdata.birthday = birthday;
    }

    public void setVdata(VData vdata) {
        // Ignoring null keeps vdata non-null, which the getters depend on.
        if(vdata!=null){
            this.vdata = vdata;
        }
    }
}
