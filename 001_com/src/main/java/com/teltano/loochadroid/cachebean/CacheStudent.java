/*
 * Keeps one student's profile in mutable fields that are merged from several sources. These are a
 * server Student (parserElement, which passes privacy-tiered CUData blocks and SchoolData entries
 * onward), level and credit payloads, database cursor rows, and, for the logged-in user, a
 * SharedPreferences file. fillContentValues first merges a Student and then writes the fields
 * under column names that fromCursor reads back, so both must agree on column spellings.
 * updatePreferences saves the own profile to "campus_profile_preference.xml" and then rebuilds the
 * shared self profile in CampusSettings through fillSelfProfileFromPreferences. The privilege
 * checks decode integer bit flags from stored strings and combine them with CampusSettings state.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.UserLevelInfo;
import com.teltano.loochadroid.model.server.campus.CUData;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.io.Serializable;

/**
 * Most merge methods overwrite a field only when the incoming value is present, so an instance
 * builds up data across calls; a new field needs a decision on that rule and must be added to each
 * of the database, cursor and preferences paths that should carry it.
 */
public class CacheStudent implements CacheElement<Student> {
   /**
    * 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
    */
   public  static final long PROFILE_UPDATE_TIME = 5 * 60 * 1000;
   /**
    * Privacy tiers, lower being more open; parserElement passes 0 for the public data block, 1 for
    * the friend block and 2 for the own private block, and parserCUData tags fields with that
    * tier.
    */
   public  static final int PRIVACY_PUBLIC = 0;
   public  static final int PRIVACY_FRIEND = 1;
   public  static final int PRIVACY_PRIVATE = 2;

   /**
    * Values held in visible; fillSelfProfileFromPreferences falls back to VISIBLE_ALL when no
    * value is stored.
    */
   public  static final int VISIBLE_SELF = 0;
   public  static final int VISIBLE_ALL = 1;
   public  static final int VISIBLE_FRIEND = 2;
	/**
	 * Still written as the "_id" column and preference key, and read back by fromCursor and
	 * fillSelfProfileFromPreferences.
	 */
	@Deprecated
	public String id;
	public String user_id;
	/**
	 * Parsed from the Student's time string and stored in the "_create_time" column; stays null
	 * until a source supplies it, and getTime unboxes it.
	 */
	private Long time;
	public String name;//昵称
	public String real_name;//实名
	public String mobile;
	public String avatar;
	public String savatar;
	private Long update_time;
	/**
	 * Boxed so that an unknown sum differs from zero; updatePreferences writes "_credit" only when
	 * this is non-null.
	 */
	private Long credit_sum;
    public  int visible = 0;//0自己可见，1所有人可见,2:好友可见
    /**
     * Raw decimal bit-flag string; getPrivilege decodes it only when CampusSettings.provinceId is
     * 8, and otherwise uses the two strings below.
     */
    private String privilege;
    /**
     * Neither parserElement nor fromCursor sets these two; they come from their setters or from
     * the preferences file.
     */
    private String wifiApiPrivilege;
    private String expApiPrivilege;
    public  int gender = 0;
    public String loginMobile;
    /**
     * Education type of the school currently held; -1 lets the first positive type from
     * parserSchool win, and later entries replace the school details only with a higher type.
     */
    public  int topEduType = -1;
    /**
     * Derived from birthday in setBirthday, or set from a stored index through setConstellation.
     */
    public Constellation constellation;
    /**
     * Each privacy field starts as private and takes the tier of whichever CUData block last
     * supplied the matching value.
     */
    public int realNamePr = PRIVACY_PRIVATE;//实名公开状态
    public int birthdayPr = PRIVACY_PRIVATE;
    public int mobilePr = PRIVACY_PRIVATE;
    public int schoolPr = PRIVACY_PRIVATE;
    public String signature;
    public String birth_province;
    /**
     * parserCUData ignores an id of 0, so a zero from the server never clears a known id.
     */
    private Long birth_province_id;
    public String birth_city;
    public Long birth_city_id;
    /**
     * A millisecond timestamp, since setBirthday passes it to Constellation.fromTimeMillis.
     */
    private Long birthday;
    /**
     * Created up front so the realtime parsers and updatePreferences can write into it without a
     * null check.
     */
    public RealtimeInfo realtimeInfo = new RealtimeInfo();
    /**
     * Boxed; stays null until a level arrives from the server, a cursor or the preferences.
     */
    private Integer level;
    public String honorary_title;
    public String wifiUrl;
	//学校数据
	public String school_group_id;
	public String school;
	public String school_address;
	public String school_address_province_id;
	public String school_address_city_id;
	public String school_server_id;
	public String faculty;
	public String faculty_server_id;
	public String school_class;
	public String school_year;

	public String audio_url;
	public int verifyState;
    public String school_short_name;
    public String school_logo_url;
    public String school_customized_url;
    /**
     * Only read from the "_fetch_time" column; fillContentValues writes the current clock time to
     * that column rather than this field.
     */
    private Long fetch_time;

    @Override
	public ContentValues fillContentValues(ContentValues values, Student t) {
		if(values == null){
			values = new ContentValues();
		}
		// Merges t into this object first, so each column is written from the merged state; with a
		// null t the existing fields are written unchanged.
		parserElement(t);
		MessageContent.putContentValuesNotNull(values, "_id", id);
        MessageContent.putContentValuesNotNull(values, "_user_id", user_id);
        MessageContent.putContentValuesNotNull(values, "_create_time", time);
        MessageContent.putContentValuesNotNull(values, "_update_time", update_time);
        // Primitive fields such as gender, verifyState, topEduType, visible and the privacy tiers
        // always hold a value and so are passed every time, while boxed and String fields may be
        // null.
        MessageContent.putContentValuesNotNull(values, "_gender", gender);
        // Stamps the row with the current time on every fill, so the column records when this copy
        // was written.
        MessageContent.putContentValuesNotNull(values, "_fetch_time", System.currentTimeMillis());

        MessageContent.putContentValuesNotNull(values, "_name", name);
		MessageContent.putContentValuesNotNull(values, "_avatar", avatar);
		MessageContent.putContentValuesNotNull(values, "_savatar", savatar);
        MessageContent.putContentValuesNotNull(values, "_birthday", birthday);
        MessageContent.putContentValuesNotNull(values, "_birth_province_id", birth_province_id);
        MessageContent.putContentValuesNotNull(values, "_birth_province", birth_province);
        MessageContent.putContentValuesNotNull(values, "_birth_city_id", birth_city_id);
        MessageContent.putContentValuesNotNull(values, "_birth_city", birth_city);
        MessageContent.putContentValuesNotNull(values, "_signature", signature);
        MessageContent.putContentValuesNotNull(values, "_mobile", mobile);
        MessageContent.putContentValuesNotNull(values, "_school_group_id", school_group_id);
        MessageContent.putContentValuesNotNull(values, "_college_address", school_address);
        MessageContent.putContentValuesNotNull(values, "_college", school);
        // This column name has no leading underscore; fromCursor and the preference key use the
        // same spelling, so all three must change together.
        MessageContent.putContentValuesNotNull(values, "college_server_id", school_server_id);
        MessageContent.putContentValuesNotNull(values, "_college_faculty", faculty);
        MessageContent.putContentValuesNotNull(values, "_college_faculty_server_id", faculty_server_id);
        MessageContent.putContentValuesNotNull(values, "_college_faculty_class", school_class);
        MessageContent.putContentValuesNotNull(values, "_college_year", school_year);
        MessageContent.putContentValuesNotNull(values, "_audio_url", audio_url);
        MessageContent.putContentValuesNotNull(values, "_verify_state", verifyState);
        MessageContent.putContentValuesNotNull(values, "_top_edu_type", topEduType);
        MessageContent.putContentValuesNotNull(values, "_credit", credit_sum);
        MessageContent.putContentValuesNotNull(values, "_level", level);
        MessageContent.putContentValuesNotNull(values, "_honorary_title", honorary_title);
        // Stored as the constellation index; fromCursor reads it back as text and parses it,
        // ignoring values that fail to parse.
        MessageContent.putContentValuesNotNull(values, "_constellation",constellation==null?null:Integer.valueOf(constellation.getIndex()));
        MessageContent.putContentValuesNotNull(values, "_real_name", real_name);
        MessageContent.putContentValuesNotNull(values, "_real_name_pr", realNamePr);
        MessageContent.putContentValuesNotNull(values, "_visible", visible);
        MessageContent.putContentValuesNotNull(values, "_privilege", privilege);
        MessageContent.putContentValuesNotNull(values, "_birthday_pr", birthdayPr);
        MessageContent.putContentValuesNotNull(values, "_mobile_pr", mobilePr);
        MessageContent.putContentValuesNotNull(values, "_college_faculty_pr", schoolPr);
        MessageContent.putContentValuesNotNull(values, "_login_mobile", loginMobile);
        return values;
	}

	/* 解析学生JSON对象 */
	@Override
	public boolean parserElement(Student t) {
		// Returns true for any non-null Student even if no field changed, and false for null,
		// which leaves every field as it was.
		boolean result = false;
		if (t != null) {
			result = true;
			// From here most values overwrite only when present, so a sparse Student updates just
			// the fields it carries.
			if (t.getId() != null)
				id = t.getId();
			if (t.user_id != null)
				user_id = t.user_id;
			if (t.time != null)
				time = ConvertUtil.stringToLong(t.time);
			if (t.update_time != null) {
				update_time = ConvertUtil.stringToLong(t.update_time);
			}
			if (t.name != null) {
				name = t.name;
			}
			if(t.avatar != null){
				avatar = t.avatar;
			}
            if(t.savatar != null){
                savatar = t.savatar;
            }
            // Copied unconditionally, unlike the null-checked fields around it.
            verifyState=t.verifyState;
            if (t.level != null) {
                level = ConvertUtil.stringToInt(t.level);
            }
            if (t.credit_sum != null) {
                credit_sum = ConvertUtil.stringToLong(t.credit_sum);
            }
            if (t.honorary_title != null) {
                honorary_title = t.honorary_title;
            }
            if (t.visible != null) {
                visible = ConvertUtil.stringToInt(t.visible);
            }
            if(t.audio_url!=null){
                this.audio_url=t.audio_url;
            }
            if(t.school_group_id!=null){
                this.school_group_id=t.school_group_id;
            }
            if(t.school_logo_url!=null){
                this.school_logo_url=t.school_logo_url;
            }
            if(t.school_short_name!=null){
                this.school_short_name=t.school_short_name;
            }
            if(t.school_customized_url!=null){
                this.school_customized_url=t.school_customized_url;
            }
            if(t.signature!=null){
                this.signature=t.signature;
            }
            // The private block is applied only when logged in and when the profile's user_id, as
            // updated above, equals the logged-in user's id, that is, for the own profile.
            if (t.pdata != null && LoochaCookie.isLoggedIn()) {
                if (LoochaCookie.getLoochaUserId().equals(user_id)) {//自己的隐私
                    parserCUData(JsonUtil.getObject(t.pdata, CUData.class), PRIVACY_PRIVATE);
                }
            }
            // The friend block is applied for mutual friends and for the own profile;
            // TextUtils.equals accepts a null on either side.
            if (t.fdata != null) {
                if (ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(user_id)
                        || TextUtils.equals(LoochaCookie.getLoochaUserId(), user_id)) {
                    parserCUData(JsonUtil.getObject(t.fdata, CUData.class), PRIVACY_FRIEND);
                }
            }

			// The public block runs last. Because parserCUData overwrites any field it finds, a
			// value present in several blocks ends with the public block's value and tier; for
			// example, a realName in both pdata and data leaves realNamePr at PRIVACY_PUBLIC.
			if (t.data != null) {
                parserCUData(JsonUtil.getObject(t.data, CUData.class), PRIVACY_PUBLIC);
			}
            // A non-empty top-level realName wins over every block, but realNamePr keeps whatever
            // tier the blocks set.
            if (!TextUtils.isEmpty(t.realName)) {
                real_name = t.realName;
            }
            if (t.privilege != null) {
                privilege = t.privilege;
            }
            if(t.wifiUrl != null){
                wifiUrl = t.wifiUrl;
            }
            // Copied even when null, unlike the fields above, so a Student without login_mobile
            // clears it.
            loginMobile = t.login_mobile;
		}
		return result;
	}

    /**
     * Chooses the flag source by setting: province 8 decodes privilege; otherwise, when
     * CampusSettings.isType209() holds, expApiPrivilege is used alone, and in all other cases both
     * API strings are ORed. Example: exp "8" and wifi "5" give 8 | 5 = 13, setting bits 0x01, 0x04
     * and 0x08.
     */
    public int getPrivilege() {
        int privilege = 0;
        if(CampusSettings.provinceId == 8){
            privilege = ConvertUtil.stringToInt(this.privilege);
        }else{
            if (CampusSettings.isType209()) {
                privilege = ConvertUtil.stringToInt(expApiPrivilege);
            } else {
                privilege = ConvertUtil.stringToInt(expApiPrivilege) | ConvertUtil.stringToInt(wifiApiPrivilege);
            }
        }
        return privilege;
    }

    /**
     * The setters store the flags as decimal text, the same string form that is read from
     * preferences.
     */
    public void setWifiApiPrivilege(int wifiApiPrivilege) {
        this.wifiApiPrivilege = String.valueOf(wifiApiPrivilege);
    }

    public void setExpApiPrivilege(int expApiPrivilege) {
        this.expApiPrivilege = String.valueOf(expApiPrivilege);
    }

    /**
     * Mask 0x1 | 0x4 = 5, true if either bit is set; privilege 4 gives 4 & 5 = 4, true, while
     * privilege 2 gives 0, false.
     */
    public boolean isTelecomWifiUser() {
        int p = this.getPrivilege();
        int v = 0x1 | 0x4;
        return (p & v) > 0;
    }

    /**
     * Tests bit 0x10, which is 16, of the decoded privilege.
     */
    public boolean canScanTelecomWifi() {
        int p = this.getPrivilege();
        int v = 0x10;
        return (p & v) > 0;
    }

    /**
     * Short-circuits on hasValidRole; otherwise the password and device checks apply, each with
     * its CampusSettings URL condition outside province 8.
     */
    public boolean canJumpTelecomPage(boolean hasValidRole) {
        return hasValidRole || canGetWifiPassword() || canManagerWifiDevice();
    }

    /**
     * Returns the raw privilege string, not the value getPrivilege decodes for the current
     * province.
     */
    public String getStringPrivilege (){
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    /**
     * A missing value reads as "0", so updatePreferences always has a value to write under
     * "_wifi_api_privilege".
     */
    public String getWifiApiPrivilege() {
        return wifiApiPrivilege != null ? wifiApiPrivilege : String.valueOf(0);
    }

    /**
     * May return null, in which case updatePreferences leaves the stored key as it was.
     */
    public String getExpApiPrivilege() {
        return expApiPrivilege;
    }

    /**
     * Uses CampusSettings.wifiLoginSuccess as the connection state.
     */
    public boolean canExperienceWifi(){
        return canExperienceWifi(CampusSettings.wifiLoginSuccess);
    }

    /**
     * Needs a connection and bit 0x08; outside province 8 a portal URL must also be configured.
     */
    public boolean canExperienceWifi(boolean wifiIsConnected){
        boolean flag;
        if (CampusSettings.provinceId == 8) {
            flag = wifiIsConnected && (this.getPrivilege() & 0x08) > 0;
        } else {
            //过滤无portalUrl的
            flag = wifiIsConnected && (this.getPrivilege() & 0x08) > 0 && CampusSettings.hasPortalUrl();
        }
        return flag;
    }

    /**
     * Same as canSimpleOneKeyOnLine but also requires CampusSettings.wifiLoginSuccess.
     */
    public boolean canOneKeyOnLine(){
        return canOneKeyOnLine(CampusSettings.wifiLoginSuccess);
    }

    /**
     * Tests bit 0x01 without any connection check; province 8 further requires currentRole to
     * equal the province id, and other provinces need a valid version and a main URL.
     */
    public boolean canSimpleOneKeyOnLine() {
        boolean flag;
        if (CampusSettings.provinceId == 8) {
            flag = (this.getPrivilege() & 0x01) > 0 && CampusSettings.currentRole == CampusSettings.provinceId;
        } else {
            flag = (this.getPrivilege() & 0x01) > 0 && CampusSettings.isVersionValid() && CampusSettings.hasMainUrl();
        }
        return flag;
    }

    /**
     * Puts the connection requirement in front of the privilege and settings checks.
     */
    public boolean canOneKeyOnLine(boolean wifiIsConnected) {
        return wifiIsConnected && canSimpleOneKeyOnLine();
    }

    /**
     * Bit 0x04; outside province 8 a main URL is also required.
     */
    public boolean canGetWifiPassword(){
        boolean flag;
        if (CampusSettings.provinceId == 8) {
            flag = (this.getPrivilege() & 0x04) > 0;
        } else {
            flag = (this.getPrivilege() & 0x04) > 0 && CampusSettings.hasMainUrl();
        }
        return flag;
    }

    /**
     * Bit 0x02; outside province 8 CampusSettings.hasUrlType6() must also hold.
     */
    public boolean canManagerWifiDevice() {
        boolean flag;
        if (CampusSettings.provinceId == 8) {
            flag = (this.getPrivilege() & 0x02) > 0;
        } else {
            flag = (this.getPrivilege() & 0x02) > 0 && CampusSettings.hasUrlType6();
        }
        return flag;
    }

    //realNamePr=0为公开，realNamePr=1为好友可见，realNamePr=2本人可见
    public boolean parserCUData(CUData cu,int realNamePr) {
        // Returns true for any non-null block. The realNamePr parameter is the tier of the block
        // being parsed; each privacy field takes that tier only when the block supplied its value.
        boolean result=false;
        if(cu!=null){
            result=true;
            if (cu.realName != null) {
                real_name = cu.realName;
                this.realNamePr=realNamePr;
            }
            // A gender of 0 or below counts as absent and keeps the current value.
            if (cu.gender > 0) {
                gender = cu.gender;
            }
            // Id 0 counts as absent; birth_province only needs to be non-null, but birth_city must
            // be non-empty.
            if (cu.birth_province_id != 0) {
                birth_province_id = cu.birth_province_id;
            }
            if(cu.birth_province!=null){
                birth_province=cu.birth_province;
            }
            if (cu.birth_city_id != 0) {
                birth_city_id = cu.birth_city_id;
            }
            if(!TextUtils.isEmpty(cu.birth_city)){
                birth_city=cu.birth_city;
            }
            // -1 is the fallback for a missing or unparsable constellation, which keeps the
            // current one.
            int stringToInt = ConvertUtil.stringToInt(cu.constellation, -1);
            if (stringToInt != -1) {
                setConstellation(stringToInt);
            }
            // Runs after the constellation step; setBirthday recomputes constellation from a
            // positive birthday, so within one block the birthday wins over an explicit
            // constellation index.
            if (cu.birthday != null) {
                setBirthday(ConvertUtil.stringToLong(cu.birthday));
                birthdayPr=realNamePr;
            }
            if (cu.mobile != null) {
                mobile=cu.mobile;
                mobilePr=realNamePr;
            }

            // cu.sdatas is iterated directly and so must be non-null; schoolPr takes this block's
            // tier whenever an entry is non-null, even when that entry only changed the school
            // name.
            for (SchoolData sdata:cu.sdatas){
                    if(parserSchool(sdata)){
                        schoolPr=realNamePr;
                    }
            }
        }

        return result;
    }


    //学历类型不高于当前时只更新school
    public boolean parserSchool(SchoolData sdata) {
        // Returns true for any non-null entry, which parserCUData uses to update schoolPr.
        boolean result=false;
        if(sdata!=null){
            result=true;
            // A missing or unparsable type becomes -1 and can never replace the current school
            // details.
            int typeInt=ConvertUtil.stringToInt(sdata.type,-1);
            // Example: starting from topEduType -1, an entry of type "2" copies all its school
            // fields and sets topEduType to 2; a later entry of type "1" falls to the branch
            // below. topEduType is never lowered, so it also holds across separate parses of the
            // same object.
            if (typeInt>0&&typeInt > topEduType) {
                topEduType = typeInt;
                if (sdata.school_address_province_id != null) {
                    school_address_province_id = sdata.school_address_province_id;
                }
                if (sdata.school_address_city_id != null) {
                    school_address_city_id = sdata.school_address_city_id;
                }
                if (sdata.school_address != null) {
                    school_address = sdata.school_address;
                }
                if (sdata.school_name != null) {
                    school = sdata.school_name;
                }
                if (sdata.school_serverId != null) {
                    school_server_id = sdata.school_serverId;
                }
                if (sdata.depart_name != null) {
                    faculty = sdata.depart_name;
                }
                if (sdata.depart_server_id != null) {
                    faculty_server_id = sdata.depart_server_id;
                }
                if (sdata.depart_class_name != null) {
                    school_class = sdata.depart_class_name;
                }
                if (sdata.year != null) {
                    school_year = sdata.year;
                }
            }else{
                // Entries that do not raise the type still replace the school name, so school can
                // come from a lower type while faculty, class and year stay from a higher one.
                if (sdata.school_name != null) {
                    school = sdata.school_name;
                }
            }
        }
        return result;
    }


    /**
     * info must be non-null because its fields are read directly; each value is copied only when
     * non-empty, except the live room id and state, which are copied as they are, null included.
     */
    public void parserRealtimeInfo(StudentRealtimeInfo info){
        if (!TextUtils.isEmpty(info.level)) {
            // Level and credit go to the main profile fields through their setters; the other
            // counters go into realtimeInfo.
            setLevel(ConvertUtil.stringToInt(info.level));
        }
        if (!TextUtils.isEmpty(info.honorary_title)) {
            honorary_title = info.honorary_title;
        }
        if (!TextUtils.isEmpty(info.credit_sum)) {
            setCredit_sum(ConvertUtil.stringToLong(info.credit_sum));
        }
        if (!TextUtils.isEmpty(info.add_credit_sum)) {
            realtimeInfo.add_credit_sum = info.add_credit_sum;
        }
        if (!TextUtils.isEmpty(info.props_count)) {
            realtimeInfo.props_count = info.props_count;
        }
        if (!TextUtils.isEmpty(info.gift_count)) {
            realtimeInfo.gift_count = info.gift_count;
        }
        if (!TextUtils.isEmpty(info.next_level_credit)) {
            realtimeInfo.next_level_credit = info.next_level_credit;
        }
        if (!TextUtils.isEmpty(info.honorary_title_count)) {
            realtimeInfo.honorary_title_count = info.honorary_title_count;
        }
        if (!TextUtils.isEmpty(info.praise_count)) {
            realtimeInfo.praise_count = info.praise_count;
        }
        if (!TextUtils.isEmpty(info.visit_count)) {
            realtimeInfo.visit_count = info.visit_count;
        }
        if (!TextUtils.isEmpty(info.relationId)) {
            realtimeInfo.relationId = info.relationId;
        }
        if (!TextUtils.isEmpty(info.relationed_count)) {
            realtimeInfo.relationed_count = info.relationed_count;
        }
        if (!TextUtils.isEmpty(info.praise_flag)) {
            realtimeInfo.praise_flag = info.praise_flag;
        }
        realtimeInfo.liveRoomId=info.roomId;
        realtimeInfo.liveRoomState=info.roomState;

    }

    /**
     * Applies only the level and the two credit progress values, each when non-empty.
     */
    public void parserUserLevelInfo(UserLevelInfo info){
        if (!TextUtils.isEmpty(info.level)) {
            setLevel(ConvertUtil.stringToInt(info.level));
        }
        if (!TextUtils.isEmpty(info.add_credit_sum)) {
            realtimeInfo.add_credit_sum = info.add_credit_sum;
        }
        if (!TextUtils.isEmpty(info.next_level_credit)) {
            realtimeInfo.next_level_credit = info.next_level_credit;
        }

    }

    /**
     * Maps differently named server fields onto the same targets, for example all_credit to
     * credit_sum, own_props_sum to props_count and own_honorary_sum to honorary_title_count; empty
     * values are skipped.
     */
    public void parserCreditManage(CreditManage info){
        if (!TextUtils.isEmpty(info.level)) {
            setLevel(ConvertUtil.stringToInt(info.level));
        }
        if (!TextUtils.isEmpty(info.all_credit)) {
            setCredit_sum(ConvertUtil.stringToLong(info.all_credit));
        }
        if (!TextUtils.isEmpty(info.add_credit_sum)) {
            realtimeInfo.add_credit_sum = info.add_credit_sum;
        }
        if (!TextUtils.isEmpty(info.own_props_sum)) {
            realtimeInfo.props_count = info.own_props_sum;
        }
        if (!TextUtils.isEmpty(info.own_gift_sum)) {
            realtimeInfo.gift_count = info.own_gift_sum;
        }
        if (!TextUtils.isEmpty(info.next_level_credit)) {
            realtimeInfo.next_level_credit = info.next_level_credit;
        }
        if (!TextUtils.isEmpty(info.own_honorary_sum)) {
            realtimeInfo.honorary_title_count = info.own_honorary_sum;
        }
        if (!TextUtils.isEmpty(info.chest_sum)) {
            realtimeInfo.buy_chest_sum = info.chest_sum;
        }
        if (!TextUtils.isEmpty(info.best_praise_rank)) {
            realtimeInfo.praise_rank = info.best_praise_rank;
        }
        if (!TextUtils.isEmpty(info.praise_sum)) {
            realtimeInfo.praise_count = info.praise_sum;
        }
        if (!TextUtils.isEmpty(info.relation_sum)) {
            realtimeInfo.relationed_count = info.relation_sum;
        }
    }

    /**
     * Counters and wallet values kept as server text; updatePreferences and
     * fillSelfProfileFromPreferences persist only part of them, such as the credit progress,
     * money, tokens, coins and live type.
     */
    public static class RealtimeInfo implements Serializable {
        public String add_credit_sum;
        public boolean isHightestLevel;
        public String next_level_credit;
        public String props_count;
        public String gift_count;
        public String honorary_title_count;
        public String praise_count;
        public String visit_count;
        public String relationId;
        public String relationed_count;
        public String praise_flag;
        public Long money;
        public Long limitMoney;
        public String payToken;
        public String goldCoin;
        public String cloudCoin;
        public String buy_chest_sum;
        public String praise_rank;
        public Long liveRoomId;
        public Integer liveRoomState;
        /**
         * Null means never set; the getter then reports 1, the same default
         * fillSelfProfileFromPreferences uses.
         */
        private Integer userLiveType;
        public String gProp;
        public String cProp;

        /**
         * Missing or unparsable numbers become -1 and fail the positive checks. Example: add 120
         * with next 100 gives true, add 120 with next 0 gives false, and isHightestLevel makes it
         * false regardless.
         */
        public boolean canLevelUp(){
            long addCreditSum = ConvertUtil.stringToLong(add_credit_sum,-1L);
            long nextLevelCredit = ConvertUtil.stringToLong(next_level_credit,-1L);
            return !isHightestLevel && addCreditSum > 0 && nextLevelCredit > 0 && addCreditSum >= nextLevelCredit;
        }

        public void setUserLiveType(Integer userLiveType) {
            this.userLiveType = userLiveType;
        }

        public int getUserLiveType() {
            return userLiveType != null ? userLiveType : 1;
        }
    }
    @Override
    public void fromCursor(Cursor cursor){
		// Reads only columns present in the cursor's projection, since getColumnIndex returns -1
		// for absent ones, so a partial query leaves other fields untouched. The cursor must
		// already be positioned on a row because nothing here moves it, and a null cursor is
		// ignored.
		if(cursor!=null){
            int index=cursor.getColumnIndex("_id");
            if(index!=-1){
				id = cursor.getString(index);
            }
            index=cursor.getColumnIndex("_user_id");
			if(index!=-1){
				user_id=cursor.getString(index);
			}
            index=cursor.getColumnIndex("_create_time");
			if(index!=-1){
				time=cursor.getLong(index);
			}
            index=cursor.getColumnIndex("_update_time");
			if(index!=-1){
				update_time=cursor.getLong(index);
			}
			index=cursor.getColumnIndex("_name");
			if(index!=-1){
				name=cursor.getString(index);
			}
            index=cursor.getColumnIndex("_real_name");
            if(index!=-1){
                real_name=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_real_name_pr");
            if(index!=-1){
                realNamePr=cursor.getInt(index);
            }
			index=cursor.getColumnIndex("_avatar");
			if(index!=-1){
				avatar=cursor.getString(index);
			}
            index=cursor.getColumnIndex("_savatar");
            if(index!=-1){
                savatar=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_gender");
            if(index!=-1){
                gender=cursor.getInt(index);
            }
            index=cursor.getColumnIndex("_birthday_pr");
            if(index!=-1){
                birthdayPr=cursor.getInt(index);
            }
            index=cursor.getColumnIndex("_mobile");
            if(index!=-1){
                mobile=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_mobile_pr");
            if(index!=-1){
                mobilePr=cursor.getInt(index);
            }
            index=cursor.getColumnIndex("_school_group_id");
            if(index!=-1){
                school_group_id=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_college_address");
            if(index!=-1){
                school_address=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_college_address_province_id");
            if(index!=-1){
                school_address_province_id=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_college_address_city_id");
            if(index!=-1){
                school_address_city_id=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_college");
            if(index!=-1){
                school=cursor.getString(index);
            }
            index=cursor.getColumnIndex("college_server_id");
            if(index!=-1){
                school_server_id=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_college_faculty");
            if(index!=-1){
                faculty=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_college_faculty_server_id");
            if(index!=-1){
                faculty_server_id=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_college_faculty_class");
            if(index!=-1){
                school_class=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_college_year");
            if(index!=-1){
                school_year=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_college_faculty_pr");
            if(index!=-1){
                schoolPr=cursor.getInt(index);
            }
            index=cursor.getColumnIndex("_visible");
            if(index!=-1){
                visible=cursor.getInt(index);
            }
            index=cursor.getColumnIndex("_birth_province_id");
            if(index!=-1){
                birth_province_id=cursor.getLong(index);
            }
            index=cursor.getColumnIndex("_birth_province");
            if(index!=-1){
                birth_province=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_birth_city_id");
            if(index!=-1){
                birth_city_id=cursor.getLong(index);
            }
            index=cursor.getColumnIndex("_birth_city");
            if(index!=-1){
                birth_city=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_top_edu_type");
            if(index!=-1){
                topEduType=cursor.getInt(index);
            }
            index=cursor.getColumnIndex("_signature");
            if(index!=-1){
                signature=cursor.getString(index);
            }
			index=cursor.getColumnIndex("_level");
			if(index!=-1){
				level=cursor.getInt(index);
			}
            index=cursor.getColumnIndex("_credit");
            if(index!=-1){
                credit_sum=cursor.getLong(index);
            }
            index=cursor.getColumnIndex("_honorary_title");
            if(index!=-1){
                honorary_title=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_audio_url");
            if(index!=-1){
                audio_url=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_verify_state");
            if(index!=-1){
                verifyState=cursor.getInt(index);
            }
            index=cursor.getColumnIndex("_school_short_name");
            if(index!=-1){
                school_short_name=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_school_logo_url");
            if(index!=-1){
                school_logo_url=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_constellation");
            if(index!=-1){
                // Read as text and parsed; a failed parse yields -1 and keeps the current
                // constellation.
                int stringToInt = ConvertUtil.stringToInt(cursor.getString(index), -1);
                if (stringToInt != -1) {
                    setConstellation(stringToInt);
                }
            }
            // Read after "_constellation", so a positive stored birthday recomputes the
            // constellation and overrides the stored index.
            index=cursor.getColumnIndex("_birthday");
            if(index!=-1){
                setBirthday(cursor.getLong(index));
            }
            index=cursor.getColumnIndex("_school_customized_url");
            if(index!=-1){
                school_customized_url=cursor.getString(index);
            }

            // Holds the time that fillContentValues stamped when the row was written.
            index=cursor.getColumnIndex("_fetch_time");
            if(index!=-1){
                fetch_time=cursor.getLong(index);
            }
            index=cursor.getColumnIndex("_privilege");
            if(index!=-1){
                privilege=cursor.getString(index);
            }
            index=cursor.getColumnIndex("_login_mobile");
            if(index!=-1){
                loginMobile=cursor.getString(index);
            }
		}
	}


    /**
     * Boxed fields stay null until supplied; these getters unbox them through
     * ConvertUtil.returnLong or returnInt.
     */
    public long getTime() {
        return ConvertUtil.returnLong(time);
    }

    public long getUpdate_time() {
        return ConvertUtil.returnLong(update_time);
    }

    public int getLevel() {
        return ConvertUtil.returnInt(level);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getCredit_sum() {
        return ConvertUtil.returnLong(credit_sum);
    }

    public void setCredit_sum(long credit_sum) {
        this.credit_sum = credit_sum;
    }

    public long getBirthday() {
        return ConvertUtil.returnLong(birthday);
    }

    /**
     * Only a positive timestamp updates constellation; 0 or a negative value is still stored but
     * keeps the previous constellation.
     */
    public void setBirthday(long birthday) {
        this.birthday = birthday;
        if (birthday > 0) {
            constellation = Constellation.fromTimeMillis(birthday);
        }
    }

    /**
     * Takes the index form, as written to the "_constellation" column and preference.
     */
    public void setConstellation(int constellationIndex) {
        constellation = Constellation.fromIndex(constellationIndex);
    }

    public long getBirth_province_id() {
        return ConvertUtil.returnLong(birth_province_id);
    }

    public void setBirth_province_id(long birth_province_id) {
        this.birth_province_id = birth_province_id;
    }

    public long getBirth_city_id() {
        return ConvertUtil.returnLong(birth_city_id);
    }

    public void setBirth_city_id(long birth_city_id) {
        this.birth_city_id = birth_city_id;
    }

    public long getFetch_time() {
        return ConvertUtil.returnLong(fetch_time);
    }

    /**
     * Builds a small user from id, name and avatar; updatePreferences uses it on the refreshed
     * self profile to record the account in the login history.
     */
    public CacheUser getCacheUser(){
            return new CacheUser(String.valueOf(user_id),name,avatar);
    }

    /**
     * 存储到本地xml 文件下
     *
     * @param profile
     */
    public static void updatePreferences(CacheStudent profile){
        // Only the logged-in user's own profile is saved; for any other user_id this returns
        // without touching anything.
        if (!TextUtils.equals(LoochaCookie.getLoochaUserId(), profile.user_id))
            return;
        // The same file fillSelfProfileFromPreferences reads; strings go through
        // putEditorValuesNotNull, so null fields keep their previous stored value.
        SharedPreferences prefs = LoochaApplication.getInstance().getSharedPreferences(
                "campus_profile_preference.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        putEditorValuesNotNull(editor,"_id", profile.id);
        putEditorValuesNotNull(editor,"_name", profile.name);
        putEditorValuesNotNull(editor,"_real_name", profile.real_name);
        if(profile.realNamePr>=PRIVACY_PUBLIC){
            editor.putInt("_real_name_pr",profile.realNamePr);
        }
        putEditorValuesNotNull(editor,"_avatar", profile.avatar);
        putEditorValuesNotNull(editor,"_savatar", profile.savatar);
        // Gender 0 counts as unknown and leaves the stored value; a positive gender is also copied
        // into LoochaCookie.retryCount.
        if(profile.gender>0){
            LoochaCookie.retryCount=profile.gender;
            editor.putInt("_gender",profile.gender);
        }
        // The birthday is saved as decimal millisecond text, and only when positive.
        if(profile.getBirthday()>0){
            putEditorValuesNotNull(editor,"_birthday",String.valueOf(profile.getBirthday()));
        }
        editor.putInt("_birthday_pr",profile.birthdayPr);
        if(profile.constellation != null){
            putEditorValuesNotNull(editor,"_constellation",String.valueOf(profile.constellation.getIndex()));
        }
        // Ids of 0 are skipped, matching the "0" default that fillSelfProfileFromPreferences uses
        // when reading them.
        if (profile.getBirth_city_id() > 0) {
            putEditorValuesNotNull(editor,"_birth_city_id", String.valueOf(profile.getBirth_city_id()));
        }
        putEditorValuesNotNull(editor,"_birth_city", profile.birth_city);

        if (profile.getBirth_province_id() > 0) {
            putEditorValuesNotNull(editor,"_birth_province_id", String.valueOf(profile.getBirth_province_id()));
        }
        putEditorValuesNotNull(editor,"_birth_province", profile.birth_province);

        // Once a birth province is known, the "cookie_first_new_version" flag is cleared both in
        // stored settings and in LoochaCookie.
        if (!TextUtils.isEmpty(profile.birth_province)) {
            ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(),"cookie_first_new_version", false);
            LoochaCookie.firstNewVersion = false;
        }

        putEditorValuesNotNull(editor,"_school_group_id", profile.school_group_id);
        putEditorValuesNotNull(editor,"_college_address_province_id", profile.school_address_province_id);
        putEditorValuesNotNull(editor,"_college_address_city_id", profile.school_address_city_id);
        putEditorValuesNotNull(editor,"_college_address", profile.school_address);
        putEditorValuesNotNull(editor,"college_server_id", profile.school_server_id);
        putEditorValuesNotNull(editor,"_college", profile.school);

        putEditorValuesNotNull(editor,"_college_faculty_server_id", profile.faculty_server_id);
        putEditorValuesNotNull(editor,"_college_faculty", profile.faculty);
        putEditorValuesNotNull(editor,"_college_faculty_class", profile.school_class);
        putEditorValuesNotNull(editor,"_college_year", profile.school_year);
        editor.putInt("_college_faculty_pr",profile.schoolPr);
        // Any non-empty group id other than "0" marks the campus as logged in; this method never
        // sets it back to false.
        if (!TextUtils.isEmpty(profile.school_group_id) && !"0".equals(profile.school_group_id)) {
            LoochaCookie.setCampusLoggedIn(true);
        }
        if(profile.credit_sum!=null){
            editor.putLong("_credit",profile.credit_sum);
        }
        putEditorValuesNotNull(editor,"_mobile",profile.mobile);
        editor.putInt("_mobile_pr",profile.mobilePr);
        putEditorValuesNotNull(editor,"_audio_url",profile.audio_url);
        editor.putInt("_verify_state",profile.verifyState);
        editor.putInt("_top_edu_type",profile.topEduType);
        editor.putInt("_visible",profile.visible);
        putEditorValuesNotNull(editor,"_signature",profile.signature);
        putEditorValuesNotNull(editor,"_school_short_name",profile.school_short_name);
        putEditorValuesNotNull(editor,"_school_logo_url",profile.school_logo_url);
        putEditorValuesNotNull(editor,"_school_customized_url",profile.school_customized_url);
        // Stored as text; fillSelfProfileFromPreferences parses it back to an int with
        // stringToInt.
        putEditorValuesNotNull(editor,"_level",String.valueOf(profile.level));
        putEditorValuesNotNull(editor,"_honorary_title",profile.honorary_title);
        putEditorValuesNotNull(editor,"_privilege", profile.getStringPrivilege());
        putEditorValuesNotNull(editor,"_wifi_url", profile.wifiUrl);
        // getWifiApiPrivilege never returns null, so this key is always written.
        putEditorValuesNotNull(editor,"_wifi_api_privilege", profile.getWifiApiPrivilege());
        putEditorValuesNotNull(editor,"_exp_api_privilege", profile.getExpApiPrivilege());
        // Saved only when it parses to a positive number, so an empty or zero value keeps the last
        // stored one.
        if(ConvertUtil.stringToInt(profile.realtimeInfo.add_credit_sum)>0){
            putEditorValuesNotNull(editor,"_add_credit_sum",profile.realtimeInfo.add_credit_sum);
        }
        // The int and boolean values are written unconditionally, unlike most of the strings.
        editor.putBoolean("_hightest_level",profile.realtimeInfo.isHightestLevel);
        putEditorValuesNotNull(editor,"_next_level_credit",profile.realtimeInfo.next_level_credit);
        putEditorValuesNotNull(editor,"_honorary_title_count",profile.realtimeInfo.honorary_title_count);
        if(profile.realtimeInfo.money!=null){
            editor.putLong("money",profile.realtimeInfo.money);
        }
        if(profile.realtimeInfo.limitMoney!=null){
            editor.putLong("limit_money",profile.realtimeInfo.limitMoney);
        }
        // A token of "-" is saved as an empty string; a null token leaves the stored token
        // unchanged.
        if(profile.realtimeInfo.payToken!=null){
            if(!TextUtils.equals(profile.realtimeInfo.payToken,"-")){
                editor.putString("pay_token",profile.realtimeInfo.payToken);
            }else{
                editor.putString("pay_token","");
            }
        }
        if(profile.realtimeInfo.goldCoin!=null){
            editor.putString("gold_coin",profile.realtimeInfo.goldCoin);
        }
        if(profile.realtimeInfo.cloudCoin!=null){
            editor.putString("cloud_coin",profile.realtimeInfo.cloudCoin);
        }
        if(profile.realtimeInfo.userLiveType!=null){
        	 editor.putInt("user_live_type",profile.realtimeInfo.userLiveType);
        }
        if(profile.realtimeInfo.gProp!= null) {
            editor.putString("cloud_contrast_gold", profile.realtimeInfo.gProp);
        }
        if(profile.realtimeInfo.cProp!= null){
            editor.putString("cloud_contrast_wallet", profile.realtimeInfo.cProp);
        }
        // commit writes synchronously, so the file is saved before the caches are rebuilt from it
        // below.
        editor.commit();
        // The caches are cleared and CampusSettings' self profile is then refilled from the file
        // just written, so the in-memory self profile also picks up stored values and defaults for
        // keys this profile did not supply.
        LoochaCookie.clearAnonymousMembers();
        CampusSettings.clearCampusCache();
        fillSelfProfileFromPreferences(CampusSettings.getSelfProfile());
        // Keeps the stored login user's avatar and name in step with the profile.
        User user = LoochaCookie.getLoginUser();
        if (user != null) {
            user.avatar = profile.avatar;
            user.name = profile.name;
            LoochaCookie.saveLoginUser(user);
        }

        // Notifies observers of the own-profile query URI that the data changed.
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.studentSelfQueryUri, null);
        // Uses the refreshed self profile, not the argument, to record the account in the login
        // history.
        LoochaCookie.saveHistoryAccount(CampusSettings.getSelfProfile().getCacheUser());// 记录最近登录用户
    }


    /**
     * Overwrites most fields of profile with the stored value or a default, so missing keys reset
     * them to empty strings or fixed defaults; birthday, constellation, level and the three
     * privilege strings are assigned only when the stored text is non-empty or parses, keeping the
     * current value otherwise.
     */
    public static void fillSelfProfileFromPreferences(CacheStudent profile){
        SharedPreferences prefs = LoochaApplication.getInstance().getSharedPreferences(
                "campus_profile_preference.xml", Context.MODE_PRIVATE);
        String id = prefs.getString("_id", "");
        String name = prefs.getString("_name", "");
        String real_name = prefs.getString("_real_name", null);
        // Defaults when nothing is stored: real name private, birthday and mobile friend-only,
        // school public, top education type 5 and visible to all.
        int realNamePr = prefs.getInt("_real_name_pr", PRIVACY_PRIVATE);
        String avatar = prefs.getString("_avatar", "");
        String savatar = prefs.getString("_savatar", "");
        int gender = prefs.getInt("_gender", 0);

        String birthday = prefs.getString("_birthday", "");

        String constellationIndex = prefs.getString("_constellation", "");

        int birthdayPr = prefs.getInt("_birthday_pr", PRIVACY_FRIEND);

        int verifyState = prefs.getInt("_verify_state", 0);

        String birth_province = prefs.getString("_birth_province", "");
        // The ids default to "0", which is non-empty, so they are always assigned and end as 0
        // when absent.
        String birth_province_id = prefs.getString("_birth_province_id", "0");
        String birth_city = prefs.getString("_birth_city", "");
        String birth_city_id = prefs.getString("_birth_city_id", "0");

        String schoolAddressProvinceId = prefs.getString("_college_address_province_id", "");
        String schoolAddressCityId = prefs.getString("_college_address_city_id", "");
        String schoolAddress = prefs.getString("_college_address", "");
        String school = prefs.getString("_college", "");
        String school_group_id = prefs.getString("_school_group_id", "");
        String collegeServerId = prefs.getString("college_server_id", "");
        String facultyServerId = prefs.getString("_college_faculty_server_id", "");
        String faculty = prefs.getString("_college_faculty", "");
        String shoolClass = prefs.getString("_college_faculty_class", "");
        String year = prefs.getString("_college_year", "");
        int schoolPr = prefs.getInt("_college_faculty_pr", PRIVACY_PUBLIC);

        String mobile = prefs.getString("_mobile", "");
        int mobilePr = prefs.getInt("_mobile_pr", PRIVACY_FRIEND);

        int topEduType = prefs.getInt("_top_edu_type", 5);

        String signature = prefs.getString("_signature", "");

        int visible = prefs.getInt("_visible", VISIBLE_ALL);

        String level = prefs.getString("_level", "0");

        String honorary_title = prefs.getString("_honorary_title", "");

        String privilege = prefs.getString("_privilege", "");

        String wifiUrl = prefs.getString("_wifi_url", "");

        String wifiApiPrivilege = prefs.getString("_wifi_api_privilege", "");

        String expApiPrivilege = prefs.getString("_exp_api_privilege", "");

        String addCreditSum = prefs.getString("_add_credit_sum", "");
        boolean hightestLevel = prefs.getBoolean("_hightest_level", false);
        String nextLevelCredit = prefs.getString("_next_level_credit", "");
        String honoraryTitleCount = prefs.getString("_honorary_title_count", "");

        // Wallet defaults: money and limit 0, coins "0", live type 1, and the text "1:1" for both
        // contrast strings.
        long money = prefs.getLong("money", 0);
        long limitMoney = prefs.getLong("limit_money", 0);
        String payToken = prefs.getString("pay_token", "");

        long credit_sum = prefs.getLong("_credit", 0);

        String goldCoin = prefs.getString("gold_coin",String.valueOf(0));
        String cloudCoin = prefs.getString("cloud_coin",String.valueOf(0));

        int userLiveType = prefs.getInt("user_live_type", 1);
        String cloudCurrencyGold = prefs.getString("cloud_contrast_gold", String.valueOf("1:1"));
        String cloudCurrencyWallet = prefs.getString("cloud_contrast_wallet", String.valueOf("1:1"));

        profile.id=id;
        // The user id always comes from the login cookie, not from the file.
        profile.user_id = LoochaCookie.getLoochaUserId();
        profile.name = name;
        profile.real_name = real_name;
        profile.realNamePr = realNamePr;
        profile.avatar = avatar;
        profile.savatar = savatar;
        profile.gender = gender;
        profile.credit_sum = credit_sum;
        // Assigned directly rather than through setBirthday, so here the constellation comes only
        // from the stored index.
        if(!TextUtils.isEmpty(birthday)){
            profile.birthday = ConvertUtil.stringToLong(birthday);
        }
        profile.birthdayPr = birthdayPr;

        int stringToInt = ConvertUtil.stringToInt(constellationIndex, -1);
        if (stringToInt != -1) {
            profile.constellation = Constellation.fromIndex(stringToInt);
        }

        profile.verifyState = verifyState;

        profile.birth_province = birth_province;
        if (!TextUtils.isEmpty(birth_province_id)) {
            profile.birth_province_id = ConvertUtil.stringToLong(birth_province_id);
        }
        profile.birth_city = birth_city;
        if (!TextUtils.isEmpty(birth_city_id)) {
            profile.birth_city_id = ConvertUtil.stringToLong(birth_city_id);
        }
        profile.school_address_province_id = schoolAddressProvinceId;
        profile.school_address_city_id = schoolAddressCityId;
        profile.school_address = schoolAddress;
        profile.school_group_id = school_group_id;
        profile.school = school;
        profile.school_server_id = collegeServerId;
        profile.faculty = faculty;
        profile.faculty_server_id = facultyServerId;
        profile.school_class = shoolClass;
        profile.school_year = year;
        profile.schoolPr = schoolPr;
        profile.mobile = mobile;
        profile.mobilePr = mobilePr;
        profile.topEduType = topEduType;
        profile.signature = signature;
        profile.visible = visible;
        if(!TextUtils.isEmpty(level)){
            profile.level = ConvertUtil.stringToInt(level);
        }
        // An empty stored privilege keeps the value profile already has; the same applies to the
        // two API strings below.
        if(!TextUtils.isEmpty(privilege)){
            profile.privilege = privilege;
        }

        if(!TextUtils.isEmpty(wifiApiPrivilege)){
            profile.wifiApiPrivilege = wifiApiPrivilege;
        }

        if(!TextUtils.isEmpty(expApiPrivilege)){
            profile.expApiPrivilege = expApiPrivilege;
        }

        profile.wifiUrl = wifiUrl;
        profile.honorary_title=honorary_title;
        // Realtime values that updatePreferences does not save, such as props_count or
        // visit_count, are left as they were on profile.
        profile.realtimeInfo.add_credit_sum=addCreditSum;
        profile.realtimeInfo.isHightestLevel=hightestLevel;
        profile.realtimeInfo.next_level_credit=nextLevelCredit;
        profile.realtimeInfo.honorary_title_count=honoraryTitleCount;
        profile.realtimeInfo.money=money;
        profile.realtimeInfo.limitMoney=limitMoney;
        profile.realtimeInfo.payToken=payToken;
        profile.realtimeInfo.goldCoin=goldCoin;
        profile.realtimeInfo.cloudCoin=cloudCoin;
        profile.realtimeInfo.setUserLiveType(userLiveType);
        profile.realtimeInfo.gProp = cloudCurrencyGold;
        profile.realtimeInfo.cProp = cloudCurrencyWallet;

    }


    /**
     * Skips nulls, so the key's previous value stays in the file; an empty string is written and
     * replaces it.
     */
    public static void putEditorValuesNotNull(SharedPreferences.Editor editor, String key,
                                               String value) {
        if (value != null) {
            editor.putString(key, value);
        }
    }
}
