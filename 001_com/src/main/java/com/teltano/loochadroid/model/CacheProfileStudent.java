/*
 * Holds one student profile as a serializable bag of fields: identity and display data, a school
 * history from primary school up to college, birth place, level and credit figures, privacy
 * settings and a set of boolean update flags. Each accessor reads or writes one field with no
 * validation or conversion, so values come back exactly as they were set. The only logic passes
 * the stored top education type to School's static isCollege and isTechnicalSchool checks. All
 * fields are non-transient, so the flags and privacy values are written out whenever an instance
 * is serialized.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.model.server.campus.School;

import java.io.Serializable;

public class CacheProfileStudent implements Serializable{

	/**
	 * Fixed stream identifier for Java serialization; a serialized instance that recorded a
	 * different value fails to deserialize with InvalidClassException, so change it only if older
	 * serialized copies may be discarded.
	 */
	private static final long serialVersionUID = 123752505200246617L;
	/**
	 * This sentinel is an int, while credit_sum below is kept as a String, so comparing the two
	 * needs a conversion by the caller.
	 */
	public static final int INVALIDATE_CREDIT_SUM = -1;

	/**
	 * A fresh instance starts at 5 rather than 0, and isTopEduTypeCollege and isTopTechnicalSchool
	 * pass that value to School until setTopEduType replaces it.
	 */
	private  int topEduType = 5;
	private String serverId;
	private String userId;
	private String name;
	private String avatar;
	private String savatar;
	private String signature;
	private String coverUrl;
	/**
	 * A cover can be given by coverUrl or by this int resource id; the two setters are independent
	 * and neither clears the other, so the class holds both without choosing between them.
	 */
	private int coverResId;
	private String birthday;
	private String college_address;
	private String constellation;

	private String mobile;
	private String college;
	private String college_faculty;
	private String college_faculty_class;
	private String schoolGroupId;

	private String college_faculty_server_id;
	private String college_address_province_id;

	/**
	 * Each school name in this block is paired with a separate year String and the pairs are set
	 * one field at a time, so a name can be present with a null year, or the reverse.
	 */
	private String college_year;
	private String college_server_id;

	private String technical_school;
	private String technical_school_year;

	private String high_school;
	private String high_school_year;
	private String junior_high_school;
	private String junior_high_school_year;
	private String primary_school;
	private String primary_school_year;

	/**
	 * Level and credit figures are stored as text, not numbers, and nothing here parses them, so
	 * readers must handle null and non-numeric values; canLevelUp is likewise a String rather than
	 * a boolean.
	 */
	private String level;
	private String credit_sum;
	private String honorary_title;
	private String add_credit_sum;
	private String next_level_credit;
    private String canLevelUp;
	private String school_short_name;
	private String school_logo_url;

	/**
	 * These counters default to 0, and because the setters do not check, they accept any long,
	 * including negative values.
	 */
	private long honorary_title_count;
	private long gift_count;
	private long props_count;

	/**
	 * Stored as a bare int with default 0; this class defines no named constants for its values.
	 */
	private int gender;

	private String birth_province_id;
	private String birth_province;
	private String birth_city_id;
	private String birth_city;

	private String audio_url;

	/**
	 * This update flag and the others in the class start false and change only through their
	 * setters. Nothing here resets a flag after it is used, so the code that acts on a flag must
	 * clear it.
	 */
	private boolean updateVoice = false;

	private int verifyState;
	
	public int getVerifyState() {
		return verifyState;
	}

	public void setVerifyState(int verifyState) {
		this.verifyState = verifyState;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}

	public boolean isUpdateVoice() {
		return updateVoice;
	}

	public void setUpdateVoice(boolean updateVoice) {
		this.updateVoice = updateVoice;
	}

	/**
	 * These constants match the privacy fields below only by name: setBirthdayPr, setMobilePr and
	 * setCollegePr store any int without checking it against these three values.
	 */
	public static final int PRIVACY_PUBLIC=0;
	public static final int PRIVACY_FRIEND=1;
	public static final int PRIVACY_PRIVATE=2;

	/**
	 * The default of 0 equals PRIVACY_PUBLIC, so a profile built without setting these fields
	 * reads as PRIVACY_PUBLIC for all three.
	 */
	private int birthdayPr;
	private int mobilePr;
	private int collegePr;
	private boolean updateCover = false;
	
	private boolean updateName = false;
    private boolean updateAvatar = false;
	private boolean needUpdatePreferences = false;
	/**
	 * Defaults to 0 and, unlike the privacy fields, has no named constants in this class.
	 */
	private int visible;
	public String getName() {
		return name;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getMobile() {
		return mobile;
	}
	public String getCollege() {
		return college;
	}
	public String getCollege_faculty() {
		return college_faculty;
	}
	public String getCollege_year() {
		return college_year;
	}
	public String getTechnical_school() {
		return technical_school;
	}
	public String getTechnical_school_year() {
		return technical_school_year;
	}
	public String getHigh_school() {
		return high_school;
	}
	public String getHigh_school_year() {
		return high_school_year;
	}
	public String getJunior_high_school() {
		return junior_high_school;
	}
	public String getJunior_high_school_year() {
		return junior_high_school_year;
	}
	public String getPrimary_school() {
		return primary_school;
	}
	public String getPrimary_school_year() {
		return primary_school_year;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * savatar is a second avatar string, independent of avatar; setAvatar does not touch it, so
	 * both must be set when the picture changes.
	 */
	public String getSavatar() {
		return savatar;
	}
	
	public void setSavatar(String savatar) {
		this.savatar = savatar;
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setCollege(String college) {
		this.college = college;
	}
	public void setCollege_faculty(String college_faculty) {
		this.college_faculty = college_faculty;
	}
	public void setCollege_year(String college_year) {
		this.college_year = college_year;
	}
	public void setTechnical_school(String technical_school) {
		this.technical_school = technical_school;
	}
	public void setTechnical_school_year(String technical_school_year) {
		this.technical_school_year = technical_school_year;
	}
	public void setHigh_school(String high_school) {
		this.high_school = high_school;
	}
	public void setHigh_school_year(String high_school_year) {
		this.high_school_year = high_school_year;
	}
	public void setJunior_high_school(String junior_high_school) {
		this.junior_high_school = junior_high_school;
	}
	public void setJunior_high_school_year(String junior_high_school_year) {
		this.junior_high_school_year = junior_high_school_year;
	}
	public void setPrimary_school(String primary_school) {
		this.primary_school = primary_school;
	}
	public void setPrimary_school_year(String primary_school_year) {
		this.primary_school_year = primary_school_year;
	}
	
	public String getCollege_faculty_class() {
		return college_faculty_class;
	}

	public void setCollege_faculty_class(String college_faculty_class) {
		this.college_faculty_class = college_faculty_class;
	}
	
	public String getSchoolGroupId() {
		return schoolGroupId;
	}

	public void setSchoolGroupId(String schoolGroupId) {
		this.schoolGroupId = schoolGroupId;
	}
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getBirthdayPr() {
		return birthdayPr;
	}

	public void setBirthdayPr(int birthdayPr) {
		this.birthdayPr = birthdayPr;
	}

	public int getMobilePr() {
		return mobilePr;
	}

	public void setMobilePr(int mobilePr) {
		this.mobilePr = mobilePr;
	}

	public int getCollegePr() {
		return collegePr;
	}

	public void setCollegePr(int collegePr) {
		this.collegePr = collegePr;
	}

	public String getCollege_address() {
		return college_address;
	}

	/**
	 * The college address text and college_address_province_id are separate fields with separate
	 * setters, so they can drift apart unless both are updated together.
	 */
	public void setCollege_address(String college_address) {
		this.college_address = college_address;
	}

	public boolean isNeedUpdatePreferences() {
		return needUpdatePreferences;
	}

	public void setNeedUpdatePreferences(boolean needUpdatePreferences) {
		this.needUpdatePreferences = needUpdatePreferences;
	}

	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public String getCollege_address_province_id() {
		return college_address_province_id;
	}
	public String getCollege_faculty_server_id() {
		return college_faculty_server_id;
	}
	public void setCollege_address_province_id(String college_address_province_id) {
		this.college_address_province_id = college_address_province_id;
	}
	public void setCollege_faculty_server_id(String college_faculty_server_id) {
		this.college_faculty_server_id = college_faculty_server_id;
	}

	public String getCollege_server_id() {
		return college_server_id;
	}

	public void setCollege_server_id(String college_server_id) {
		this.college_server_id = college_server_id;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getCoverResId() {
		return coverResId;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverResId(int coverResId) {
		this.coverResId = coverResId;
	}
    
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getBirth_province_id() {
		return birth_province_id;
	}

	public String getBirth_province() {
		return birth_province;
	}

	public String getBirth_city_id() {
		return birth_city_id;
	}

	public String getBirth_city() {
		return birth_city;
	}

	/**
	 * Birth province and city each keep an id alongside a display name; the four setters are
	 * independent, so changing an id without its name leaves the pair mismatched.
	 */
	public void setBirth_province_id(String birth_province_id) {
		this.birth_province_id = birth_province_id;
	}

	public void setBirth_province(String birth_province) {
		this.birth_province = birth_province;
	}

	public void setBirth_city_id(String birth_city_id) {
		this.birth_city_id = birth_city_id;
	}

	public void setBirth_city(String birth_city) {
		this.birth_city = birth_city;
	}

	public int getTopEduType() {
		return topEduType;
	}

	public void setTopEduType(int topEduType) {
		this.topEduType = topEduType;
	}

	/**
	 * Returns School.isCollege applied to the stored topEduType, so an instance that never called
	 * setTopEduType answers for the default 5.
	 */
	public boolean isTopEduTypeCollege(){
		return  School.isCollege(topEduType);
	}

	/**
	 * Uses the same delegation, to School.isTechnicalSchool; both checks read only topEduType,
	 * never the technical_school or college name fields.
	 */
	public boolean isTopTechnicalSchool(){
		return  School.isTechnicalSchool(topEduType);
	}

    public boolean isUpdateCover() {
        return updateCover;
    }

    public void setUpdateCover(boolean updateCover) {
        this.updateCover = updateCover;
    }

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getLevel() {
		return level;
	}
	public String getCredit_sum() {
		return credit_sum;
	}
	public String getHonorary_title() {
		return honorary_title;
	}
	public void setLevel(String level) {
		this.level = level;
	}

	public void setCredit_sum(String credit_sum) {
		this.credit_sum = credit_sum;
	}
	public void setHonorary_title(String honorary_title) {
		this.honorary_title = honorary_title;
	}

	public boolean isUpdateAvatar() {
		return updateAvatar;
	}
	public void setUpdateAvatar(boolean updateAvatar) {
		this.updateAvatar = updateAvatar;
	}

	public long getHonorary_title_count() {
		return honorary_title_count;
	}
	public void setHonorary_title_count(long honorary_title_count) {
		this.honorary_title_count = honorary_title_count;
	}
	public long getGift_count() {
		return gift_count;
	}
	public void setGift_count(long gift_count) {
		this.gift_count = gift_count;
	}
	public long getProps_count() {
		return props_count;
	}
	public void setProps_count(long props_count) {
		this.props_count = props_count;
	}
	

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public String getAdd_credit_sum() {
		return add_credit_sum;
	}

	public String getNext_level_credit() {
		return next_level_credit;
	}

	public String getCanLevelUp() {
		return canLevelUp;
	}

	public void setAdd_credit_sum(String add_credit_sum) {
		this.add_credit_sum = add_credit_sum;
	}

	public void setNext_level_credit(String next_level_credit) {
		this.next_level_credit = next_level_credit;
	}

	public void setCanLevelUp(String canLevelUp) {
		this.canLevelUp = canLevelUp;
	}

	public boolean isUpdateName() {
		return updateName;
	}

	public void setUpdateName(boolean updateName) {
		this.updateName = updateName;
	}

	/**
	 * school_short_name and school_logo_url are stored apart from college and college_server_id
	 * and are not derived from them.
	 */
	public String getSchool_short_name() {
		return school_short_name;
	}

	public void setSchool_short_name(String school_short_name) {
		this.school_short_name = school_short_name;
	}

	public String getSchool_logo_url() {
		return school_logo_url;
	}

	public void setSchool_logo_url(String school_logo_url) {
		this.school_logo_url = school_logo_url;
	}

	/**
	 * Constellation is held as its own String and is not computed from birthday, so changing the
	 * birthday leaves it unchanged.
	 */
	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}
}
