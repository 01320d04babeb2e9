/*
 * User cover profile (name, gender, birthday, avatar, school, cover and zone images, group data),
 * parsed from JSON and cached in a local database row. fillContentValues writes a subset of fields
 * and fromCursor reads the same column names back, so text, desc, link, zoneimgs, type, giftCount,
 * addGroup and members are not stored by this pair. The cover image is stored only as its src
 * string in _img.
 */
package com.teltano.loochadroid.model.server;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.cachebean.MessageContent;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CoverInfo extends BaseServerEntity {

    public String name;
    public long userId;
    public String desc;
    public String text;
    public int gender;

    public long birthday;
    public String avatar;
    public String link;
    public LoverPhoto coverimg;
    public List<LoverPhoto> zoneimgs;
    public String schoolName;
    public int issue;
    /**
     * 发布世集时间
     */
    public long issueTime;

    public int type;
    /**
     * 礼物数
     */
    public long giftCount;
    /**
     * 所在组ID
     */
    public long groupId;

    /**
     * 是否已添加小组
     */
    public int addGroup;
    /**
     * 已添加小组
     */
    public static final int HAS_ADD_GROUP = 1;
    /**
     * 未添加小组
     */
    public static final int NOT_HAS_ADD_GROUP = 2;

    /**
     * 待定
     */
    public static final int NU_KOWN_ADD_GROUP = 0;

    public int members;

    public ContentValues fillContentValues(ContentValues contentValues) {
        // A null argument gets a new ContentValues; otherwise the caller's object is filled and
        // returned, keeping any entries not overwritten here.
        if (contentValues == null) {
            contentValues = new ContentValues();
        }
        // Object values go through putContentValuesNotNull, while primitive numbers, which cannot
        // be null, use put directly.
        MessageContent.putContentValuesNotNull(contentValues, "_id", getId());
        contentValues.put("_user_id", userId);
        MessageContent.putContentValuesNotNull(contentValues, "_name", name);
        contentValues.put("_gender", gender);
        contentValues.put("_birthday", birthday);
        MessageContent.putContentValuesNotNull(contentValues, "_school_name", schoolName);
        MessageContent.putContentValuesNotNull(contentValues, "_avatar", avatar);
        contentValues.put("_issue", issue);
        contentValues.put("_issue_time", issueTime);
        contentValues.put("_group_id", groupId);
        // A null coverimg passes null for _img instead of dereferencing it.
        MessageContent.putContentValuesNotNull(contentValues, "_img", coverimg != null ? coverimg.src : null);
        return contentValues;
    }

    public void fromCursor(Cursor cursor) {
        // Each column is read only if the cursor has it (index -1 means absent), so a partial
        // projection updates only its columns and leaves the other fields as they were.
        if (cursor != null) {
            int index = cursor.getColumnIndex("_id");
            if (index != -1) {
                // The id goes through setId, matching the getId used when writing the _id column.
                setId(cursor.getString(index));
            }
            index = cursor.getColumnIndex("_user_id");
            if (index != -1) {
                userId = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_name");
            if (index != -1) {
                name = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_gender");
            if (index != -1) {
                gender = cursor.getInt(index);
            }
            index = cursor.getColumnIndex("_birthday");
            if (index != -1) {
                birthday = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_school_name");
            if (index != -1) {
                schoolName = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_avatar");
            if (index != -1) {
                avatar = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_issue");
            if (index != -1) {
                issue = cursor.getInt(index);
            }
            index = cursor.getColumnIndex("_issue_time");
            if (index != -1) {
                issueTime = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_group_id");
            if (index != -1) {
                groupId = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_img");
            if (index != -1) {
                // coverimg is created on demand to hold the stored src; an existing coverimg keeps
                // its other fields and has only src replaced.
                if (coverimg == null) {
                    coverimg = new LoverPhoto();
                }
                coverimg.src = cursor.getString(index);
            }
        }
    }
}
