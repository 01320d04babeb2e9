/*
 * Extends Notice with data cached for display: message id, title and text, praise, comment and
 * share counts, group details, two picture values, related ids and several flags. There are three
 * constructors. The empty one sets nothing, the Notice one fills only what Notice's own
 * constructor copies, and the CacheNotice one also copies a few fields declared here. Everything
 * else is plain getters and setters with no logic.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.model.server.Notice;

import java.util.List;

public class CacheNotice extends Notice {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as later
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = -7370367938780842437L;
	private String messageId;
	private String title;
	private String message;
	private int messageObjType;
	/**
	 * The counts are longs starting at 0. The copy constructors do not carry them over, so a copy
	 * always starts at 0.
	 */
	private long praiseCount = 0;
	private long commentCount = 0;
	private long shareCount = 0;
	private String groupId;
	private String groupName;
	private String groupOldName;
	private String groupLogo;
	private String owner_pic;
	private String other_pic;
	private List<String> relatedIdList;
	/**
	 * totalTaskCount is kept as a string, so callers must parse it before doing arithmetic.
	 */
	private String totalTaskCount;
	private boolean deleteAllOpt;
	/**
	 * The spelling lastesNoticeTime is used as written in both accessor names, and the value is
	 * kept as a string.
	 */
	private String lastesNoticeTime;
	private int category;
	/**
	 * Starts false; it changes only through setJustUpdateRead.
	 */
	private boolean justUpdateRead = false;

	public CacheNotice() {
	}

	public CacheNotice(Notice notice) {
		// Delegates entirely to Notice, so every field declared in this class keeps its default:
		// null strings and list, counts at 0, category 0 and both flags false.
		super(notice);
	}

	public CacheNotice(CacheNotice notice) {
		// Beyond the Notice part, only messageId, title, message and relatedIdList are copied.
		// Counts, group fields, pictures, category and flags stay at their defaults.
		super(notice);
		this.messageId = notice.messageId;
		this.title = notice.title;
		this.message = notice.message;
		// The list reference is shared, not duplicated, so adding or removing ids through either
		// notice changes both.
		this.relatedIdList = notice.relatedIdList;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMessageObjType() {
		return messageObjType;
	}

	public void setMessageObjType(int messageObjType) {
		this.messageObjType = messageObjType;
	}

	public long getPraiseCount() {
		return praiseCount;
	}

	public long getCommentCount() {
		return commentCount;
	}

	public long getShareCount() {
		return shareCount;
	}

	public void setPraiseCount(long praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	public void setShareCount(long shareCount) {
		this.shareCount = shareCount;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupOldName() {
		return groupOldName;
	}

	public void setGroupOldName(String groupOldName) {
		this.groupOldName = groupOldName;
	}

	public String getGroupLogo() {
		return groupLogo;
	}

	public void setGroupLogo(String groupLogo) {
		this.groupLogo = groupLogo;
	}

	public List<String> getRelatedIdList() {
		return relatedIdList;
	}

	public void setRelatedIdList(List<String> relatedIdList) {
		this.relatedIdList = relatedIdList;
	}

	public String getOwner_pic() {
		return owner_pic;
	}

	public void setOwner_pic(String owner_pic) {
		this.owner_pic = owner_pic;
	}

	public String getOther_pic() {
		return other_pic;
	}

	public void setOther_pic(String other_pic) {
		this.other_pic = other_pic;
	}

	public String getTotalTaskCount() {
		return totalTaskCount;
	}

	public void setTotalTaskCount(String totalTaskCount) {
		this.totalTaskCount = totalTaskCount;
	}

	public boolean isDeleteAllOpt() {
		return deleteAllOpt;
	}

	public void setDeleteAllOpt(boolean deleteAllOpt) {
		this.deleteAllOpt = deleteAllOpt;
	}

	public String getLastesNoticeTime() {
		return lastesNoticeTime;
	}

	public void setLastesNoticeTime(String lastesNoticeTime) {
		this.lastesNoticeTime = lastesNoticeTime;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public boolean isJustUpdateRead() {
		return justUpdateRead;
	}

	public void setJustUpdateRead(boolean justUpdateRead) {
		this.justUpdateRead = justUpdateRead;
	}

}
