package com.teltano.loochadroid.model;

/**
 * A space message as a list shows it from the local store: its ids and types, its text, its state
 * and its praise and comment counts.
 */
public class CacheSpaceMessage {
	private String ownerId;
	private String messageId;
	private String spaceType;
	private String messageType;
	private String displayText;
	private String enterpriseId;
	private int status;
	private int preferCount;
	private boolean preferd;
	private int commentCount;

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSpaceType() {
		return spaceType;
	}

	public void setSpaceType(String spaceType) {
		this.spaceType = spaceType;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPreferCount(int preferCount) {
		this.preferCount = preferCount;
	}

	public void setPreferd(boolean preferd) {
		this.preferd = preferd;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
