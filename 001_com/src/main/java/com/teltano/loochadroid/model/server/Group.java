/*
 * Models a chat group as read from server JSON: ids, names, counts and codes are mostly strings,
 * tags is a list and loc holds location data. parseObjectData turns a JSON payload into a new
 * Group, and the copy constructor duplicates another group's fields. equals treats two groups as
 * the same when their ids match. Type and attribute codes are kept as strings, so helpers such as
 * isGradeGroup compare against the string form of the int constants.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.HashUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Group extends BaseContent implements ServerEntity<String>, Serializable {
	public static final long serialVersionUID = 3976040512520515946L;
	public static final String TAG_ALL = "tag_all";
	public static final String TAG_COMMUNITY = "tag_community";
	public static final String TAG_ABORABLE = "tag_aborable";
	public static final String TAG_MUSIC = "tag_music";
	public static final String TAG_SPORTS = "tag_sports";
	public static final String TAG_MOVIES = "tag_movies";
	public static final String TAG_PET = "tag_pet";
	public static final String TAG_TRAVEL = "tag_travel";
	public static final String TAG_GAME = "tag_game";
	public static final String TAG_PHOTOGRAPHY = "tag_photography";
	public static final String TAG_JOB = "tag_job";
	public static final String TAG_LOCAL_SCHOOL = "tag_local_school";
	public static final String TAG_FOOD = "tag_food";
	public static final String TAG_HUMOR = "tag_humor";
	public static final String TAG_LEISURE = "tag_leisure";
	public static final String TAG_LEAGUE_ALL = "tag_league_all";
	public static final String TAG_LEAGUE_ORG = "tag_league_org";
	public static final String TAG_LEAGUE_FACULTY = "tag_league_faculty";
	public static final String TAG_LEAGUE_STUDENT_UNION = "tag_league_student_union";
	public static final String TAG_LEAGUE_STUDENT = "tag_league_student";
	public static final int MAX_TAG_COUNT = 3;

	public static final int NOTIFY = 1;
	public static final int NOT_NOTIFY = 0;

	/**
	 * Holds the same values as TYPE_PUBLIC, TYPE_PUBLIC_REQ and TYPE_HIDE below (0, 1, 2).
	 */
	public static final int[] TYPES = new int[] { 0, 1, 2 };

	public static final int DEFAULT_ATTRIBUTE = 0;
	public static final int ATTRIBUTE_NORMAL_GROUP = 0;
	public static final int ATTRIBUTE_ENTERPRISE_GROUP = 1;
	public static final int ATTRIBUTE_DEPARTMENT_GROUP = 2;
	public static final int ATTRIBUTE_PROFILE_GROUP = 3;
	public static final int ATTRIBUTE_CAMPUS_GROUP = 4;
	public static final int ATTRIBUTE_CAMPUS_CLASS_GROUP = 5;
	public static final int ATTRIBUTE_CAMPUS_ORTHER_GROUP = 6;
	public static final int ATTRIBUTE_ENTERPRISE_MEETING = 7;
	public static final int ATTRIBUTE_GROUP = 8;
	public static final int ATTRIBUTE_COMPETE_GROUP = 10;
	/**
	 * Codes for the string in attribute. The values 9 and 11 to 13 are not defined here.
	 */
	public static final int ATTRIBUTE_CHAT_ROOM = 14;//聊天室

	/**
	 * The two values that isInvitedGroup takes.
	 */
	public static final int INVITED_GROUP = 1;
	public static final int NOT_INVITED_GROUP = 0;
	public static final int TYPE_PUBLIC = 0;

	public static final int TYPE_PUBLIC_REQ = 1;
	public static final int TYPE_HIDE = 2;
	/**
	 * System types lie from 200 to 250, and the campus grade and class types 201 and 202 fall
	 * inside that range.
	 */
	public static final int TYPE_SYSTEM_MIN = 200;
	public static final int TYPE_SYSTEM_MAX = 250;
	public static final int TYPE_SYSTEM_CAMPUS_GRADE = 201;
	public static final int TYPE_SYSTEM_CAMPUS_CLASS = 202;

	public String id;
	public String user_id;
	public String name;
	public String description;
	public String disabled;
	public String time;
	public String update_time;
	public String attribute;
	public String owner_id;
	public String enterprise_id;
	public String type;
	public String def_privilege;
	public String logo;
	public String privilege;
	public List<String> tags;
	public String member_count;
	public String max_member;
	public UserEntity manager;
	public String all_credit;
	public String verify;
	/**
	 * May be null when the JSON lacks it. The copy constructor maps null to NOTIFY.
	 */
	public Integer receiveMsg;// 0不接收消息 ，1接收消息

	public String searchWord;

	public String inviteMessageId;

	/**
	 * Defaults to NOT_INVITED_GROUP (0) unless set.
	 */
	public int isInvitedGroup = NOT_INVITED_GROUP;

	public boolean atFlag = false;

	public String qrcode;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getDisabled() {
		return disabled;
	}

	public long logoId;

	/**
	 * Returns only the first tag, trimmed, or an empty string when tags is null or empty, because
	 * the loop breaks after one element.
	 */
	public String getTagsStr() {
		StringBuilder maps = new StringBuilder();
		if (this.tags != null) {
			for (String s : this.tags) {
				maps.append("");
				maps.append(s);
				break;
			}
		}
		return maps.toString().trim();
	}

	public String cover;
	public String cover_id;
	public String school_group_id;
	public String signature; // 签名
	public String province_id;
	public String city_id;
	public String school_id;
	public String school_name;

	public GroupLoc loc;

	/**
	 * Any exception during parsing is printed and null is returned, so callers must handle a null
	 * result.
	 */
	@Override
	public BaseContent parseObjectData(String json) {
		Group group = null;
		try {
			group = JsonUtil.getObject(json, Group.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return group;
	}

	/**
	 * 判断是否是年级群
	 */
	public boolean isGradeGroup() {
		// type is a string, so it is compared with "201". A null type gives false.
		String string = String.valueOf(TYPE_SYSTEM_CAMPUS_GRADE);
		return string.equals(type);
	}

	/** Whether this is a campus class group (type 202). */
	public boolean isClassGroup() {
		return String.valueOf(TYPE_SYSTEM_CAMPUS_CLASS).equals(type);
	}

	/**
	 * Returns String.valueOf(LEAGUE_VERIFY_SUCCESS), i.e. "2", for a grade group whatever the
	 * verify field holds. Otherwise it returns verify as stored.
	 */
	public String getVerify() {// 年级群,都是已认证的
		return isGradeGroup() ? String.valueOf(LEAGUE_VERIFY_SUCCESS) : verify;
	}

	public static int LEAGUE_VERIFY_ALL = -1;
	public static int LEAGUE_VERIFY_GROUP = 0;
	public static int LEAGUE_VERIFY_LEAGUE = 1;
	public static int LEAGUE_VERIFY_SUCCESS = 2;

	/**
	 * Allocates a fresh GroupLoc so loc is non-null on a group built this way.
	 */
	public Group() {
		loc = new GroupLoc();
	}

	/**
	 * Copies most fields. tags gets its own new list, empty if the source had none, while manager
	 * and loc are shared with the source object. privilege, atFlag and logoId are not copied and
	 * keep their defaults. A null source leaves every field at its declared default, so loc and
	 * receiveMsg stay null.
	 */
	public Group(Group group) {
		if (group != null) {
			id = group.id;
			user_id = group.user_id;
			name = group.name;
			description = group.description;
			disabled = group.disabled;
			time = group.time;
			update_time = group.update_time;
			attribute = group.attribute;
			owner_id = group.owner_id;
			enterprise_id = group.enterprise_id;
			type = group.type;
			def_privilege = group.def_privilege;
			logo = group.logo;
			tags = new ArrayList<String>();
			if (group.tags != null) {
				tags.addAll(group.tags);
			}
			member_count = group.member_count;
			max_member = group.max_member;
			manager = group.manager;
			all_credit = group.all_credit;
			searchWord = group.searchWord;
			inviteMessageId = group.inviteMessageId;
			cover = group.cover;
			cover_id = group.cover_id;
			school_group_id = group.school_group_id;
			signature = group.signature;
			verify = group.verify;
			province_id = group.province_id;
			city_id = group.city_id;
			school_id = group.school_id;
			school_name = group.school_name;
			isInvitedGroup = group.isInvitedGroup;
			receiveMsg = group.receiveMsg == null ? NOTIFY : group.receiveMsg;
			loc = group.loc;
			qrcode = group.qrcode;
		}
	}

	@Override
	public boolean equals(Object object) {
		// Equal only to another Group with the same non-null id, so a group whose id is null
		// equals nothing.
		return object instanceof Group && getId() != null && getId().equals(((Group) object).getId());
	}

	@Override
	public int hashCode() {
		int hash = 23;
		HashUtil.appendHash(hash, id);
		return hash;
	}

	public String getCover() {
		return cover;
	}

	public String getCover_id() {
		return cover_id;
	}

	public String getDescription() {
		return description;
	}

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public String getInviteMessageId() {
		return inviteMessageId;
	}

	public int getIsInvitedGroup() {
		return isInvitedGroup;
	}

	public String getLogo() {
		return logo;
	}

	public UserEntity getManager() {
		return manager;
	}

	public String getMax_member() {
		return max_member;
	}

	public String getMember_count() {
		return member_count;
	}

	public String getName() {
		return name;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}


	public void setCover_id(String cover_id) {
		this.cover_id = cover_id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public void setMax_member(String max_member) {
		this.max_member = max_member;
	}
}
