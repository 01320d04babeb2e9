/*
 * Caches one friend relation for the local database, converting between a server Friend whose
 * fields are strings, a Cursor row and ContentValues. parserElement is the entry point for server
 * data, and fillContentValues calls it before writing, so the stored row is the merge of the prior
 * state and the non-null parts of the Friend. A pinyin sort key is rebuilt from the alias or the
 * name during parsing while the pinyin switch is on, which the constructor turns on. It also
 * builds a CacheUser and a CacheConversation from these fields, and equality and hashing use only
 * the friend id.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.pinyin.PinyinUtil;

/**
 * Implements IConversation through createConversation.
 */
public class CacheFriend implements CacheElement<Friend>, IConversation {

	private static final long serialVersionUID = 1360358031347059443L;
	/**
	 * 关系id
	 */
	private Integer record_id;
	/**
	 * 好友id
	 */
	private Integer friend_id;
	public String mobile;
	/**
	 * 用户名称
	 */
	public String name;
	public String alias;
	/**
	 * Sort and search key from parsePinyin: a space prefix when the converted text starts with
	 * a-z, "~" otherwise. Space sorts before "~" in ASCII.
	 */
	public String pinyin;
	public String avatar;
	/**
	 * Boxed fields stay null until set, which is why the getters go through ConvertUtil.returnInt.
	 */
	private Long creat_time;
	private Long update_time;
	/**
	 * 关系状态
	 */
	private Integer ustate;
	/**
	 * 好友关系状态
	 */
	private Integer fstate;
	/**
	 * Filled from Friend.usmsstate and fsmsstate, and stored in "_close_user_state" and
	 * "_close_friend_state".
	 */
	private Integer custate;
	private Integer cfstate;
	private Integer flag;
	private Integer level;
	private Integer pmflag;
	/**
	 * When off, parsePinyin leaves pinyin untouched and fillContentValues omits "_pinyin"; the
	 * constructor turns it on.
	 */
	private boolean isFriendPinyinOn = false;

	public CacheFriend(){
		setFriendPinyinOn(true);
	}

	/**
	 * "_id" receives record_id, which parserElement may have made negative; see below.
	 */
	@Override
	public ContentValues fillContentValues(ContentValues cvs, Friend friend) {
		if (cvs == null){
            cvs = new ContentValues();
        }
		parserElement(friend);
        MessageContent.putContentValuesNotNull(cvs, "_id", record_id);
        MessageContent.putContentValuesNotNull(cvs, "_friend_id", friend_id);
        MessageContent.putContentValuesNotNull(cvs, "_mobile", mobile);
        MessageContent.putContentValuesNotNull(cvs, "_name", name);
		MessageContent.putContentValuesNotNull(cvs, "_alias", alias);
		// Written only while the switch is on and name or alias is non-null, so a row written from
		// a Friend with neither field omits "_pinyin".
		if(isFriendPinyinOn()) {
			MessageContent.putContentValuesNotNull(cvs, "_pinyin", pinyin);
		}
        MessageContent.putContentValuesNotNull(cvs, "_avatar", avatar);
        MessageContent.putContentValuesNotNull(cvs, "_create_time", creat_time);
        MessageContent.putContentValuesNotNull(cvs, "_update_time", update_time);
        MessageContent.putContentValuesNotNull(cvs, "_user_state", ustate);
        MessageContent.putContentValuesNotNull(cvs, "_friend_state", fstate);
        MessageContent.putContentValuesNotNull(cvs, "_close_user_state", custate);
        MessageContent.putContentValuesNotNull(cvs, "_close_friend_state", cfstate);
		MessageContent.putContentValuesNotNull(cvs, "_flag", flag);
		MessageContent.putContentValuesNotNull(cvs, "_level", level);
		MessageContent.putContentValuesNotNull(cvs, "_pm_flag", pmflag);
		return cvs;
	}

    @Override
    public boolean parserElement(Friend friend) {
        if(friend!=null){
            if(friend.getId() != null){
                // When the id parses to 0, the record id becomes the negated friend id, e.g. id
                // "0" with friend "1234" gives -1234; fromCursor reads negative ids back as 0.
                int idInteger = ConvertUtil.stringToInt(friend.getId());
                if(idInteger == 0){
                    idInteger = -ConvertUtil.stringToInt(friend.friend);
                }
                setRecord_id(idInteger);
            }
            if(friend.friend != null){
                setFriend_id(ConvertUtil.stringToInt(friend.friend));
            }
            if(friend.mobile != null){
                this.mobile = friend.mobile;
            }
            if(friend.name != null){
                this.name = friend.name;
            }
			if(friend.alias != null){
				this.alias = friend.alias;
			}
			// Runs after name and alias are taken, so the key reflects the new values; the
			// override below may recompute it.
			parsePinyin();
            if(friend.avatar != null){
                this.avatar = friend.avatar;
            }
            if(friend.time != null){
                setCreat_time(ConvertUtil.stringToLong(friend.time));
            }
            if(friend.update != null){
                setUpdate_time(ConvertUtil.stringToLong(friend.update));
            }
            if(friend.ustate != null){
                setUstate(ConvertUtil.stringToInt(friend.ustate));
            }
            if(friend.fstate != null){
                setFstate(ConvertUtil.stringToInt(friend.fstate));
            }
            if (friend.usmsstate != null) {
                setCustate(ConvertUtil.stringToInt(friend.usmsstate));
            }
            if (friend.fsmsstate != null) {
                setCfstate(ConvertUtil.stringToInt(friend.fsmsstate));
            }
			if(friend.flag != null){
				setFlag(ConvertUtil.stringToInt(friend.flag));
			}
			if(friend.level != null){
				int lv = ConvertUtil.stringToInt(friend.level);
				setLevel(lv);
				// Compares against the flag set above in this call, or an earlier one. When the
				// flag is 1 and the level is 0, the name is replaced with the campus admin user's
				// name from LoochaCookie, and the pinyin is rebuilt to match.
				if(getFlag() == 1 && lv==0){
					name = LoochaCookie.getCampusAdminUser().name;
					parsePinyin();
				}
			}
			if(friend.pmflag != null){
				setPmflag(ConvertUtil.stringToInt(friend.pmflag));
			}
			return true;
        }else{
            return false;
	    }
    }

	/**
	 * Only columns present in the cursor are read. The time, flag and level columns are read as
	 * strings and skipped when NULL, so they keep their prior values.
	 */
	@Override
	public void fromCursor(Cursor cur) {
		if(cur != null){

            int idIndex = cur.getColumnIndex("_id");
            if(idIndex!=-1){
                int rid = cur.getInt(idIndex);
                // Negative ids written by parserElement are clamped to 0 here.
                if (rid < 0){
                    rid = 0;
                }
                setRecord_id(rid);
            }

            int friendIdIndex = cur.getColumnIndex("_friend_id");
            if(friendIdIndex!=-1){
                setFriend_id(cur.getInt(friendIdIndex));
            }

            int mobileIndex = cur.getColumnIndex("_mobile");
            if(mobileIndex!=-1){
                this.mobile = cur.getString(mobileIndex);
            }

            int nameIndex = cur.getColumnIndex("_name");
            if(nameIndex!=-1){
                this.name = cur.getString(nameIndex);
            }

			int aliasIndex = cur.getColumnIndex("_alias");
			if(aliasIndex!=-1){
				this.alias = cur.getString(aliasIndex);
			}

			int pinyinIndex = cur.getColumnIndex("_pinyin");
			if(pinyinIndex!=-1){
				this.pinyin = cur.getString(pinyinIndex);
			}

            int avartaIndex = cur.getColumnIndex("_avatar");
            if(avartaIndex!=-1){
                this.avatar = cur.getString(avartaIndex);
            }

            int creatTimeIndex = cur.getColumnIndex("_create_time");
            if(creatTimeIndex!=-1){
                String time = cur.getString(creatTimeIndex);
                if(time != null){
                    setCreat_time(ConvertUtil.stringToLong(time));
                }
            }

            int updateTimeIndex = cur.getColumnIndex("_update_time");
            if(updateTimeIndex!=-1){
                String time = cur.getString(updateTimeIndex);
                if(time != null){
                    setUpdate_time(ConvertUtil.stringToLong(time));
                }
            }

            int ustateIndex = cur.getColumnIndex("_user_state");
            if(ustateIndex!=-1){
                setUstate(cur.getInt(ustateIndex));
            }

            int fstateIndex = cur.getColumnIndex("_friend_state");
            if(fstateIndex!=-1){
                setFstate(cur.getInt(fstateIndex));
            }

            int custateIndex = cur.getColumnIndex("_close_user_state");
            if(custateIndex!=-1){
                setCustate(cur.getInt(custateIndex));
            }

            int fcstateIndex = cur.getColumnIndex("_close_friend_state");
            if(fcstateIndex!=-1){
                setCfstate(cur.getInt(fcstateIndex));
            }
			int flagIndex = cur.getColumnIndex("_flag");
			if(flagIndex!=-1){
				String flag = cur.getString(flagIndex);
				if(flag != null){
					setFlag(ConvertUtil.stringToInt(flag));
				}
			}
			int levelIndex = cur.getColumnIndex("_level");
			if(levelIndex!=-1){
				String level = cur.getString(levelIndex);
				if(level != null){
					setLevel(ConvertUtil.stringToInt(level));
				}
			}
			int pmflagIndex = cur.getColumnIndex("_pm_flag");
			if(pmflagIndex!=-1){
				Integer pmflag = cur.getInt(pmflagIndex);
				if(pmflag != null){
					setPmflag(pmflag);
				}
			}
		}
	}

	/**
	 * The getters return ConvertUtil.returnInt of the boxed field.
	 */
	public int getRecord_id() {
		return ConvertUtil.returnInt(record_id);
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}

	public int getFriend_id() {
		return ConvertUtil.returnInt(friend_id);
	}

	public void setFriend_id(int friend_id) {
		this.friend_id = friend_id;
	}

	public void setCreat_time(long creat_time) {
		this.creat_time = creat_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public int getUstate() {
		return ConvertUtil.returnInt(ustate);
	}

	public void setUstate(int ustate) {
		this.ustate = ustate;
	}

	public int getFstate() {
		return ConvertUtil.returnInt(fstate);
	}

	public void setFstate(int fstate) {
		this.fstate = fstate;
	}

	public int getCustate() {
		return ConvertUtil.returnInt(custate);
	}

	public void setCustate(int custate) {
		this.custate = custate;
	}

	public int getCfstate() {
		return ConvertUtil.returnInt(cfstate);
	}

	public void setCfstate(int cfstate) {
		this.cfstate = cfstate;
	}

	public int getFlag() {
		return ConvertUtil.returnInt(flag);
	}

	public void setFlag(int flag) { this.flag = flag;}

	public void setLevel(int level) { this.level = level;}

	public int getPmflag() {
		return ConvertUtil.returnInt(pmflag);
	}

	public void setPmflag(int pmflag) { this.pmflag = pmflag;}

	/**
	 * Needs both the switch and at least one of name or alias; with neither, parsePinyin keeps the
	 * old key.
	 */
	public boolean isFriendPinyinOn() {
		return isFriendPinyinOn && (name != null || alias != null);
	}

	/**
	 * The alias wins when non-empty; otherwise the name, which may be null.
	 */
	public String getDisplayName() {
		return TextUtils.isEmpty(alias) ? name : alias;
	}

	/**
	 * Returns this so the call can be chained.
	 */
	public CacheFriend setFriendPinyinOn(boolean isPinyinOn) {
		isFriendPinyinOn = isPinyinOn;
		return this;
	}

	public void parsePinyin() {
		if(isFriendPinyinOn()){
			pinyin = parsePinyin(name, alias);
		}
	}

	public boolean isOfficial(){
		return 1 == ConvertUtil.returnInt(flag);
	}

	/**
	 * The CacheUser id is the friend id as text, with friendRecordId as the record id, which may
	 * be negative after parsing, plus the four relation states and the official flag.
	 */
	public CacheUser getCacheUser(){
		CacheUser user = new CacheUser(String.valueOf(getFriend_id()),name,avatar);
		user.friendRecordId = String.valueOf(getRecord_id());
		user.setRelation(getUstate(),getFstate(),getCustate(),getCfstate());
		user.isOfficial = isOfficial();
		return user;
	}

	/**
	 * A non-empty alias is preferred over the name. If conversion yields "zhang san", the result
	 * is " zhang san"; "123" becomes "~123"; a null or blank result gives "~". An uppercase first
	 * letter also gets "~", since only a-z is checked.
	 */
	public static String parsePinyin(String name, String alias) {
		String nickName = null;
		if (!TextUtils.isEmpty(alias)) {
			nickName = PinyinUtil.toPinyinSearchKey(alias);
		} else if (!TextUtils.isEmpty(name)) {
			nickName = PinyinUtil.toPinyinSearchKey(name);
		}
		if (nickName!=null && nickName.trim().length()>0) {
			nickName = nickName.trim();
			char firstC = nickName.charAt(0);
			String prefix = (firstC >= 'a' && firstC <= 'z') ? " " : "~";
			nickName = prefix + nickName;
		} else {
			nickName = "~";
		}
		return nickName;
	}

	/**
	 * The id is the friend id as text, the name is getDisplayName(), category is 0 and topUp is 1.
	 */
	@Override
	public CacheConversation createConversation() throws IllegalArgumentException {
		CacheConversation conversation = new CacheConversation();
		conversation.id = String.valueOf(getFriend_id());
		conversation.category = 0;
		conversation.avatar = avatar;
		conversation.setName(getDisplayName());
		conversation.setTopUp(1);
		return conversation;
	}

	/**
	 * Equal whenever the friend ids match, whatever the other fields hold; hashCode returns that
	 * same id, so it stays consistent with equals.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CacheFriend && getFriend_id() == ((CacheFriend) obj).getFriend_id();
	}

	@Override
	public int hashCode() {
		return getFriend_id();
	}
}
