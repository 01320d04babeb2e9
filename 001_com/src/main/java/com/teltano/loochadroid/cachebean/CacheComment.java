/*
 * Abstract base that maps a server Comment subtype to database columns and back, with subclasses
 * choosing the content class through newMessage_content. The constructors build the content, with
 * reply filtering on, and the publisher; the space constructor also records SpaceInfo for the
 * space message being commented on, which can seed replied_msg_id. fillContentValues parses first
 * and then writes its own, content and publisher columns, while fromCursor reads them back. Status
 * and fail-job id serve the FailJob contract, and getCommentText derives display text once and
 * caches it.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.ConvertUtil;

public abstract class CacheComment<E extends Comment, S extends MessageContent> implements CacheElement<E>, FailJob {
    /**
     * Describes the space message a comment belongs to; ids and types are kept as strings, and
     * only setUploadInfo builds it.
     */
    public static class SpaceInfo {
        public String ownerId;
        public String messageType;
        public String spaceType;
        public String messageId;
        public long classifyId;
    }

    private static final long serialVersionUID = -7307739538500278180L;

    public String comment_id;

    public String replied_msg_id;
    public Integer disabled;
    public String create_time;
    private Integer floor;
    private String mine;
    public CachePublisher publisher;
    public S message_content;
    public String praiseCount;
    public String praised;

    public String repCommentId;
    
    @Deprecated
    public String reportMsg;
    @Deprecated
    public int reportType;
    @Deprecated
    public String publisherId;

    private String comment_text;

    public SpaceInfo spaceInfo;

    private Integer status;

    private Long fail_job_id;

    public CacheComment() {
        super();
        message_content = newMessage_content();
        // Enabled before any parsing, so every later parse of content runs with the reply filter
        // on.
        message_content.setReplyFilterOn(true);
        publisher = new CachePublisher();
    }

    public CacheComment(CacheSpaceBase space) {
        this();
        setUploadInfo(space);
    }

    protected abstract S newMessage_content();

    /**
     * A null space gives an empty SpaceInfo and leaves replied_msg_id untouched. A
     * CacheSpaceMessage passes its classifyId, with null read as 0; other spaces pass 0.
     */
    public void setUploadInfo(CacheSpaceBase space) {
        if (space == null) {
            this.spaceInfo = new SpaceInfo();
        } else if (space instanceof CacheSpaceMessage) {
            setUploadInfo(space.getMessage_id(), space.getSpace_type(), space.getMessage_type(), space.getOwner_id(),
                    ((CacheSpaceMessage) space).classifyId == null ? 0 : ((CacheSpaceMessage) space).classifyId);
        } else {
            setUploadInfo(space.getMessage_id(), space.getSpace_type(), space.getMessage_type(), space.getOwner_id(), 0);
        }
    }

    /**
     * replied_msg_id is filled only while it is still null and messageId is non-empty; an id
     * already set, for example by parsing, is kept.
     */
    public void setUploadInfo(String messageId, int spaceType, int messageType, String ownerId, long classifyId) {
        this.spaceInfo = new SpaceInfo();
        spaceInfo.messageId = messageId;
        spaceInfo.spaceType = String.valueOf(spaceType);
        spaceInfo.messageType = String.valueOf(messageType);
        spaceInfo.ownerId = ownerId;
        spaceInfo.classifyId = classifyId;
        if (this.replied_msg_id == null && !TextUtils.isEmpty(messageId)) {
            this.replied_msg_id = messageId;
        }
    }

    public int getStatus() {
        return ConvertUtil.returnInt(status);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public long getFail_job_id() {
        return ConvertUtil.returnLong(fail_job_id);
    }

    @Override
    public void setFail_job_id(long fail_job_id) {
        this.fail_job_id = fail_job_id;
    }

    public int getFloor() {
        return ConvertUtil.returnInt(floor);
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public boolean isMine() {
        return ConvertUtil.stringToBoolean(mine);
    }

    /**
     * Null for an unset or non-positive floor: 0 gives null, 3 gives "3".
     */
    public String getFloorString() {
        return (floor == null || floor <= 0) ? null : String.valueOf(floor);
    }

    /**
     * Equality rests on comment_id alone; with a null id the object equals nothing, not even
     * itself.
     */
    @Override
    public boolean equals(Object o) {
        if (comment_id == null)
            return false;
        if (o instanceof CacheComment && comment_id.equals(((CacheComment) o).comment_id))
            return true;
        return false;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues, E t) {
        if (contentValues == null) {
            contentValues = new ContentValues();
        }
        // Parsing first means fields present in t replace cached ones before they are written.
        parserElement(t);
        MessageContent.putContentValuesNotNull(contentValues, "_id", comment_id);
        MessageContent.putContentValuesNotNull(contentValues, "_replied_msg_id", replied_msg_id);
        MessageContent.putContentValuesNotNull(contentValues, "_create_time", create_time);
        MessageContent.putContentValuesNotNull(contentValues, "_floor", floor);
        MessageContent.putContentValuesNotNull(contentValues, "_mine", mine);
        MessageContent.putContentValuesNotNull(contentValues, "_disabled", this.disabled);
        message_content.fillContentValues(contentValues, null);
        publisher.fillContentValues(contentValues, null);
        MessageContent.putContentValuesNotNull(contentValues, "_status", this.status);
        MessageContent.putContentValuesNotNull(contentValues, "_fail_job_id", this.fail_job_id);
        // Written with plain put, so a null count or flag is stored as a null column.
        contentValues.put("_praisecount", this.praiseCount);
        contentValues.put("_praised", this.praised);
        return contentValues;
    }

    @Override
    public boolean parserElement(E t) {
        boolean result = true;
        // Most fields are copied only when non-null, so a partial server object keeps the cached
        // values; praiseCount and praised are always overwritten.
        if (t != null) {
            if (t.getId() != null)
                this.comment_id = t.getId();
            if (t.relatedSpaceMessageId != null)
                this.replied_msg_id = t.relatedSpaceMessageId;
            if (t.time != null)
                this.create_time = t.time;
            if (t.floor != null)
                this.setFloor(ConvertUtil.stringToInt(t.floor));
            if (t.mine != null)
                this.mine = t.mine;
            // Keyed on delete being present, but the value comes from getDisabled(): 1 when it
            // reads true, otherwise 0 (default false).
            if (t.delete != null) {
                disabled = ConvertUtil.stringToBoolean(t.getDisabled(), false) ? 1 : 0;
            }
            praiseCount = t.praiseCount;
            praised = t.praised;
            UserEntity userEntity = new UserEntity(t.publisher, t.name, t.avatar);

            publisher.parserElement(userEntity);
            // School name when the server sent a school; otherwise the share URL when the
            // publisher is the logged-in user, else an empty string.
            this.publisher.publisher_school = null != t.school ? t.school.school_name : (TextUtils.equals(t.publisher,
                    LoochaCookie.getLoochaUserId()) ? AppDelegate.getInstance().getShareUrl() : "");
            message_content.parserElement(t.comment);
            this.publisherId = t.publisher;
            this.setStatus(t.status);
            praiseCount = t.praiseCount;
            praised = t.praised;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("_id");
            if (columnIndex != -1) {
                comment_id = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_replied_msg_id");
            if (columnIndex != -1) {
                replied_msg_id = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_create_time");
            if (columnIndex != -1) {
                create_time = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_floor");
            if (columnIndex != -1) {
                this.setFloor(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_mine");
            if (columnIndex != -1) {
                mine = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_disabled");
            if (columnIndex != -1) {
                disabled = cursor.getInt(columnIndex);
            }
            message_content.fromCursor(cursor);
            publisher.fromCursor(cursor);
            // Must follow publisher.fromCursor, since it copies the id that call just read.
            publisherId = publisher.publisher_id;
            columnIndex = cursor.getColumnIndex("_status");
            if (columnIndex != -1) {
                this.setStatus(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_fail_job_id");
            if (columnIndex != -1) {
                fail_job_id = cursor.getLong(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_praisecount");
            if (columnIndex != -1) {
                praiseCount = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_praised");
            if (columnIndex != -1) {
                praised = cursor.getString(columnIndex);
            }
        }
    }

    /**
     * Computed on the first call and cached; later content changes are not reflected unless the
     * text was null. Only text starting with the localized reply prefix that has a type-20 content
     * holding a named UserEntity is changed, by replacing each occurrence of the raw name with the
     * CacheUser display name. Any exception, such as a base that is not a UserEntity, is swallowed
     * and leaves the text as it was.
     */
    public String getCommentText() {
        if (comment_text == null) {
            comment_text = message_content.text_message;
            Context context = LoochaApplication.getInstance();
            if (comment_text != null && comment_text.trim().startsWith(context.getString(R.string.reply))) {
                MContent mContent = message_content.getMContentByType(20);
                if (mContent != null) {
                    try {
                        UserEntity userEntity = (UserEntity) mContent.getBase();
                        if (userEntity != null && !TextUtils.isEmpty(userEntity.name)) {
                            CacheUser cacheUser = new CacheUser(userEntity);
                            String displayName = cacheUser.getDisplayName();
                            if (!userEntity.name.equals(displayName)) {
                                comment_text = comment_text.replace(userEntity.name, displayName);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        return comment_text;
    }
}
