/*
 * Caches a space message by extending the send-message cache with several extra parts: three side
 * records stored as JSON (extra publisher info, share info and PK info), sub-classify fields, a
 * reward count and a click count. Server data arrives through parserElement and the parserContent
 * and parserMsgInfo overrides. fillContentValues writes it to a database row and fromCursor reads
 * it back, so the column names in those two methods must match. Every constructor creates the
 * three side records, and several sources fill them in turn, so a later step overwrites an earlier
 * one. The remaining methods answer read-only questions about the message from its content parts
 * or type codes.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.model.server.CompeteInfo;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.RewardCount;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.CursorUtils;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheSpaceMessage extends CacheSendSMsg<SpaceMessage, SpaceContent> {

	@Override
	public SpaceContent newMessageContent() {
		// Supplies the SpaceContent that the generic base class uses, so getMessage_content()
		// yields this subclass's content type.
		return new SpaceContent();
	}

	public CacheSpaceMessage() {
		init();
	}

	public CacheSpaceMessage(boolean isFromTwiter) {
		super(isFromTwiter);
		init();
	}

	/**
	 * Both constructors call this, so extraInfo, shareInfo and pkInfo are non-null after
	 * construction; the parse methods below dereference them without null checks.
	 */
	private void init() {
		extraInfo = new ExtraInfo();
		shareInfo = new ShareInfo();
		pkInfo = new PkInfo();
	}

	@Override
	public boolean isSpecialSubject() {
		return false;
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, SpaceMessage baseElement) {
		// The base columns are filled first, and this method only adds this class's own columns to
		// the map the base returns.
		values = super.fillContentValues(values, baseElement);
		// Each side record is stored as a UTF-8 JSON blob under a column name that fromCursor
		// decodes with the same charset, so a renamed column must change in both places, including
		// the spelling of _rewared_count.
		if (extraInfo != null) {
			MessageContent.putContentValuesNotNull(values, "_extra_info_buf", JsonUtil.getJsonByte(extraInfo, "UTF-8"));
		}
		if (shareInfo != null) {
			MessageContent.putContentValuesNotNull(values, "_share_message_buf", JsonUtil.getJsonByte(shareInfo, "UTF-8"));
		}
		if (pkInfo != null) {
			MessageContent.putContentValuesNotNull(values, "_pk_info_buf", JsonUtil.getJsonByte(pkInfo, "UTF-8"));
		}

		if (rewardCount != null) {
			MessageContent.putContentValuesNotNull(values, "_rewared_count", JsonUtil.getJsonByte(rewardCount, "UTF-8"));
		}
		MessageContent.putContentValuesNotNull(values, "_classify_id", classifyId);
		MessageContent.putContentValuesNotNull(values, "_type", type);
		MessageContent.putContentValuesNotNull(values, "_name", classsifyName);
		MessageContent.putContentValuesNotNull(values, "_template", template);
		MessageContent.putContentValuesNotNull(values, "_subscribe", subcribe);
		MessageContent.putContentValuesNotNull(values, "_click_count", clickCount);
		return values;
	}

	@Override
	public boolean parserElement(SpaceMessage element) {
		// The extra fields are taken only when the base parse accepted the element, and its result
		// is returned unchanged.
		boolean result = super.parserElement(element);
		if (result) {
			// A vote entry keyed by the publisher's id becomes championVoted and any other key
			// becomes challengeVoted; with several other keys, the one iterated last wins.
			if (element instanceof CompeteInfo) {
				CompeteInfo competeInfo = ((CompeteInfo) element);
				if (competeInfo.userVoteInfo != null && !competeInfo.userVoteInfo.isEmpty()) {
					Set<String> keys = competeInfo.userVoteInfo.keySet();
					for (String key : keys) {
						if (key.equals(getPublisher().publisher_id)) {
							pkInfo.championVoted = competeInfo.userVoteInfo.get(key);
						} else {
							pkInfo.challengeVoted = competeInfo.userVoteInfo.get(key);
						}
					}
				}
				// The user who is not the publisher becomes the challenger and overwrites all of
				// those pkInfo fields, while the publisher's own entry only copies its non-null
				// profile fields into extraInfo; userInfo.id must be non-null for the equals call.
				if (competeInfo.otherUsers != null && !competeInfo.otherUsers.isEmpty()) {
					for (UserInfo userInfo : competeInfo.otherUsers) {
						if (userInfo != null) {
							if (!userInfo.id.equals(getPublisher().publisher_id)) {
								pkInfo.challengeId = userInfo.id;
								pkInfo.challengeName = userInfo.name;
								pkInfo.challengeAvatar = userInfo.avatar;

								pkInfo.sex = userInfo.sex;
								pkInfo.constellation = userInfo.constellation;
								pkInfo.birthday = userInfo.birthday;
							} else {
								if (userInfo.sex != null) {
									extraInfo.sex = userInfo.sex;
								}
								if (userInfo.constellation != null) {
									extraInfo.constellation = userInfo.constellation;
								}
								if (userInfo.birthday != null) {
									extraInfo.birthday = userInfo.birthday;
								}
							}
						}
					}
				}
			}
			// Optional fields are copied only when present, so a partial element does not clear
			// values set earlier.
			if (element.original != null) {
				this.original = element.original;
			}
			if (element.smallClassify != null) {
				// For example, an id string of "0" converts to 0L, which the next check stores as
				// null.
				classifyId = ConvertUtil.stringToLong(element.smallClassify.getId());
				// an id of 0 means no classify
				if(classifyId == 0L){
					classifyId = null;
				}
				classsifyName = element.smallClassify.name;
				type = element.smallClassify.type;
				template = element.smallClassify.template;
				subcribe = element.smallClassify.subscribe;
			}
			if (element.reward != null) {
				rewardCount = element.reward;
			}
			if (element.clickCount != null) {
				clickCount = element.clickCount;
			}
		}
		return result;
	}

	@Override
	protected void parserContent(Content contentElement) {
		if (contentElement != null) {
			// For PK or double messages, the content is prepared with the publisher id before the
			// base parse runs.
			if (isPkMessage() || isDoubleMessage()) {
				getMessage_content().initPkContent(contentElement.publisher);
			}
			super.parserContent(contentElement);
			// Only a positive flag is copied, so 0 or a negative value keeps the previous flag.
			if(contentElement.flag > 0){
				extraInfo.flag = contentElement.flag;
			}
			SchoolData school = contentElement.school;
			if (school != null) {
				if (school.school_name != null) {
					extraInfo.schoolName = school.school_name;
				}
				if (school.depart_name != null) {
					extraInfo.departName = school.depart_name;
				}
			}
			// This runs after the school record, so it wins when both are set: school_name "A" and
			// schoolName "B" leave "B".
			if (contentElement.schoolName != null) {
				extraInfo.schoolName = contentElement.schoolName;
			} 
			if (contentElement.home != null) {
				extraInfo.isHome = contentElement.home;
			} 
		}
	}

	@Override
	protected void parserMsgInfo(Map<Integer, String> msgInfoMap) {
		// A null or empty map leaves all three side records untouched.
		if (msgInfoMap != null && !msgInfoMap.isEmpty()) {
			// Each call passes the field's current value as the third argument; keys 53, 51, 50
			// and 54 write fields that parserContent and parserElement also set, so whichever of
			// them runs last decides the stored value.
			extraInfo.userLevel = getValueFromMap(msgInfoMap, 9, extraInfo.userLevel);
			extraInfo.honoraryTitle = getValueFromMap(msgInfoMap, 10, extraInfo.honoraryTitle);
			extraInfo.rankScore = getValueFromMap(msgInfoMap, 12, extraInfo.rankScore);
			extraInfo.schoolName = getValueFromMap(msgInfoMap, 53, extraInfo.schoolName);
			extraInfo.sex = getValueFromMap(msgInfoMap, 51, extraInfo.sex);
			extraInfo.birthday = getValueFromMap(msgInfoMap, 50, extraInfo.birthday);
			extraInfo.constellation = getValueFromMap(msgInfoMap, 54, extraInfo.constellation);
			// isPair is read only while it is not already true, so a later map cannot reset a true
			// value.
			if (!extraInfo.isPair()) {
				extraInfo.isPair = getValueFromMap(msgInfoMap, 19, extraInfo.isPair);
			}
			extraInfo.canRush = getValueFromMap(msgInfoMap, 21, extraInfo.canRush);
			// shareInfo and pkInfo read their own keys from the same map.
			shareInfo.parserShareInfo(msgInfoMap);
			pkInfo.parserPkInfo(msgInfoMap);
		}
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			super.fromCursor(cursor);
			// A missing blob keeps the record created by init, and a blob that fails to parse is
			// logged and also leaves the previous record in place.
			byte[] extraInfoBuf = CursorUtils.getBlob(cursor, "_extra_info_buf", (byte[]) null);
			if (extraInfoBuf != null) {
				try {
					extraInfo = JsonUtil.getByteObject(extraInfoBuf, ExtraInfo.class, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			byte[] shareInfoBuf = CursorUtils.getBlob(cursor, "_share_message_buf", (byte[]) null);
			if (shareInfoBuf != null) {
				try {
					shareInfo = JsonUtil.getByteObject(shareInfoBuf, ShareInfo.class, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			byte[] pkInfoBuf = CursorUtils.getBlob(cursor, "_pk_info_buf", (byte[]) null);
			if (pkInfoBuf != null) {
				try {
					pkInfo = JsonUtil.getByteObject(pkInfoBuf, PkInfo.class, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// getColumnIndex gives -1 for a column missing from the projection, so each field is
			// set only when its column is present.
			int pos = cursor.getColumnIndex("_classify_id");
			if (pos != -1) {
				this.classifyId = cursor.getLong(pos);
			}
			pos = cursor.getColumnIndex("_type");
			if (pos != -1) {
				this.type = cursor.getInt(pos);
			}
			pos = cursor.getColumnIndex("_name");
			if (pos != -1) {
				this.classsifyName = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex("_template");
			if (pos != -1) {
				this.template = cursor.getInt(pos);
			}
			pos = cursor.getColumnIndex("_subscribe");
			if (pos != -1) {
				this.subcribe = cursor.getInt(pos);
			}
			byte[] rewardCountBuf = CursorUtils.getBlob(cursor, "_rewared_count", (byte[]) null);
			if (rewardCountBuf != null) {
				try {
					rewardCount = JsonUtil.getByteObject(rewardCountBuf, RewardCount.class, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			pos = cursor.getColumnIndex("_click_count");
			if (pos != -1) {
				this.clickCount = cursor.getString(pos);
			}
		}
	}

	public String getPairNumber() {
		// Returns the item of the content part with type code 40, or null when there is none.
		MContent pairNumberMContent = getMessage_content().getMContentByType(40);
		if (pairNumberMContent != null) {
			return pairNumberMContent.getItem();
		}
		return null;
	}

	public String getTitle() {
		// Unlike getPairNumber, this reads the message text rather than the item of the type-12
		// content part.
		MContent titleMContent = getMessage_content().getMContentByType(12);
		if (titleMContent != null) {
			return titleMContent.getMessage();
		}
		return null;
	}

	public List<SyncFile> getPublisherSyncFiles(int type) {
		// The challenger variant below depends on pkInfo.challengeId, which parserElement or
		// parserPkInfo must set first; while it is empty, the result is an empty list.
		return getSyncFilesByOwner(type, getPublisher().publisher_id);
	}

	public List<SyncFile> getChallengerSyncFiles(int type) {
		return getSyncFilesByOwner(type, pkInfo.challengeId);
	}

	public List<SyncFile> getSyncFilesByOwner(int type, String owner_id) {
		// Returns a new list, empty rather than null when the owner id is null or empty.
		List<SyncFile> result = new ArrayList<SyncFile>();
		if (TextUtils.isEmpty(owner_id)) {
			return result;
		}
		// Only type-7 content parts are scanned; each file type string is converted to int before
		// the comparison, so a file type of "2" matches a requested type of 2.
		List<MContent> vMContent = getMessage_content().mMContents.getMContentsByType(7);
		if (!vMContent.isEmpty()) {
			for (MContent mContent : vMContent) {
				SyncFile file = (SyncFile) mContent.getBase();
				if (file != null && ConvertUtil.stringToInt(file.type) == type && owner_id.equals(file.user_id)) {
					result.add(file);
				}
			}
		}
		return result;
	}

	public boolean isShareMessage() {
		// Checks only the extra content type, while isTypeShare scans every content part for code
		// 14 or 19.
		if (getMessage_content().getExtra_mcontent_type() == 14) {
			return true;
		}
		return false;
	}

	public boolean isTypeShare() {
		List<Object> contents = getMessage_content().getContentList();
		if (contents != null) {
			for (Object object : contents) {
				if (object instanceof MContent) {
					// Returns on the first MContent whose converted type is 14 or 19; entries that
					// are not MContent are skipped.
					if (ConvertUtil.stringToInt(((MContent) object).getType()) == 14 || ConvertUtil.stringToInt(((MContent) object).getType()) == 19) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isWebMessage(){
		return !TextUtils.isEmpty(getMessage_content().web_link);
	}
	
	public boolean isAcceptChallenge(){
		// True for a PK message whose owner is not the logged-in user; the cookie's user id must
		// be non-null because equals is called on it.
		return isPkMessage() && !LoochaCookie.getLoochaUserId().equals(this.getOwner_id());
	}
	
	public boolean isBonus() {
		if (getMessage_content().getExtra_mcontent_type() == 63) {
			return true;
		}
		return false;
	}
	
	public boolean isMicroVideo(){
		return getMessage_content().getExtra_mcontent_type() == 61;
	}
	
	public boolean isPureTextMessage(){
		return getMessage_content().getExtra_mcontent_type() == 28;
	}
	
	public boolean isLiveShare(){
		// Requires both message type 6401 and space type 0.
		return getMessage_type() == 6401 && getSpace_type() == 0;
	}
	
	public String getLiveRoomId(){
	    String result = null;
	    // Unlike the other getters, this one tolerates a null message content and returns null.
	    if(getMessage_content() != null){
            MContent liveMContent = getMessage_content().getMContentByType(73);
            if (liveMContent != null) {
                result = liveMContent.getItem();
            }
        }
	    return result;
	}
	
	public int getClick_count() {
		// clickCount holds the string from the server or the cursor and is converted on every
		// call.
		return ConvertUtil.stringToInt(clickCount);
	}

	public SpaceMessage translateSpaceMessage() {
		// Builds a new minimal SpaceMessage from the cached fields: time and create_time both take
		// the creation time and delete is always "false". The classify fields, reward count and
		// side records are not carried over.
		Content content = new Content();
		content.publisher = getPublisher().publisher_id;
		content.avatar = getPublisher().publisher_avatar;
		content.name = getPublisher().publisher_name;
		content.delete = String.valueOf(false);
		content.create_time = String.valueOf(getCreate_time());
		content.time = String.valueOf(getCreate_time());
		content.update = String.valueOf(getUpdate_time());
		content.content = getMessage_content().getContents();
		SpaceMessage spaceMessage = new SpaceMessage();
		spaceMessage.setId(getMessage_id());
		spaceMessage.owner = getOwner_id();
		spaceMessage.space_type = String.valueOf(getSpace_type());
		spaceMessage.message_type = String.valueOf(getMessage_type());
		spaceMessage.content = content;
		return spaceMessage;
	}

	/**
	 * These static checks test a code against fixed sets and read no instance state.
	 */
	public static boolean isActivityMessage(int messageType) {
		return messageType == 1707 || messageType == 1712 || messageType == 2000;
	}

	public static boolean isActivityTemplate(int template) {
		return template == 200 || template == 201 || template == 205 || template == 210 || template == 211 || template == 212 || template == 206;
	}

	public static boolean isInformationType(int type) {
		switch (type) {
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 435:
			case 436:
			case 441:
			case 442:
			case 444:
			case 453:
			case 455:
			case 465:
			case 466:
			case 467:
			case 468:
			case 469:
			case 470:
			case 471:
			case 472:
			case 483:
			case 600:
			case 610:
			case 620:
			case 630:
			case 640:
			case 650:
			case 660:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Share counters plus the original message's author, owner, origin and location, all kept as
	 * strings and filled from message-info keys 24 to 32, 36 and 37.
	 */
	public static class ShareInfo implements Serializable {
		private static final long serialVersionUID = -5523582062049538569L;

		public void parserShareInfo(Map<Integer, String> msgInfoMap) {
			commentCount = getValueFromMap(msgInfoMap, 24, commentCount);
			likeCount = getValueFromMap(msgInfoMap, 25, likeCount);
			shareCount = getValueFromMap(msgInfoMap, 26, shareCount);
			userName = getValueFromMap(msgInfoMap, 27, userName);
			userAvatar = getValueFromMap(msgInfoMap, 28, userAvatar);
			userId = getValueFromMap(msgInfoMap, 29, userId);
			ownerId = getValueFromMap(msgInfoMap, 30, ownerId);
			originId = getValueFromMap(msgInfoMap, 31, originId);
			time = getValueFromMap(msgInfoMap, 32, time);
			spaceType = getValueFromMap(msgInfoMap, 36, spaceType);
			messageType = getValueFromMap(msgInfoMap, 37,messageType);
			// a user id of "0" marks an anonymous sharer
			if (TextUtils.equals("0", userId)) {
				// This runs after keys 27 and 28 are read, so it replaces any name and avatar from
				// the map with the app's localized anonymous name and an empty avatar.
				userName = LoochaApplication.getInstance().getString(R.string.anonymous_user);
				userAvatar = "";
			}
		}

		public boolean isValidShare() {
			// A share counts as valid only when it names an origin id.
			return !TextUtils.isEmpty(originId);
		}

		public boolean isTucaoMessage() {
			// The checks compare strings, so spaceType must be exactly "0" and messageType exactly
			// "17" or "18"; a value such as "017" does not match.
			return TextUtils.equals(spaceType, String.valueOf(0)) && (TextUtils.equals(messageType, String.valueOf(17)) || TextUtils.equals(messageType, String.valueOf(18)));
		}
		
		public boolean isTopicMessage(){
			return TextUtils.equals(spaceType, String.valueOf(0)) && TextUtils.equals(messageType, String.valueOf(15));
		}

		public String commentCount;
		public String likeCount;
		public String shareCount;
		public String userName;
		public String userAvatar;
		public String userId;
		public String ownerId;
		public String originId;
		public String time;
		public String spaceType;
		public String messageType;
	}

	/**
	 * Publisher details gathered from content, compete users and message-info keys; isPair,
	 * canRush and isHome are stored as strings and read through boolean getters.
	 */
	public static class ExtraInfo implements Serializable {
		private static final long serialVersionUID = -6541670325607560294L;
		public boolean isPair() {
			return ConvertUtil.stringToBoolean(isPair);
		}

		public boolean canRush() {
			// Passes true as the default, so an unset canRush counts as allowed until canotRush
			// stores "false".
			return ConvertUtil.stringToBoolean(canRush, true);
		}

		public void canotRush() {
			canRush = String.valueOf(false);
		}
		
		public boolean isHome() {
			return ConvertUtil.stringToBoolean(isHome);
		}

		public int flag;
		public String userLevel;
		public String honoraryTitle;
		public String sex;
		public String birthday;
		public String constellation;
		
		public String departName;
		public String schoolName;
		public String rankScore;
		String isPair;
		String canRush;
		String isHome;
	}

	/**
	 * Challenge state: the challenger's identity and profile, vote results, and status, scores and
	 * timing from message-info keys 1 to 8, 11 and 33 to 35. Both parserElement and parserPkInfo
	 * write challengeId, challengeName and challengeAvatar, so whichever runs later wins.
	 */
	public static class PkInfo implements Serializable {
		private static final long serialVersionUID = -1716843879150905281L;

		public void parserPkInfo(Map<Integer, String> msgInfoMap) {
			challengeName = getValueFromMap(msgInfoMap, 33, challengeName);
			challengeAvatar = getValueFromMap(msgInfoMap, 34, challengeAvatar);
			challengeId = getValueFromMap(msgInfoMap, 35, challengeId);
			pkStatus = getValueFromMap(msgInfoMap, 1, pkStatus);
			totalScore = getValueFromMap(msgInfoMap, 2, totalScore);
			voteId = getValueFromMap(msgInfoMap, 3, voteId);
			betId = getValueFromMap(msgInfoMap, 4, betId);
			betScore = getValueFromMap(msgInfoMap, 5, betScore);
			create = getValueFromMap(msgInfoMap, 6, create);
			compete = getValueFromMap(msgInfoMap, 7, compete);
			remain = getValueFromMap(msgInfoMap, 8, remain);
			endTime = getValueFromMap(msgInfoMap, 11, endTime);
		}

		public String challengeVoted;
		public String championVoted;
		public String challengeId;  
		public String challengeName; 
		public String challengeAvatar;  

		public String pkStatus; 
		public String totalScore; 
		public String voteId; 
		public String betId; 
		public String betScore; 
		public String compete; 
		public String create; 
		public String remain; 
		public String endTime; 

		public String sex; 
		public String constellation; 
		public String birthday;
	}

	private static final long serialVersionUID = -5255180612038228386L;
	/**
	 * Created by init and replaced as a whole when fromCursor decodes a stored blob.
	 */
	public ExtraInfo extraInfo;
	public ShareInfo shareInfo;
	public String original;
	public PkInfo pkInfo;
	/**
	 * Null when the server sent no sub-classify or sent an id that converts to zero.
	 */
	public Long classifyId;
	public Integer type;
	public String classsifyName;
	public Integer template;
	public Integer subcribe;
	public RewardCount rewardCount;
	public String clickCount;
}
