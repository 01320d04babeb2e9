/*
 * Serializable holder of public profile fields for a student: school and college details,
 * birthplace, level and credit values, gift and title counts, and privacy settings. Privacy levels
 * sit in the int fields ending in Pr and take the PRIVACY_ constants. The boolean update flags all
 * start false. The two helper methods classify topEduType by passing it to School.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.model.server.campus.School;

import java.io.Serializable;

public class CacheProfileStudent implements Serializable{

	private static final long serialVersionUID = 123752505200246617L;
	/**
	 * Sentinel of -1 for a credit sum that is not valid; credit_sum itself is held as a String.
	 */
	public static final int INVALIDATE_CREDIT_SUM = -1;
	/**
	 * Privacy levels stored in the Pr fields; because ints default to 0, collegePr, mobilePr and
	 * birthdayPr start as PRIVACY_PUBLIC.
	 */
	public static final int PRIVACY_PUBLIC = 0;
	public static final int PRIVACY_FRIEND = 1;
	public static final int PRIVACY_PRIVATE = 2;
	public String userId;
	public String serverId;
	public String name;
	public String avatar;
	public String savatar;
	public String coverUrl;
	public int coverResId;
	public int gender;
	public String birthday;
	public String constellation;
	public String schoolGroupId;
	public String school_customized_url;
	public String school_logo_url;
	public String school_short_name;
	public String high_school;
	public String junior_high_school;
	public String technical_school;
	public String primary_school;
	public String high_school_year;
	public String junior_high_school_year;
	public String technical_school_year;
	public String primary_school_year;

	public String college;
	public String college_server_id;
	public String college_address;
	public String college_address_province_id;
	public String college_address_city_id;
	public String college_faculty;
	public String college_faculty_server_id;
	public String college_year;
	public String college_faculty_class;
	public int collegePr;
	public String mobile;
	public int mobilePr;
	public String birth_province_id;
	public String birth_province;
	public String birth_city_id;
	public String birth_city;
	public String signature;
	public String realName;
	/**
	 * Unlike the other Pr fields, the real name starts as PRIVACY_PRIVATE instead of the zero
	 * default.
	 */
	public int realNamePr = PRIVACY_PRIVATE;
	public int birthdayPr;
	public int verifyState;
	public String level;
	public String next_level_credit;
	public String canLevelUp;
	public String credit_sum;
	public String add_credit_sum;
	public String honorary_title;
	/**
	 * Starts at 5, and both helper methods read this value until something reassigns it.
	 */
	public int topEduType = 5;
	public int visible;
	public long gift_count;
	public long props_count;
	public long honorary_title_count;
	public boolean updateCover = false;
	public boolean updateName = false;
	public boolean updateAvatar = false;
	public boolean needUpdatePreferences = false;

	public String audio_url;
	public boolean updateVoice = false;

	/**
	 * The result depends only on topEduType, not on the college string fields.
	 */
	public boolean isTopEduTypeCollege() {
		return School.isCollege(this.topEduType);
	}

	public boolean isTopTechnicalSchool() {
		return School.isTechnicalSchool(this.topEduType);
	}
}
