/*
 * Holds a cached user's identity and display data and works out how that user relates to the
 * logged-in account. The user id drives the rest: setUserId sets relation and isOfficial from the
 * logged-in id and the friend list, and update replaces name and avatar with fixed strings for
 * special ids, so the id has to be set before update runs. getAlias reads the friend alias and
 * refreshes pmFlag as it goes, and getDisplayName, getChatFriend and getFriend build their output
 * on top of it.
 */
package com.teltano.loochadroid.cachebean;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.model.SerializePair;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.CommonTextUtils;

import org.codehaus.jackson.annotate.JsonIgnore;

import java.io.Serializable;

public class CacheUser implements Serializable {
	public static final long serialVersionUID = 5907748835978519478L;
	/**
	 * Relation codes stored in relation; an instance built without an id keeps the default 0,
	 * RELATION_NONE.
	 */
	public static final int RELATION_NONE = 0;
	public static final int RELATION_SELF = 1;
	public static final int RELATION_STRANGE = 2;
	public static final int RELATION_FRIEND = 3;
	public static final int RELATION_CLOSE = 4;
	public String name;
	public String avatar;
	public String userId;
	public String friendRecordId;
	public String mobile;
	public int sex;
	public int relation;
	public boolean userBlocked;
	public boolean showOnline;
	public int pmFlag;
	public boolean isOfficial;

	public CacheUser() {

	}

	public CacheUser(UserEntity userEntity) {
		this(userEntity.id, userEntity.name, userEntity.avatar);
	}

	public CacheUser(String userId, String name, String avatar) {
		setUserId(userId);
		update(name, avatar);
		userBlocked = false;
		showOnline = false;
	}

	public void update(String name, String avatar) {
		this.name = name;
		this.avatar = avatar;
		// Id "0" becomes the anonymous user with no avatar; the two admin checks only replace the
		// name and keep the avatar that was passed in.
		if (TextUtils.equals("0", userId)) {
			this.name = LoochaApplication.getInstance().getString(R.string.anonymous_user);
			this.avatar = null;
		} else if (LoochaCookie.isAdminCampus(userId)) {
			this.name = LoochaApplication.getInstance().getString(R.string.campus_admin);
		} else if (LoochaCookie.isCampusAdminId(userId)) {
			this.name = LoochaApplication.getInstance().getString(R.string.str_recommend_post);
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		// A null id leaves relation and isOfficial as they were.
		if (userId != null) {
			// The self check comes before the friend lookup, so the logged-in user is
			// RELATION_SELF even if a friend pair exists for that id.
			if (userId.equals(LoochaCookie.getLoochaUserId()))
				relation = RELATION_SELF;
			else if (ProcessorFactory.getProcessor(FriendProcessor.class).getFriendPair(userId) != null) {
				relation = RELATION_FRIEND;
			} else
				relation = RELATION_STRANGE;
			isOfficial = LoochaCookie.containsGroupMember("admin_set", userId, LoochaCookie.getLoochaUserId());
		}
	}

	public String getAlias() {
		SerializePair<String, Integer> pair = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendPair(userId);
		String result = null;
		if (pair != null) {
			// pmFlag is refreshed as a side effect of each call: the pair's second value for a
			// friend, 0 otherwise.
			pmFlag = pair.second;
			result = pair.first;
		} else {
			pmFlag = 0;
		}
		return result;
	}

	/**
	 * The other side's values are checked first and win: for example (2, 2, 2, 0) gives
	 * RELATION_FRIEND, (0, 0, 2, 2) gives RELATION_CLOSE, and any other mix gives
	 * RELATION_STRANGE.
	 */
	public void setRelation(int relation, int pmFlagSelf, int friendRelation, int pmFlagOther) {
		if (friendRelation == 2 && pmFlagOther == 0x2) {
			this.relation = RELATION_CLOSE;
		} else if (relation == 2 && pmFlagSelf == 0x2) {
			this.relation = RELATION_FRIEND;
		} else {
			this.relation = RELATION_STRANGE;
		}
	}

	public void setUserBlocked(boolean userBlocked) {
		// A block is dropped for friends and close contacts, so setUserBlocked(true) on a
		// RELATION_FRIEND user stores false; relation has to be set before this call to take
		// effect.
		this.userBlocked = userBlocked && (relation != RELATION_FRIEND && relation != RELATION_CLOSE);
	}

	public String getDisplayName() {
		// Default form: passes a width limit of 14 and asks for the string-resource suffix.
		return getDisplayName(true, 14);
	}

	public String getDisplayName(boolean include3dot, int limit) {
		String result;
		// The friend alias wins over name; an empty alias falls back to name, and a null name to
		// "", so the untruncated result is never null.
		String alias = getAlias();
		if (TextUtils.isEmpty(alias)) {
			alias = name;
		}
		if (alias == null)
			alias = "";
		if (include3dot) {
			String oneCharLength = LoochaApplication.getInstance().getString(R.string.one_char_with_three_dot);
			result = CommonTextUtils.truncateByWidth(alias, limit, oneCharLength, false);
		} else {
			result = alias;
		}
		return result;
	}

	// A view built from this user (whose friend builds a user again): JSON leaves it out
	@JsonIgnore
	public ChatFriend getChatFriend() {
		ChatFriend chatFriend = new ChatFriend(getUserId(), getDisplayName(), avatar);
		chatFriend.friendAlias = getAlias();
		chatFriend.official = isOfficial;
		return chatFriend;
	}

	public Friend getFriend() {
		Friend friend = new Friend();
		// friendRecordId becomes the Friend's own id, while the user id goes into its friend
		// field.
		friend.setId(friendRecordId);
		friend.friend = getUserId();
		friend.name = name;
		friend.alias = getAlias();
		return friend;
	}

	public static CacheUser getSelfUser() {
		User personalInfo = LoochaCookie.getLoginUser();
		CacheUser result = null;
		// With no logged-in user the result has id "0", which update turns into the anonymous user
		// with a null avatar.
		if (personalInfo == null) {
			result = new CacheUser("0", "", "");
		} else {
			result = new CacheUser(LoochaCookie.getLoochaUserId(), personalInfo.name, personalInfo.avatar);
		}
		return result;
	}
}
