/*
 * Holds a cached live video room and converts it between a server VideoRoom, in-memory fields and
 * a database row. readFromRoom merges room values into the fields. putValues calls it and then
 * writes each stored field under a fixed column, with the content list serialized to a Base64
 * protobuf in _mcontents_buf. fromCursor reads those columns back and decodes the buffer. The
 * remaining getters derive display values from contents and keep uri, sub-uri, content JSON,
 * subtitle and caption in private fields after a successful lookup. Equality and hashing both use
 * the string form of the room id.
 */
package com.teltano.loochadroid.live.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.json.ProtobufUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频房间信息对象
 */
public class VideoRoomElement implements CacheElement {
    public Long roomId;
    public Integer state;
    public Integer totalGift;
    public Integer maxNumber;
    public Integer onlineNumber;
    public Long startTime;
    public Long endTime;
    public String token;

    public Integer favorState;
    public Integer recomState;
    public String schoolName;
    public String cityName;
    public String userId;
    public String avatar;
    public String userName;
    public String sex;

    public String url;
    /**
     * medUrl, lowUrl and cityName are set only by readFromRoom. putValues writes no column for
     * them, and fromCursor leaves them untouched.
     */
    public String medUrl;
    public String lowUrl;
    public Long messageId;
    public String qrcode;
    public String historyUrl;
    /**
     * Filled lazily by getUri and getSubUri from getContentJson. A null or empty value means the
     * lookup is tried again on the next call.
     */
    private String uriCache;
    private String subUriCache;

    /**
     * Parsed once by getContentJson and then kept as is, even if contents is replaced later.
     */
    private JSONObject contentJson;

    /**
     * Starts as an empty MContents so the getters work before any load. fromCursor sets it to null
     * when the stored buffer fails to decode, which is why every getter checks it for null.
     */
    public MContents contents = new MContents();

    @Override
    public ContentValues fillContentValues(ContentValues values, Object info) {
        return putValues(values, (VideoRoom) info);
    }

    @Override
    public boolean parserElement(Object info) {
        return readFromRoom((VideoRoom) info);
    }

    /**
     * The room is merged into the fields before writing, so the row holds the earlier state plus
     * whatever the room carries. A null values gets a fresh ContentValues, which is returned.
     */
    public ContentValues putValues(ContentValues values, VideoRoom room) {
        if (values == null) values = new ContentValues();
        readFromRoom(room);
        MessageContent.putContentValuesNotNull(values, "_id", this.roomId);
        MessageContent.putContentValuesNotNull(values, "_state", this.state);
        MessageContent.putContentValuesNotNull(values, "_total_gift", this.totalGift);
        MessageContent.putContentValuesNotNull(values, "_max_number", this.maxNumber);
        MessageContent.putContentValuesNotNull(values, "_online_number", this.onlineNumber);
        MessageContent.putContentValuesNotNull(values, "_start_time", this.startTime);
        MessageContent.putContentValuesNotNull(values, "_end_time", this.endTime);
        MessageContent.putContentValuesNotNull(values, "_token", this.token);
        MessageContent.putContentValuesNotNull(values, "_school_name", this.schoolName);
        MessageContent.putContentValuesNotNull(values, "_user_id", this.userId);
        MessageContent.putContentValuesNotNull(values, "_name", this.userName);
        MessageContent.putContentValuesNotNull(values, "_avatar", this.avatar);
        MessageContent.putContentValuesNotNull(values, "_sex", this.sex);
        MessageContent.putContentValuesNotNull(values, "_recomstate", this.recomState);
        MessageContent.putContentValuesNotNull(values, "_favorstate", this.favorState);
        MessageContent.putContentValuesNotNull(values, "_url", this.url);
        MessageContent.putContentValuesNotNull(values, "_mcontents_buf", ProtobufUtils.toBase64(this.contents));
        MessageContent.putContentValuesNotNull(values, "_message_id", this.messageId);
        MessageContent.putContentValuesNotNull(values, "_qrcode", this.qrcode);
        MessageContent.putContentValuesNotNull(values, "_history_url", this.historyUrl);
        return values;
    }

    /**
     * Returns false only for a null room, which changes nothing. Otherwise each non-null room
     * field overwrites its counterpart, and null fields keep the previous value.
     */
    public boolean readFromRoom(VideoRoom room) {
        boolean result = false;
        if (room != null) {
            result = true;
            if (room.id != null) {
                this.roomId = room.id;
            }
            if (room.state != null) {
                this.state = room.state;
            }
            if (room.totalGift != null) {
                this.totalGift = room.totalGift;
            }
            if (room.maxMember != null) {
                this.maxNumber = room.maxMember;
            }
            if (room.pNum != null) {
                this.onlineNumber = room.pNum;
            }
            if (room.startTime != null) {
                this.startTime = room.startTime;
            }
            if (room.endTime != null) {
                this.endTime = room.endTime;
            }
            if (room.token != null) {
                this.token = room.token;
            }
            if (room.favorState != null) {
                this.favorState = room.favorState;
            }
            if (room.recomState != null) {
                this.recomState = room.recomState;
            }
            // A new MContents wraps room.content, so the previous content list is replaced rather
            // than merged.
            if (room.content != null) {
                this.contents = new MContents();
                contents.contentList = room.content;
            }
            if (room.url != null) {
                this.url = room.url;
            }
            if (room.medUrl != null) {
                this.medUrl = room.medUrl;
            }
            if (room.lowUrl != null) {
                this.lowUrl = room.lowUrl;
            }
            // The user fields are copied as a group whenever room.user exists. A null avatar or
            // name on that user therefore clears the stored value, unlike the per-field null
            // checks above.
            if (room.user != null) {
                this.userId = room.user.getId();
                this.avatar = room.user.avatar;
                this.sex = room.user.sex;
                this.userName = room.user.name;
                this.schoolName = room.user.schoolName;
            }
            if (room.messageId != null) {
                this.messageId = room.messageId;
            }
            if (room.qrcode != null) {
                this.qrcode = room.qrcode;
            }
            if (room.historyUrl != null) {
                this.historyUrl = room.historyUrl;
            }
            if (room.cityName != null) {
                this.cityName = room.cityName;
            }
        }

        return result;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            // Any column the cursor lacks (index -1) keeps the field's current value. The column
            // names here must match those written in putValues.
            int idIndex = cursor.getColumnIndex("_id");
            if (idIndex != -1) {
                roomId = cursor.getLong(idIndex);
            }
            int stateIndex = cursor.getColumnIndex("_state");
            if (stateIndex != -1) {
                state = cursor.getInt(stateIndex);
            }
            int totalGiftIndex = cursor.getColumnIndex("_total_gift");
            if (totalGiftIndex != -1) {
                totalGift = cursor.getInt(totalGiftIndex);
            }
            int maxNumberIndex = cursor.getColumnIndex("_max_number");
            if (maxNumberIndex != -1) {
                maxNumber = cursor.getInt(maxNumberIndex);
            }
            int onlineNumberIndex = cursor.getColumnIndex("_online_number");
            if (onlineNumberIndex != -1) {
                this.onlineNumber = cursor.getInt(onlineNumberIndex);
            }
            int startTimeIndex = cursor.getColumnIndex("_start_time");
            if (startTimeIndex != -1) {
                startTime = cursor.getLong(startTimeIndex);
            }
            int endTimeIndex = cursor.getColumnIndex("_end_time");
            if (endTimeIndex != -1) {
                endTime = cursor.getLong(endTimeIndex);
            }
            int tokenIndex = cursor.getColumnIndex("_token");
            if (tokenIndex != -1) {
                token = cursor.getString(tokenIndex);
            }
            int nameIndex = cursor.getColumnIndex("_school_name");
            if (nameIndex != -1) {
                this.schoolName = cursor.getString(nameIndex);
            }
            int userIdIndex = cursor.getColumnIndex("_user_id");
            if (userIdIndex != -1) {
                this.userId = cursor.getString(userIdIndex);
            }
            int avatarIndex = cursor.getColumnIndex("_avatar");
            if (avatarIndex != -1) {
                this.avatar = cursor.getString(avatarIndex);
            }
            int sexIndex = cursor.getColumnIndex("_sex");
            if (sexIndex != -1) {
                this.sex = cursor.getString(sexIndex);
            }
            int userNameIndex = cursor.getColumnIndex("_name");
            if (userNameIndex != -1) {
                this.userName = cursor.getString(userNameIndex);
            }
            int recomStateIndex = cursor.getColumnIndex("_recomstate");
            if (recomStateIndex != -1) {
                this.recomState = cursor.getInt(recomStateIndex);
            }
            int favorStateIndex = cursor.getColumnIndex("_favorstate");
            if (favorStateIndex != -1) {
                this.favorState = cursor.getInt(favorStateIndex);
            }
            int urlIndex = cursor.getColumnIndex("_url");
            if (urlIndex != -1) {
                this.url = cursor.getString(urlIndex);
            }
            int mContentIndex = cursor.getColumnIndex("_mcontents_buf");
            if (mContentIndex != -1) {
                // A decode failure sets contents to null instead of keeping the old list. The
                // getters below then find no content and fall back to their cached or empty
                // results.
                String base64 = cursor.getString(mContentIndex);
                try {
                    contents = ProtobufUtils.fromBase64(base64, MContents.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    contents = null;
                }
            }
            int messageIdIndex = cursor.getColumnIndex("_message_id");
            if (messageIdIndex != -1) {
                this.messageId = cursor.getLong(messageIdIndex);
            }
            int qrCodeIndex = cursor.getColumnIndex("_qrcode");
            if (qrCodeIndex != -1) {
                this.qrcode = cursor.getString(qrCodeIndex);
            }
            int historyUrlIndex = cursor.getColumnIndex("_history_url");
            if (historyUrlIndex != -1) {
                this.historyUrl = cursor.getString(historyUrlIndex);
            }
        }
    }

    public Long getRoomId() {
        return ConvertUtil.returnLong(roomId);
    }

    public Long getStartTime() {
        return startTime;
    }

    public Integer getOnlineNumber() {
        return ConvertUtil.returnInt(onlineNumber);
    }

    /**
     * Scans the type-3 sync files in order. For each file it returns the uri if that is non-empty,
     * otherwise the sub_uri if that is non-empty, and it skips files with neither. For files [{uri
     * "", sub_uri "b"}, {uri "c"}] the result is "b". With no match, null contents or no files, it
     * returns an empty string.
     */
    public String getSyncFileUri() {
        if (contents != null) {
            List<SyncFile> files =  contents.getSyncFilesByType(3);
            if(files != null){
                for (SyncFile file : files) {
                    if (!TextUtils.isEmpty(file.uri)) {
                        return file.uri;
                    }
                    if (!TextUtils.isEmpty(file.sub_uri)) {
                        return file.sub_uri;
                    }
                }
            }
        }

        return "";
    }

    public String getUri() {
        // Looked up only while the cache is empty. If contentJson lacks a "uri" key, getString
        // throws, the error is printed and the cache stays unset, so the lookup repeats on the
        // next call.
        if (TextUtils.isEmpty(uriCache)) {
            try {
                if (getContentJson() != null) {
                    uriCache = getContentJson().getString("uri");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return uriCache;
    }

    public String getSubUri() {
        // Follows the same rule as getUri, reading the "sub_uri" key.
        if (TextUtils.isEmpty(subUriCache)) {
            try {
                if (getContentJson() != null) {
                    subUriCache = getContentJson().getString("sub_uri");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subUriCache;
    }

    public JSONObject getContentJson() {
        // Computed only while contentJson is null and contents exist. After that the stored object
        // is returned as is.
        if (contentJson == null && contents != null) {
            try {
                List<MContent> contentList = contents.getMContentsByType(7);
                if (contentList != null) {
                    for (int i = 0; i < contentList.size(); i++) {
                        MContent contentBean = contentList.get(i);
                        // Each type-7 content's object_data is parsed and stored in turn, and the
                        // loop stops at the first whose "type" is "3". For contents A (type "1"),
                        // B (type "3"), C the result is B. If none matches, the last one parsed is
                        // kept. A parse error or a missing "type" key ends the loop, leaving
                        // whatever was stored before the exception.
                        JSONObject object = new JSONObject(contentBean.getObject_data());
                        contentJson = object;
                        if (TextUtils.equals(object.getString("type"), String.valueOf(3))) {
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentJson;
    }

    private String subtitle;

    public String getSubtitle() {
        // Caches the message of the type-12 content. A null or empty result is looked up again on
        // the next call.
        if (TextUtils.isEmpty(subtitle) && contents != null) {
            MContent subtitleContent = contents.getMContentByType(12);
            if (subtitleContent != null) {
                subtitle = subtitleContent.getMessage();
            }
        }
        return subtitle;
    }

    private String caption;

    public String getCaption() {
        // Uses the same caching rule as getSubtitle, taking the message of the type-0 content.
        if (TextUtils.isEmpty(caption) && contents != null) {
            MContent descriptionContent = contents.getMContentByType(0);
            if (descriptionContent != null) {
                caption = descriptionContent.getMessage();
            }
        }
        return caption;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoRoomElement)) return false;
        VideoRoomElement element = (VideoRoomElement) o;
        // Rooms compare by the string form of roomId, so two elements whose ids are both null are
        // equal ("null" equals "null"). hashCode uses the same string, which keeps it consistent
        // with equals.
        return TextUtils.equals(String.valueOf(roomId), String.valueOf(element.roomId));
    }

    @Override
    public int hashCode() {
        return String.valueOf(roomId).hashCode();
    }
}
