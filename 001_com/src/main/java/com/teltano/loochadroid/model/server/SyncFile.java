/*
 * Represents a synced file or folder as server JSON, with string fields for ids, type, remote uri
 * and the path and timestamp of a local copy. Jackson fills the public fields. parseObjectData and
 * clone round-trip through JSON, while copy duplicates fields by hand. existInLocal checks the
 * file at local_uri against local_date and file_id. equals compares most of the string fields.
 * getRotationDegree turns a rotate code into degrees.
 */
package com.teltano.loochadroid.model.server;

import android.text.TextUtils;

import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.File;
import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncFile extends BaseContent implements ServerEntity<String>, Serializable {
    public static final long serialVersionUID = 8588799544935528425L;
    /**
     * Codes that getRotationDegree maps to 90, 180 and 270.
     */
    public static final int ROTATE_90 = 1;
    public static final int ROTATE_180 = 2;
    public static final int ROTATE_270 = 3;

    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_FILE = 2;
    public static final int TYPE_FILE_PHOTO = 3;
    public static final int TYPE_FILE_AUDIO = 4;
    public static final int TYPE_FILE_VIDEO = 5;
    public static final int TYPE_FILE_VOICE = 6;

    @Deprecated
    public static final int TYPE_FILE_SNAPCHAT_IMG = 1000;

    /**
     * These reuse 0 to 3, and TYPE_USER_AVATER and TYPE_GROUP_LOGO reuse 1 and 2. They overlap
     * TYPE_FOLDER through TYPE_FILE_PHOTO, so a value alone does not identify the group.
     */
    public static final int TYPE_UNKNOW = 0;
    public static final int TYPE_VERIFY_IMAGE = 1;//动态校验图片
    public static final int TYPE_JUDGE_AVATAR = 2;//手机鉴定图片
    public static final int TYPE_FUZZY_AVATAR = 3;//模糊头像
    public static final int TYPE_USER_AVATER = 1;
    public static final int TYPE_GROUP_LOGO = 2;

    /**
     * Parent codes 0 to 5 with an upper mark of 200. The parent_id default "-1" lies below all of
     * them.
     */
    public static final int PARENT_USER = 0;
    public static final int PARENT_INBOX = 1;
    public static final int PARENT_OUTBOX = 2;
    public static final int PARENT_PHOTO = 3;
    public static final int PARENT_VIDEO = 4;
    public static final int PARENT_AUDIO = 5;
    public static final int PARENT_MAX = 200;

    public String file_id;
    public String user_id;
    public String parent_id = "-1";
    public String name;
    public String type;
    public String meta_data;
    public String uri;
    public String sub_uri;
    public String time;
    public String update_time;
    public String disable;
    public String local_uri;
    /**
     * existInLocal compares this with File.lastModified, so it holds milliseconds as a decimal
     * string.
     */
    public String local_date;
    public String rotate;
    public String enterprise_id = "1";
    @Deprecated
    public String messageId;
    @Deprecated
    public int unreadVoice = 0;

    /**
     * Any parse failure is printed and swallowed, and the method returns null, so callers must
     * check for null.
     */
    @Override
    public BaseContent parseObjectData(String objectData) {
        SyncFile content = null;
        try {
            content = JsonUtil.getObject(objectData, SyncFile.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Serializes with toObjectData and parses the result back, so the copy holds only what
     * survives the JSON round trip, and it is null whenever parsing fails.
     */
    @Override
    public BaseContent clone(){
        return parseObjectData(toObjectData());
    }

    /**
     * JsonIgnore keeps Jackson from emitting extra disabled and id properties that would duplicate
     * disable and file_id.
     */
    @JsonIgnore
    @Override
    public String getDisabled() {
        return disable;
    }

    @JsonIgnore
    @Override
    public String getId() {
        return file_id;
    }

    /**
     * 复制出来的文件指向同一个路径
     */
    public SyncFile copy() {
        // Fields are assigned one by one. enterprise_id and unreadVoice are not copied, so the
        // copy keeps their defaults "1" and 0.
        SyncFile file = new SyncFile();
        file.file_id = file_id;
        file.user_id = user_id;
        file.parent_id = parent_id;
        file.name = name;
        file.type = type;
        file.meta_data = meta_data;
        file.uri = uri;
        file.sub_uri = sub_uri;
        file.time = time;
        file.update_time = update_time;
        file.disable = disable;
        file.rotate = rotate;
        file.local_date = local_date;
        file.local_uri = local_uri;
        file.messageId = messageId;
        return file;
    }

    /**
     * 判断文件是否存在本地
     */
    public boolean existInLocal() {
        boolean retValue = false;
        // A blank local_uri returns false at once, without touching the file system.
        if (!CommonTextUtils.isBlank(local_uri)) {
            File file = new File(local_uri);
            try {
                if (file.exists()) {
                    // When the file exists, a blank file_id or a blank local_date is enough to
                    // return true. Otherwise the timestamp and length must both match.
                    if (CommonTextUtils.isBlank(file_id)) {
                        retValue = true;
                    } else if (CommonTextUtils.isBlank(local_date)) {
                        retValue = true;
                    } else if (file.lastModified() == Long.parseLong(local_date)
                            && file.length() != 0) {
                        // Example: local_date "1500" with lastModified 1500 and length 10 gives
                        // true. A lastModified of 1501, or an empty file, gives false.
                        retValue = true;
                    }
                }
            } catch (Exception e) {
                // A non-numeric local_date makes Long.parseLong throw NumberFormatException. The
                // exception lands here and the result stays false.
                e.printStackTrace();
            }
        }
        return retValue;
    }

    @Override
    public boolean equals(Object o) {
        boolean retValue = false;
        if (o instanceof SyncFile) {
            SyncFile file = (SyncFile) o;
            // TextUtils.equals treats two nulls as equal. rotate, enterprise_id, messageId and
            // unreadVoice are not compared, so files differing only in those fields are equal.
            if (TextUtils.equals(file_id, file.file_id) &&
                    TextUtils.equals(user_id, file.user_id) &&
                    TextUtils.equals(parent_id, file.parent_id) &&
                    TextUtils.equals(name, file.name) &&
                    TextUtils.equals(type, file.type) &&
                    TextUtils.equals(meta_data, file.meta_data) &&
                    TextUtils.equals(uri, file.uri) &&
                    TextUtils.equals(sub_uri, file.sub_uri) &&
                    TextUtils.equals(time, file.time) &&
                    TextUtils.equals(update_time, file.update_time) &&
                    TextUtils.equals(disable, file.disable) &&
                    TextUtils.equals(local_date, file.local_date) &&
                    TextUtils.equals(local_uri, file.local_uri)) {
                retValue = true;
            }
        }
        return retValue;
    }

    @Override
    public String toString() {
        // Lists only a subset of fields. user_id, parent_id, disable and rotate are left out.
        StringBuilder builder = new StringBuilder("SyncFile{");
        builder.append("file_id:").append(file_id);
        builder.append(", local_uri:").append(local_uri);
        builder.append(", name:").append(name);
        builder.append(", type:").append(type);
        builder.append(", meta_data:").append(meta_data);
        builder.append(", uri:").append(uri);
        builder.append(", sub_uri:").append(sub_uri);
        builder.append(", time:").append(time);
        builder.append(", update_time:").append(update_time);
        builder.append(", local_date:").append(local_date);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Any value other than 1, 2 or 3, including 0 and negatives, maps to 0 degrees. It takes an
     * int, while the rotate field is a String.
     */
    public static int getRotationDegree(int rotate){
        int retValue = 0;
        switch (rotate){
            case ROTATE_90:
                retValue = 90;
                break;
            case ROTATE_180:
                retValue = 180;
                break;
            case ROTATE_270:
                retValue = 270;
                break;
        }
        return retValue;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMeta_data() {
        return meta_data;
    }

    public void setMeta_data(String meta_data) {
        this.meta_data = meta_data;
    }

    public String getUri() {
        return uri;
    }

    public String getSub_uri() {
        return sub_uri;
    }

    public String getLocal_uri() {
        return local_uri;
    }

    public void setLocal_uri(String local_uri) {
        this.local_uri = local_uri;
    }

    /**
     * existInLocal compares this value with the file's lastModified time when file_id is set.
     */
    public void setLocal_date(String local_date) {
        this.local_date = local_date;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
