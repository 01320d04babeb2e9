/*
 * Profile of a campus user as the server sends it: identity, avatar, school, privilege,
 * visibility, search-data and verification fields. Most values arrive as strings, including ones
 * such as privilege and visible, so comparing them with the int constants below needs a conversion
 * first.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Student extends BaseServerEntity {
	public static final String ANONYMOUS_STUDENT_SCHOOL_GROUP_ID = "0";

	public static final int PRIVILEGE_DEFAULT = 0;
	public static final int PRIVILEGE_NEWS = 1;
	public static final int PRIVILEGE_ANNOUNCEMENT = 2;
	public static final int PRIVILEGE_RULES = 4;

	/**
	 * 1 << 16 is 65536, a bit well above the NEWS, ANNOUNCEMENT and RULES flags (1, 2, 4), so it
	 * can be combined with them without overlap.
	 */
	public static final int PRIVILEGE_LEADER = 1 << 16;
	/**
	 * 0x7FFFFFFF is Integer.MAX_VALUE, with every non-sign bit set, so it contains all the flags
	 * above; PRIVILEGE_MAX below has the same value.
	 */
	public static final int PRIVILEGE_MANAGER = 0x7FFFFFFF;

	public static final int VERIFY_STATUS_UNCOMMITTED = 0;
	public static final int VERIFY_STATUS_VERIFYING = 1;
	public static final int VERIFY_STATUS_PASS = 2;
	public static final int VERIFY_STATUS_FAIL = 3;

	public static final int VISIBLE_CLOSED = 0;
	public static final int VISIBLE_OPEN = 1;
	public static final int VISIBLE_ONLY_FRIEND_OPEN = 2;

    public static final int SEARCH_DATA = 1;
    //首先搜索好友资料
    public static final int SEARCH_DATA_FIRST = 2;
    public static final int NOT_SEARCH_DATA = 0;
    public static final int PRIVILEGE_MAX = 0x7FFFFFFF;

    /**
     * Defaults to SEARCH_DATA_FIRST, that is 2.
     */
    public static final int DEFAULT_DATA_TYPE = SEARCH_DATA_FIRST;
	public String group_id;
	public String user_id;
	public String avatar;
	public String savatar;

	public String name;
	public String realName;
	public String level;
	public String signature;
	public String school_group_id;
	public String school_short_name;
	public String school_logo_url;
	public String school_customized_url;
	public String time;
	public String update_time;
	public String privilege;
	public String visible;
	public String honorary_title;
	public String credit_sum;
	public String add_credit;
	public String data_type;
	public String data;
	public String fdata;
	public String pdata;
	public long fileId;
	public String coverUrl;
    public String wifiUrl;
	/**
	 * Starts at -1 instead of Java's default 0.
	 */
	public int coverResId = -1;
	/**
	 * 详情验证状态 0未填写     1已填写未审核   2已通过   3被驳回
	 */
	public int verifyState;
	/**
	 * 语音
	 */
	public String audio_url;
	/**
	 * 手机号码
	 */
	public String login_mobile;





}
