/*
 * Describes one entry in a conversation list: the other party, display name, avatar, time,
 * direction, preview text, message type, status and enterprise, plus invite, category and
 * private-message flags. Type, category and invite codes are plain int constants, and the fields
 * that use them accept any int without checking.
 */
package com.teltano.loochadroid.model;

import java.io.Serializable;

public class Conversation implements Serializable{

	/**
	 * A fixed UID keeps previously serialized instances readable after compatible field changes;
	 * changing it makes Java deserialization reject older data.
	 */
	private static final long serialVersionUID = 5586665379672356211L;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_CARD = 2;
	public static final int TYPE_CARD_UPDATE = 3;
	public static final int TYPE_FILE = 4;
	public static final int TYPE_FILE_PHOTO = 5;	
	public static final int TYPE_FILE_VIDEO = 6;
	public static final int TYPE_FILE_MUSIC = 7;
	public static final int TYPE_FILE_VOICE = 8;
	public static final int TYPE_MESSAGE_SHARE=9;
	
	/**
	 * Unlike the TYPE_ and INVITE_TYPE_ codes these are not final, so they are not compile-time
	 * constants, and a reassignment anywhere would change them for every reader.
	 */
	public static int CATEGORY_NORMAL = 0;
	public static int CATEGORY_TEMPORARY = 1;
	public static int CATEGORY_NOTICE = 2;
	public static int CATEGORY_GROUP_NOTICE = 3;
	public static int CATEGORY_FRIEND_RECOMMEND = 4;
	public static int CATEGORY_NEW_TOPIC = 5;
	
	public static final int INVITE_TYPE_NOT = 0; // 不是邀请
	public static final int INVITE_TYPE_REQUEST = 1; // 申请
	public static final int INVITE_TYPE_RESPONSE = 2; // 处理申请

	private String otherId;
	private String displayName;
	private String avatar;
	private String displayTime;
	/**
	 * Defaults to INVITE_TYPE_NOT; the field name differs from its accessors getFriendInviteType
	 * and setFriendInviteType.
	 */
	private int friendInviteTyp = INVITE_TYPE_NOT;
	private String direction;
	/**=[消息状态]文字*/
	private String displayText;
	//记录当前所发消息类型，文字，名片或者红包
	private String messageType;
	private String enterpriseId;
	private int conversationCategory;
	private int status;
	//私信标志，如果为1表明收到过其他用户的私信，可以回复，如果为0，表示自己发送的，只能发尝试私信给他
	private int pmFlag;

	public Conversation(){		
	}
	/**
	 * Leaves friendInviteTyp at INVITE_TYPE_NOT, and leaves conversationCategory and pmFlag at 0,
	 * which equals CATEGORY_NORMAL while that field keeps its initial value; set them afterwards
	 * when needed.
	 */
	public Conversation(String otherId, String displayName, String avatar, String displayTime, String direction,String displayText,String messageType, int status, String enterpriseId){
		this.otherId = otherId;
		this.displayName = displayName;
		this.avatar = avatar;
		this.displayTime = displayTime;
		this.direction = direction;
		this.displayText = displayText;
		this.messageType=messageType;
		this.status = status;
		this.enterpriseId = enterpriseId;
	}
	public String getOtherId() {
		return otherId;
	}
	public void setOtherId(String otherId) {
		this.otherId = otherId;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getDisplayTime() {
		return displayTime;
	}
	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String getDisplayText() {
		return displayText;
	}
	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public String getEnterpriseId() {
		return enterpriseId;
	}
	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
	/**
	 * status has no setter, so only the nine-argument constructor sets it; an instance built with
	 * the no-argument constructor reports 0.
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * 0,不是邀请
	 * 1,申请
	 * 2,处理申请
	 */
	public int getFriendInviteType() {		
		return friendInviteTyp;
	}
	public void setFriendInviteType(int friendInviteTyp) {
		this.friendInviteTyp = friendInviteTyp;
	}
	public int getConversationCategory() {
		return conversationCategory;
	}
	public int getPmFlag() {
		return pmFlag;
	}
	public void setConversationCategory(int conversationCategory){
		this.conversationCategory = conversationCategory;
	}
	public void setPmFlag(int pmFlag){
		this.pmFlag = pmFlag;
	}
}
