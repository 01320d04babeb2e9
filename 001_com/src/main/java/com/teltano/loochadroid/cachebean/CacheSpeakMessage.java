/*
 * Maps one speak message between three forms: the server model SpeakMessage, a ContentValues row
 * for storage, and a database Cursor row. It also offers read helpers for display. parserElement
 * merges a SpeakMessage into the fields, and fillContentValues calls it and then writes those
 * fields under fixed column names. fromCursor reads the same columns back. SayMediaContent handles
 * the media columns, and CacheSpaceComment travels as a JSON blob in _data. Column positions live
 * in static fields shared by every instance, the recommend list is kept as Gson JSON text, and the
 * comment blob is decoded only when needParseComment is set before fromCursor runs.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.model.server.campus.UserMessage;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds one row's worth of fields plus its own media and comment helpers, and can be
 * filled either from a SpeakMessage or from a cursor row.
 */
public class CacheSpeakMessage implements CacheElement<SpeakMessage> {
    // 列索引在首次查询后缓存
    private static int _MSG_ID_INDEX = -1;    // 消息ID
    private static int _TYPE_INDEX = -1;    // 消息类型
    private static int _REF_ID_INDEX = -1;    // 关联ID
    private static int _TEMPLATE_INDEX = -1;    // 模板ID
    private static int _CATEGORY_INDEX = -1;    // 分类（标签）
    private static int _REDIRECT_INDEX = -1;    // 直接跳转
    private static int _SPACE_OWENER_ID_INDEX = -1;    // 空间用户ID
    private static int _TITLE_INDEX = -1;    // 消息标题
    private static int _MESSAGE_INDEX = -1;    // 消息内容
    private static int _MTYPE_INDEX = -1;    // 空间ID+空间消息ID
    private static int _TIME_INDEX = -1;    // 业务时间
    private static int _VIEW_COUNT_INDEX = -1;
    private static int _PHOTO_COUNT_INDEX = -1;
    private static int _SEND_COUNT_INDEX = -1;
    private static int _TEST_COUNT_INDEX = -1;
    private static int _LIKE_COUNT_INDEX = -1;
    private static int _USER_ID_INDEX = -1;
    private static int _NAME_INDEX = -1;
    private static int _AVATAR_INDEX = -1;
    private static int _SCHOOL_NAME_INDEX = -1;
    private static int _SMALL_CLASSIFY_ID_INDEX = -1;
    private static int _ID_INDEX = -1;
    private static int _STATUS_INDEX = -1;
    private static int _FAIL_JOB_ID_INDEX = -1;
    private static int _COMMENT_COUNT_INDEX = -1;
    private static int _DATA_INDEX = -1;
    private static int _VERIFY_INDEX = -1;
    private static int _ANONY_INDEX = -1;
    private static int _FLAG_INDEX = -1;
    private static int _COME_FROM_INDEX = -1;
    private static int _SCHOOL_GROUP_ID_INDEX = -1;
    private static int _HOT_INDEX = -1;
    private static int _TOP_INDEX = -1;
    private static int _MASTER_INDEX = -1;
    private static int _RECOMMEND_LIST_INDEX = -1;

    /**
     * Server message id, taken from element.getId() or the _msg_id column; equals compares
     * instances by this value alone.
     */
    public String msgId;
    public Integer type;
    private Long refId;
    public Integer template;
    private String category;
    public String redirect;
    private Long spaceOwnerId;
    public String title;
    public String message;
    /**
     * Packed value mType = spaceType * 10000000 + messageType, read through getMType, getSpaceType
     * and getMessageType and written by setMType or setMtype.
     */
    private Integer mType;
    public Long time;
    public Long viewCount;
    private Integer photoCount;
    public Long likeCount;
    /**
     * Holds the comment count and is stored in the _comment_count column.
     */
    public Long commendCount;
    public Long sendCount;
    public Long testCount;
    public String userId;
    public String name;
    public String avatar;
    private String schoolName;
    private Long classifyId;
    /**
     * Local row key: String.valueOf(element.genId) when parsed, or the _id column as text when
     * read from a cursor.
     */
    public String id;
    public Integer status;
    public Long fail_job_id;
    public CacheSpaceComment cacheComment;
    public String verifyState;
    public Integer anony;
    /**
     * Stored in and read from the _school_group_id column.
     */
    public Long schoolId;
    /**
     * hot and top start at 0 and change only when the element or the row supplies a value; isHot
     * and isTop test for 1.
     */
    public Integer hot = 0;
    public Integer top = 0;

    public Long fetchTime;
    public int flag = 0;
    public String comeFrom;
    public Integer master;

    /**
     * Must be set to true before fromCursor for the _data blob to be decoded into cacheComment;
     * otherwise cacheComment keeps its current value.
     */
    public boolean needParseComment = false;

    /**
     * Read only from an optional _local column; fillContentValues never writes it.
     */
    private int local; // 1 代表本地

    public SayMediaContent mediaContent;

    /**
     * Both helpers are created here so that parserElement, fillContentValues and the getters can
     * use them without null checks.
     */
    public CacheSpeakMessage() {
        mediaContent = new SayMediaContent();
        cacheComment = new CacheSpaceComment();
    }

    /**
     * needParseComment is still false when fromCursor runs here, so a row read through this
     * constructor never decodes the _data comment blob.
     */
    public CacheSpeakMessage(Cursor c) {
        this();
        fromCursor(c);
    }

    @Override
    public ContentValues fillContentValues(ContentValues cv, SpeakMessage element) {
        if (cv == null) {
            cv = new ContentValues();
        }
        parserElement(element);
        MessageContent.putContentValuesNotNull(cv, "_id", id);
        MessageContent.putContentValuesNotNull(cv, "_msg_id", msgId);
        MessageContent.putContentValuesNotNull(cv, "_type", type);
        MessageContent.putContentValuesNotNull(cv, "_ref_id", refId);
        MessageContent.putContentValuesNotNull(cv, "_template", template);
        MessageContent.putContentValuesNotNull(cv, "_category", category);
        MessageContent.putContentValuesNotNull(cv, "_redirect", redirect);
        MessageContent.putContentValuesNotNull(cv, "_space_owener_id", spaceOwnerId);
        MessageContent.putContentValuesNotNull(cv, "_title", title);
        MessageContent.putContentValuesNotNull(cv, "_message", message);
        MessageContent.putContentValuesNotNull(cv, "_mtype", mType);
        MessageContent.putContentValuesNotNull(cv, "_time", time);
        MessageContent.putContentValuesNotNull(cv, "_fetch_time", fetchTime);
        MessageContent.putContentValuesNotNull(cv, "_view_count", viewCount);
        MessageContent.putContentValuesNotNull(cv, "_like_count", likeCount);
        MessageContent.putContentValuesNotNull(cv, "_comment_count", commendCount);
        MessageContent.putContentValuesNotNull(cv, "_send_count", sendCount);
        MessageContent.putContentValuesNotNull(cv, "_photo_count", photoCount);
        MessageContent.putContentValuesNotNull(cv, "_test_count", testCount);
        MessageContent.putContentValuesNotNull(cv, "_user_id", userId);
        MessageContent.putContentValuesNotNull(cv, "_name", name);
        MessageContent.putContentValuesNotNull(cv, "_avatar", avatar);
        MessageContent.putContentValuesNotNull(cv, "_school_name", schoolName);
        MessageContent.putContentValuesNotNull(cv, "_small_classify_id", classifyId);
        MessageContent.putContentValuesNotNull(cv, "_verify", verifyState);
        MessageContent.putContentValuesNotNull(cv, "_anony", anony);
        MessageContent.putContentValuesNotNull(cv, "_flag", flag);
        MessageContent.putContentValuesNotNull(cv, "_come_from", comeFrom);
        // The recommend list is written as a Gson JSON array string only when a list is present.
        if (list != null) {
            MessageContent.putContentValuesNotNull(cv, "_recommend_list", getJsonString());
        }
        MessageContent.putContentValuesNotNull(cv, "_top", top);
        MessageContent.putContentValuesNotNull(cv, "_hot", hot);
        MessageContent.putContentValuesNotNull(cv, "_master", master);
        MessageContent.putContentValuesNotNull(cv, "_status", status);
        MessageContent.putContentValuesNotNull(cv, "_fail_job_id", fail_job_id);
        MessageContent.putContentValuesNotNull(cv, "_school_group_id", schoolId);
        // The comment helper is stored as UTF-8 JSON bytes in _data, which fromCursor decodes back
        // only when needParseComment is set.
        MessageContent.putContentValuesNotNull(cv, "_data", JsonUtil.getJsonByte(cacheComment, "UTF-8"));
        // mediaContent already holds element.media from parserElement and adds its own columns to
        // the same cv.
        mediaContent.fillContentValues(cv, null);
        return cv;
    }

    @Override
    public boolean parserElement(SpeakMessage element) {
        boolean result = false;
        if (element != null) {
            id = String.valueOf(element.genId);
            if (element.getId() != null) {
                msgId = element.getId();
            }
            type = element.type;
            template = element.template;
            if (element.category != null) {
                category = element.category;
            }
            if (element.anony != null) {
                anony = element.anony;
            }
            if (element.redirect != null) {
                redirect = element.redirect;
            }
            if (element.spaceOwnerId != null) {
                spaceOwnerId = element.spaceOwnerId;
            }
            if (element.title != null) {
                title = element.title;
            }
            if (element.message != null) {
                // The text passes through ConvertUtil.deleteCRLFOnce before it is stored, the same
                // call getTitle applies to title when it is read.
                message = ConvertUtil.deleteCRLFOnce(element.message);
            }
            mType = element.mType;
            if (element.time != null) {
                time = element.time;
            }
            if (element.statis != null) {
                viewCount = element.statis.viewCount;
                likeCount = element.statis.likeCount;
                commendCount = element.statis.commendCount;
                sendCount = element.statis.sendCount;
                testCount = element.statis.testCount;
            }

            if (element.photoCount != null) {
                photoCount = element.photoCount;
            }

            if (element.user != null) {
                name = element.user.name;
                avatar = element.user.avatar;
                schoolName = element.user.schoolName;
                userId = element.user.getId();
                verifyState = element.user.verifyState;
            }
            // A top-level userId wins over user.getId() because it is applied after the user
            // block.
            if (element.userId != null) {
                userId = String.valueOf(element.userId);
            }

            mediaContent.parserElement(element.media);
            cacheComment.parserElement(element.comment);

            // media.pCount is applied after element.photoCount, so it wins when both are set.
            if (element.media != null && element.media.pCount != null) {
                photoCount = element.media.pCount;
            }

            if (element.classifyId != null) {
                classifyId = element.classifyId;
            }
            if (element.status != null) {
                status = element.status;
            }
            if (element.fail_job_id != null) {
                fail_job_id = element.fail_job_id;
            }
            // smallClassifyId overrides classifyId when both are present; either one ends up in
            // the single _small_classify_id column.
            if (element.smallClassifyId != null) {
                classifyId = element.smallClassifyId;
            }
            flag = element.flag;

            if (element.fetchTime != null) {
                fetchTime = element.fetchTime;
            }
            if (element.comeFrom != null) {
                comeFrom = element.comeFrom;
            }
            if (element.schoolId != null) {
                schoolId = element.schoolId;
            }
            if (element.hot != null) {
                hot = element.hot;
            }
            if (element.top != null) {
                top = element.top;
            }
            if (element.master != null) {
                master = element.master;
            }
            // The element's list object itself is kept, not a copy of it.
            if (element.list != null) {
                list = element.list;
            }
            result = true;
        }
        return result;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            // A column position is stored in its static field on the first successful lookup and
            // reused by every instance, so all cursors passed here must share one column layout. A
            // column that is not found stays -1 and is searched for again on the next call.
            if (_MSG_ID_INDEX == -1) {
                _MSG_ID_INDEX = cursor.getColumnIndex("_msg_id");
            }
            if (_MSG_ID_INDEX != -1) {
                msgId = cursor.getString(_MSG_ID_INDEX);
            }

            if (_TYPE_INDEX == -1) {
                _TYPE_INDEX = cursor.getColumnIndex("_type");
            }
            if (_TYPE_INDEX != -1) {
                type = cursor.getInt(_TYPE_INDEX);
            }
            if (_REF_ID_INDEX == -1) {
                _REF_ID_INDEX = cursor.getColumnIndex("_ref_id");
            }
            if (_REF_ID_INDEX != -1) {
                refId = cursor.getLong(_REF_ID_INDEX);
            }
            if (_TEMPLATE_INDEX == -1) {
                _TEMPLATE_INDEX = cursor.getColumnIndex("_template");
            }
            if (_TEMPLATE_INDEX != -1) {
                template = cursor.getInt(_TEMPLATE_INDEX);
            }
            if (_CATEGORY_INDEX == -1) {
                _CATEGORY_INDEX = cursor.getColumnIndex("_category");
            }
            if (_CATEGORY_INDEX != -1) {
                category = cursor.getString(_CATEGORY_INDEX);
            }
            if (_REDIRECT_INDEX == -1) {
                _REDIRECT_INDEX = cursor.getColumnIndex("_redirect");
            }
            if (_REDIRECT_INDEX != -1) {
                redirect = cursor.getString(_REDIRECT_INDEX);
            }
            if (_SPACE_OWENER_ID_INDEX == -1) {
                _SPACE_OWENER_ID_INDEX = cursor.getColumnIndex("_space_owener_id");
            }
            if (_SPACE_OWENER_ID_INDEX != -1) {
                spaceOwnerId = cursor.getLong(_SPACE_OWENER_ID_INDEX);
            }
            if (_TITLE_INDEX == -1) {
                _TITLE_INDEX = cursor.getColumnIndex("_title");
            }
            if (_TITLE_INDEX != -1) {
                title = cursor.getString(_TITLE_INDEX);
            }
            if (_MESSAGE_INDEX == -1) {
                _MESSAGE_INDEX = cursor.getColumnIndex("_message");
            }
            if (_MESSAGE_INDEX != -1) {
                message = cursor.getString(_MESSAGE_INDEX);
            }
            if (_MTYPE_INDEX == -1) {
                _MTYPE_INDEX = cursor.getColumnIndex("_mtype");
            }
            if (_MTYPE_INDEX != -1) {
                mType = cursor.getInt(_MTYPE_INDEX);
            }
            if (_TIME_INDEX == -1) {
                _TIME_INDEX = cursor.getColumnIndex("_time");
            }
            if (_TIME_INDEX != -1) {
                time = cursor.getLong(_TIME_INDEX);
            }
            if (_VIEW_COUNT_INDEX == -1) {
                _VIEW_COUNT_INDEX = cursor.getColumnIndex("_view_count");
            }
            if (_VIEW_COUNT_INDEX != -1) {
                viewCount = cursor.getLong(_VIEW_COUNT_INDEX);
            }
            if (_PHOTO_COUNT_INDEX == -1) {
                _PHOTO_COUNT_INDEX = cursor.getColumnIndex("_photo_count");
            }
            if (_PHOTO_COUNT_INDEX != -1) {
                photoCount = cursor.getInt(_PHOTO_COUNT_INDEX);
            }
            if (_SEND_COUNT_INDEX == -1) {
                _SEND_COUNT_INDEX = cursor.getColumnIndex("_send_count");
            }
            if (_SEND_COUNT_INDEX != -1) {
                sendCount = cursor.getLong(_SEND_COUNT_INDEX);
            }
            if (_TEST_COUNT_INDEX == -1) {
                _TEST_COUNT_INDEX = cursor.getColumnIndex("_test_count");
            }
            if (_TEST_COUNT_INDEX != -1) {
                testCount = cursor.getLong(_TEST_COUNT_INDEX);
            }
            if (_LIKE_COUNT_INDEX == -1) {
                _LIKE_COUNT_INDEX = cursor.getColumnIndex("_like_count");
            }
            if (_LIKE_COUNT_INDEX != -1) {
                likeCount = cursor.getLong(_LIKE_COUNT_INDEX);
            }
            if (_USER_ID_INDEX == -1) {
                _USER_ID_INDEX = cursor.getColumnIndex("_user_id");
            }
            if (_USER_ID_INDEX != -1) {
                userId = cursor.getString(_USER_ID_INDEX);
            }
            if (_NAME_INDEX == -1) {
                _NAME_INDEX = cursor.getColumnIndex("_name");
            }
            if (_NAME_INDEX != -1) {
                name = cursor.getString(_NAME_INDEX);
            }
            if (_AVATAR_INDEX == -1) {
                _AVATAR_INDEX = cursor.getColumnIndex("_avatar");
            }
            if (_AVATAR_INDEX != -1) {
                avatar = cursor.getString(_AVATAR_INDEX);
            }
            if (_SCHOOL_NAME_INDEX == -1) {
                _SCHOOL_NAME_INDEX = cursor.getColumnIndex("_school_name");
            }
            if (_SCHOOL_NAME_INDEX != -1) {
                schoolName = cursor.getString(_SCHOOL_NAME_INDEX);
            }
            if (_SMALL_CLASSIFY_ID_INDEX == -1) {
                _SMALL_CLASSIFY_ID_INDEX = cursor.getColumnIndex("_small_classify_id");
            }
            if (_SMALL_CLASSIFY_ID_INDEX != -1) {
                classifyId = cursor.getLong(_SMALL_CLASSIFY_ID_INDEX);
            }

            if (_ID_INDEX == -1) {
                _ID_INDEX = cursor.getColumnIndex("_id");
            }
            if (_ID_INDEX != -1) {
                // The _id column is read as a long and kept as its decimal text, so 42 becomes
                // "42".
                id = String.valueOf(cursor.getLong(_ID_INDEX));
            }

            if (_STATUS_INDEX == -1) {
                _STATUS_INDEX = cursor.getColumnIndex("_status");
            }
            if (_STATUS_INDEX != -1) {
                status = cursor.getInt(_STATUS_INDEX);
            }

            if (_FAIL_JOB_ID_INDEX == -1) {
                _FAIL_JOB_ID_INDEX = cursor.getColumnIndex("_fail_job_id");
            }
            if (_FAIL_JOB_ID_INDEX != -1) {
                fail_job_id = cursor.getLong(_FAIL_JOB_ID_INDEX);
            }

            if (_COMMENT_COUNT_INDEX == -1) {
                _COMMENT_COUNT_INDEX = cursor.getColumnIndex("_comment_count");
            }
            if (_COMMENT_COUNT_INDEX != -1) {
                commendCount = cursor.getLong(_COMMENT_COUNT_INDEX);
            }
            // The media helper reads its own columns from the same row.
            if (mediaContent != null)
                mediaContent.fromCursor(cursor);

            if (_DATA_INDEX == -1) {
                _DATA_INDEX = cursor.getColumnIndex("_data");
            }
            // Without needParseComment the blob is skipped, and cacheComment keeps its earlier
            // value, which is the empty CacheSpaceComment for a fresh instance.
            if (_DATA_INDEX != -1
                    && needParseComment) {
                cacheComment = JsonUtil.getByteObject(cursor.getBlob(_DATA_INDEX), CacheSpaceComment.class, "UTF-8");
            }

            if (_VERIFY_INDEX == -1) {
                _VERIFY_INDEX = cursor.getColumnIndex("_verify");
            }
            if (_VERIFY_INDEX != -1) {
                // _verify is read as an integer and turned into text, so 2 becomes "2".
                verifyState = String.valueOf(cursor.getInt(_VERIFY_INDEX));
            }

            if (_ANONY_INDEX == -1) {
                _ANONY_INDEX = cursor.getColumnIndex("_anony");
            }
            if (_ANONY_INDEX != -1) {
                anony = cursor.getInt(_ANONY_INDEX);
            }

            if (_FLAG_INDEX == -1) {
                _FLAG_INDEX = cursor.getColumnIndex("_flag");
            }
            if (_FLAG_INDEX != -1) {
                flag = cursor.getInt(_FLAG_INDEX);
            }
            if (_COME_FROM_INDEX == -1) {
                _COME_FROM_INDEX = cursor.getColumnIndex("_come_from");
            }
            if (_COME_FROM_INDEX != -1) {
                comeFrom = cursor.getString(_COME_FROM_INDEX);
            }
            if (_SCHOOL_GROUP_ID_INDEX == -1) {
                _SCHOOL_GROUP_ID_INDEX = cursor.getColumnIndex("_school_group_id");
            }
            if (_SCHOOL_GROUP_ID_INDEX != -1) {
                schoolId = cursor.getLong(_SCHOOL_GROUP_ID_INDEX);
            }
            if (_HOT_INDEX == -1) {
                _HOT_INDEX = cursor.getColumnIndex("_hot");
            }
            if (_HOT_INDEX != -1) {
                hot = cursor.getInt(_HOT_INDEX);
            }
            if (_TOP_INDEX == -1) {
                _TOP_INDEX = cursor.getColumnIndex("_top");
            }
            if (_TOP_INDEX != -1) {
                top = cursor.getInt(_TOP_INDEX);
            }
            if (_MASTER_INDEX == -1) {
                _MASTER_INDEX = cursor.getColumnIndex("_master");
            }
            if (_MASTER_INDEX != -1) {
                master = cursor.getInt(_MASTER_INDEX);
            }

            // This index and the _local index below are looked up on every call instead of being
            // cached in static fields.
            int recommend_list_index = cursor.getColumnIndex("_recommend_list");
            if (recommend_list_index != -1) {
                String jsonString = cursor.getString(recommend_list_index);
                // A SQL NULL in this column gives a null string and leaves list untouched.
                if (jsonString != null)
                    parseJsonString(jsonString);
            }
            int local_index = cursor.getColumnIndex("_local");
            if (local_index != -1) {
                local = cursor.getInt(local_index);
            }
        }
    }

    /**
     * Returns the list as JSON text, or an empty string when there is no list.
     */
    private String getJsonString() {
        return list != null ? gson.toJson(list) : "";
    }

    /**
     * One Gson instance, shared by all instances, handles the recommend list.
     */
    static Gson gson = new Gson();

    /**
     * Appends the decoded UserMessage entries to list, creating the list when absent. Reading into
     * an instance that already has a list therefore adds entries rather than replacing them, and a
     * JSON null adds nothing.
     */
    private void parseJsonString(String jsonString) {
        if (list == null) {
            list = new ArrayList<>();
        }
        List<UserMessage> messageList = gson.fromJson(jsonString, new TypeToken<List<UserMessage>>() {
        }.getType());
        if (messageList != null) {
            list.addAll(messageList);
        }
    }

    /**
     * Returns "-1" when classifyId is unset, otherwise its decimal text.
     */
    public String getClassifyId() {
        return String.valueOf(classifyId != null ? classifyId : -1);
    }

    public int getType() {
        return ConvertUtil.returnInt(type);
    }

    public int getTemplate() {
        return ConvertUtil.returnInt(template);
    }

    public String getTag() {
        return category;
    }

    private List<String> imgUrls;

    public List<UserMessage> list;

    public String getAvatar() {
        return this.avatar;
    }

    public String getName() {
        return this.name;
    }

    /** The publisher's name as the user sees it: a friend's alias where there is one. */
    public String getDisplayName() {
        // Builds a new CacheUser from userId, name and avatar on each call.
        return new CacheUser(userId, name, avatar).getDisplayName();
    }

    public String getDesc() {
        return this.schoolName;
    }

    /**
     * Returns the first photo URL, or null when there is no media or no first photo.
     */
    public String getBigImgUrl() {
        String picUrl = null;
        if (mediaContent != null && mediaContent.photo_1_url != null) {
            picUrl = mediaContent.photo_1_url;
        }
        return picUrl;
    }

    public String getTitle() {
        return ConvertUtil.deleteCRLFOnce(title);
    }

    public void setMType(Integer mType) {
        this.mType = mType;
    }

    public String getMessage() {
        return this.message;
    }

    public Long getLoveCount() {
        return this.likeCount;
    }

    public Long getCommentCount() {
        return this.commendCount;
    }

    public Long getReadCount() {
        return this.viewCount;
    }

    public void setSpaceOwnerId(Long spaceOwnerId) {
        this.spaceOwnerId = spaceOwnerId;
    }

    /**
     * Turns the business time into relative-time text through DateUtil, with the application
     * instance as context.
     */
    public String getStatus() {
        return DateUtil.formatTimeAgoSpaced(LoochaApplication.getInstance(), ConvertUtil.returnLong(time), false);
    }

    public String getSpaceOwnerId() {
        return String.valueOf(ConvertUtil.returnLong(spaceOwnerId));
    }

    /**
     * Builds the list once on first call from photo slots 1 to 9 in order, skipping null slots,
     * and caches it, so later changes to mediaContent do not show up. For example, slots 1 and 3
     * set give a list of two.
     */
    public List<String> getImgeUrls() {
        if (imgUrls == null) {
            imgUrls = new ArrayList<String>();
            if (mediaContent != null) {
                if (mediaContent.photo_1_url != null) {
                    imgUrls.add(mediaContent.photo_1_url);
                }
                if (mediaContent.photo_2_url != null) {
                    imgUrls.add(mediaContent.photo_2_url);
                }
                if (mediaContent.photo_3_url != null) {
                    imgUrls.add(mediaContent.photo_3_url);
                }
                if (mediaContent.photo_4_url != null) {
                    imgUrls.add(mediaContent.photo_4_url);
                }
                if (mediaContent.photo_5_url != null) {
                    imgUrls.add(mediaContent.photo_5_url);
                }
                if (mediaContent.photo_6_url != null) {
                    imgUrls.add(mediaContent.photo_6_url);
                }
                if (mediaContent.photo_7_url != null) {
                    imgUrls.add(mediaContent.photo_7_url);
                }
                if (mediaContent.photo_8_url != null) {
                    imgUrls.add(mediaContent.photo_8_url);
                }
                if (mediaContent.photo_9_url != null) {
                    imgUrls.add(mediaContent.photo_9_url);
                }
            }
        }
        return imgUrls;
    }

    /**
     * A non-zero stored photoCount wins; null or 0 falls back to the URL count, so photoCount 0
     * with three photo URLs returns 3.
     */
    public int getPhotoCount() {
        int photoSize = 0;
        if (photoCount != null && photoCount != 0) {
            photoSize = ConvertUtil.returnInt(photoCount);
        } else {
            photoSize = getImgeUrls().size();
        }
        return photoSize;
    }

    public String getMessageId() {
        return msgId;
    }

    /**
     * Media type 5 is the video case (see isVideo) and uses srcW; any other type uses the first
     * photo's width. Text that cannot be parsed yields 0, and absent media also yields 0.
     */
    public int getSrcW() {
        return (mediaContent != null) ? (mediaContent.mediaType == 5 ? ConvertUtil.stringToInt(mediaContent.srcW, 0) : ConvertUtil.stringToInt(mediaContent.photo_1_w, 0)) : 0;
    }

    /**
     * Makes the same choice as getSrcW but returns the raw text, with "0" in place of null.
     */
    public String getSrcWStr() {
        String result = null;
        if (mediaContent != null) {
            result = mediaContent.mediaType == 5 ? mediaContent.srcW : mediaContent.photo_1_w;
        }
        if (result == null) {
            result = "0";
        }
        return result;
    }

    /**
     * Height counterpart of getSrcW: srcH for type 5, otherwise photo_1_h, and 0 when parsing
     * fails or media is absent.
     */
    public int getSrcH() {
        return (mediaContent != null) ? (mediaContent.mediaType == 5 ? ConvertUtil.stringToInt(mediaContent.srcH, 0) : ConvertUtil.stringToInt(mediaContent.photo_1_h, 0)) : 0;
    }

    public String getSrcHStr() {
        String result = null;
        if (mediaContent != null) {
            result = mediaContent.mediaType == 5 ? mediaContent.srcH : mediaContent.photo_1_h;
        }
        if (result == null) {
            result = "0";
        }
        return result;
    }

    /**
     * Type 5 yields the video URL; every other type yields the audio URL field.
     */
    public String getPlayUrl() {
        return (mediaContent != null) ? (mediaContent.mediaType == 5 ? mediaContent.video_1_url : mediaContent.audio_1_url) : null;
    }

    public boolean isVideo() {
        return (mediaContent != null) && (mediaContent.mediaType == 5);
    }

    /**
     * Types 5 and 4 return their stored duration text unchanged. Type 6 parses the audio duration
     * and multiplies it by 1000, so "12" gives "12000". Any other type, or absent media, gives
     * null.
     */
    public String getDuration() {
        if (mediaContent != null) {
            if (mediaContent.mediaType == 5) {
                return mediaContent.video_1_duration;
            } else if (mediaContent.mediaType == 4) {
                return mediaContent.audio_1_duration;
            } else if (mediaContent.mediaType == 6) {
                return String.valueOf(ConvertUtil.stringToInt(mediaContent.audio_1_duration) * 1000);
            }
        }
        return null;
    }

    public String getPlayName() {
        return mediaContent != null ? mediaContent.name : null;
    }

    public int getMediaType() {
        return mediaContent != null ? mediaContent.mediaType : 0;
    }

    public Integer getMType() {
        return ConvertUtil.returnInt(mType);
    }

    public void setClassifyId(long id) {
        this.classifyId = id;
    }

    /**
     * mType packs spaceType * 10000000 + messageType. Java division truncates toward zero, so for
     * a negative mType that is not an exact multiple one is subtracted to round down. For example, 30000012 gives 3, and -5
     * gives 0 - 1 = -1.
     */
    public int getSpaceType() {
        int mType = getMType();
        int result = 0;
        int spaceType = mType / 10000000;
        // Exact negative multiples such as -20000000 divide cleanly to -2 and need no adjustment.
        if (mType >= 0 || mType % 10000000 == 0)
            result = spaceType;
        else
            result = spaceType - 1;
        return result;
    }

    /**
     * Returns the low part, kept in 0 to 9999999 even when mType is negative. For -5, spaceType is
     * 0, so the result is -5 + 1 * 10000000 = 9999995. getSpaceType's -1 times 10000000 plus
     * 9999995 rebuilds -5.
     */
    public int getMessageType() {
        int mType = getMType();
        int spaceType = mType / 10000000;
        if (mType >= 0 || mType % 10000000 == 0)
            return mType % 10000000;
        else
            return mType + (-spaceType + 1) * 10000000;
    }

    /**
     * For example, (3, 12) gives 30000012. Only a messageType from 0 to 9999999 comes back
     * unchanged from getMessageType, and a spaceType beyond ±214 overflows int.
     */
    public void setMtype(int sapceType, int messageType) {
        mType = sapceType * 10000000 + messageType;
    }

    /**
     * anony values 0 and 3 both count as anonymous.
     */
    public boolean isAnonymous() {
        return ConvertUtil.returnInt(anony) == 0 || ConvertUtil.returnInt(anony) == 3;
    }

    /**
     * template and spaceOwnerId must be non-null here, because comparing them with int literals
     * unboxes them; the same holds for the next two checks.
     */
    public boolean isYouGDTAdvertise() {
        return template == 4 && spaceOwnerId == 3 && TextUtils.equals(msgId, String.valueOf(505));
    }

    public boolean isALBABAAdvertise() {
        return template == 4 && spaceOwnerId == 3 && TextUtils.equals(msgId, String.valueOf(515));
    }

    public boolean isThirdAdvert() {
        return template == 4 && spaceOwnerId == 3;
    }

    /**
     * True for type 8, 9 or 10; type must be non-null because the comparison unboxes it.
     */
    public boolean isRecommendList() {
        return type == 8
                || type == 9
                || type == 10;
    }

    public boolean isStrategy() {
        return template == 7;
    }

    public boolean isMaster() {
        return ConvertUtil.returnInt(master) == 1;
    }

    public boolean isTop() {
        return ConvertUtil.returnInt(top) == 1;
    }

    public boolean isHot() {
        return ConvertUtil.returnInt(hot) == 1;
    }

    /**
     * template must be non-null because the comparison unboxes it.
     */
    public boolean isAdvert() {
        return template == 4;
    }

    public boolean isLocal() {
        return local == 1;
    }

    @Override
    public boolean equals(Object object) {
        // Equality rests on msgId alone and is false when either msgId is null. Any non-null
        // argument is cast to CacheSpeakMessage, so an argument of another type raises
        // ClassCastException.
        return object != null && ((CacheSpeakMessage) object).msgId != null && msgId != null && TextUtils.equals(((CacheSpeakMessage) object).msgId, msgId);
    }
}
