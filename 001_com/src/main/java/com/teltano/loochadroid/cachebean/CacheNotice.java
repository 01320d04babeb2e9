/*
 * Holds a notice in local cache form: it extends the server Notice with display fields, can be
 * filled from a database cursor, and turns itself into a conversation entry. fromCursor fills only
 * the id, type, user, title, message and time; the other fields keep their current values.
 * createConversation maps the notice into a CacheConversation under a single fixed notice id and
 * category.
 */
package com.teltano.loochadroid.cachebean;

import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

public class CacheNotice extends Notice implements IConversation {

    public static final long serialVersionUID = -7370367938780842437L;

    public String messageId;
    public String title;
    public String message;
    public List<String> relatedIdList;

    public int category;
    public int messageObjType;

    public String groupId;// 社群id
    public String groupName;// 社群名称
    public String groupOldName;// 社群原名
    public String groupLogo;// 社群logo
    public String owner_pic;// 头像
    public String other_pic;// 头像

    public String lastesNoticeTime;
    public boolean justUpdateRead = false;
	public boolean deleteAllOpt;
    public long praiseCount = 0;
    public long commentCount = 0;
    public long shareCount = 0;
    public boolean disabled = false;
	public String totalTaskCount;

	/**
	 * Beyond what the Notice constructor takes, only messageId, title, message and relatedIdList
	 * are copied; the list reference is shared rather than duplicated, and the group, count and
	 * flag fields start at their defaults.
	 */
	public CacheNotice(CacheNotice cacheNotice) {
		super(cacheNotice);
		this.messageId = cacheNotice.messageId;
		this.title = cacheNotice.title;
		this.message = cacheNotice.message;
		this.relatedIdList = cacheNotice.relatedIdList;
	}

	public CacheNotice(Notice notice) {
		super(notice);
	}

    public CacheNotice() {

    }

    /**
     * 本地缓存数据库部分
     */
    public void fromCursor(Cursor cursor) {
        // A null cursor is ignored; each column is read only when present, and a missing one
        // leaves the current value in place.
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("_id");
            if (columnIndex != -1) {
                setId(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_type");
            if (columnIndex != -1) {
                setType(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_user_name");
            if (columnIndex != -1) {
                setUser_name(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_user_id");
            if (columnIndex != -1) {
                setUser_id(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex("_title");
            if (columnIndex != -1) {
                title = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_message");
            if (columnIndex != -1) {
                message = cursor.getString(columnIndex);
            }

            columnIndex = cursor.getColumnIndex("_time");
            if (columnIndex != -1) {
                setTime(cursor.getString(columnIndex));
            }
        }
    }

	@Override
	public CacheConversation createConversation() throws IllegalArgumentException {
		CacheConversation coversation = new CacheConversation();
		// 2: notice conversation type
		coversation.id = String.valueOf(2);
		coversation.category = 2;
		coversation.disabled = disabled;
		coversation.originalId = getId();
		// A user id of "0" shows the localized anonymous-user string instead of a name built from
		// the user fields.
		if(TextUtils.equals("0",getUser_id())){
			coversation.setName(LoochaApplication.getInstance().getString(R.string.anonymous_user));
		}else{
			coversation.setName(new CacheUser(getUser_id(),getUser_name(),getAvatar()).getDisplayName());
		}
		// Uses the title, falling back to the message body when the title is null or empty.
		coversation.setMessage(TextUtils.isEmpty(title) ? message: title);
		// The notice keeps its time as a string; it is converted here to the long the conversation
		// stores.
		coversation.setTime(ConvertUtil.stringToLong(getTime()));
		return coversation;
	}
}
