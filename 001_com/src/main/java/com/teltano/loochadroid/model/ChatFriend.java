/*
 * Represents a chat partner by id, display name, optional alias and avatar, along with an
 * enterprise id that defaults to "1", a conversation category and two flags. Equality and hashing
 * use only friendId and enterpriseId, so instances that differ in any other field still count as
 * the same set element or map key.
 */
package com.teltano.loochadroid.model;

import java.io.Serializable;

public class ChatFriend implements Serializable{

	private String friendId;
	private String friendName;
	private String friendAlias;
	private String friendAvatar;
	/**
	 * Set to "1" here and again in both constructors; equals calls enterpriseId.equals, so this
	 * field must stay non-null.
	 */
	private String enterpriseId="1";
	private int conversationCategory = Conversation.CATEGORY_NORMAL;
	private int pmFlag = 0;
	private boolean official;


	public ChatFriend() {
		super();
		enterpriseId="1";
	}

	public ChatFriend(String friendId, String friendName, String friendAvatar) {
		super();
		this.friendId = friendId;
		this.friendName = friendName;
		this.friendAvatar = friendAvatar;
		enterpriseId="1";
	}



	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getFriendAvatar() {
		return friendAvatar;
	}

	public void setFriendAvatar(String friendAvatar) {
		this.friendAvatar = friendAvatar;
	}

	public String getEntepriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	/**
	 * Identity is friendId plus enterpriseId only. Name, alias, avatar, category and flags are
	 * ignored. A null friendId matches only a null friendId.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ChatFriend && (friendId == null ? ((ChatFriend) o).getFriendId() == null : friendId.equals(((ChatFriend) o).getFriendId()))
				&& enterpriseId.equals(((ChatFriend) o).getEntepriseId());
	}

	@Override
	public int hashCode() {
		// Combines the same two fields as equals, so equal objects get equal hashes. For example,
		// friendId "a" (hash 97) with enterpriseId "1" (hash 49) gives 31*97+49 = 3056.
		return 31 * (friendId != null ? friendId.hashCode() : 0) + (enterpriseId != null ? enterpriseId.hashCode() : 0);
	}

	@Override
	public String toString() {
		// Returns only the display name and never null, falling back to an empty string when
		// friendName is unset; friendAlias is not consulted.
		if(friendName != null){
			return friendName;
		}else{
			return "";
		}
	}

	public String getFriendAlias() {
		return friendAlias;
	}

	public void setFriendAlias(String friendAlias) {
		this.friendAlias = friendAlias;
	}

	public boolean isOfficial() {
		return official;
	}

	public void setOfficial(boolean official) {
		this.official = official;
	}

	public int getConversationCategory() {
		return conversationCategory;
	}

	public void setConversationCategory(int conversationCategory) {
		this.conversationCategory = conversationCategory;
	}

	public int getPmFlag() {
		return pmFlag;
	}

	public void setPmFlag(int pmFlag) {
		this.pmFlag = pmFlag;
	}
}
