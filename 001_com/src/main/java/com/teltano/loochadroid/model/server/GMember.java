/*
 * Jackson model of a group membership: the member's UserEntity, group and school ids, times, a
 * privilege string and a disable flag. Most of the class is int constants for membership flags,
 * privilege bits, permission values and level ranges. None of them is applied to a field inside
 * this class. getDisabled and setDisabled map the inherited disabled property onto the disable
 * field.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GMember  extends BaseServerEntity{
	public static final long serialVersionUID = -3502682478740627047L;

	public static final int VISIABLE_YES = 1;
	public static final int VISIABLE_NO = 0;

	public static final int NEW_MEMBER = 1;
	public static final int NORMAL_MEMBER = 0;
	
	public static final Boolean outGroup = true;
	public static final Boolean inGroup = false;

	/**
	 * Campus privileges are single bits between these bounds. MAX, 0x1000, is the same bit as
	 * modify-privilege.
	 */
	public static final int PRIVILEGE_CAMPUS_LIMIT_MIN = 0x00000000;
	public static final int PRIVILEGE_CAMPUS_LIMIT_MAX = 0x00001000;
	public static final int PRIVILEGE_CAMPUS_CURRICULUM_SCHEDULE = 0x00000008;
	public static final int PRIVILEGE_CAMPUS_EDIT_GROUP_INFO = 0x00000800;
	public static final int PRIVILEGE_CAMPUS_MODIFY_PRIVILEGE = 0x00001000;
	public static final int PRIVILEGE_CAMPUS_DELETE_USER = 0x00000400;
	public static final int PRIVILEGE_CAMPUS_ADD_USER = 0x00000200;
	public static final int PRIVILEGE_CAMPUS_DELETE = 0x00000100;
	public static final int PRIVILEGE_CAMPUS_ANNOUNCEMENT = 0x00000080;
	public static final int PRIVILEGE_CAMPUS_MESSAGE = 0x00000020;

    public static final int PRIVILEGE_CAMPUS_SHARE = 0x00000040;

    public static final int PRIVILEGE_CAMPUS_JOIN = 0x00000002;
	public static final int PRIVILEGE_CAMPUS_QUIT = 0x00000004;

    /**
     * Owner sets every bit of a positive int. Admin 0x74 is member 0x34 plus the share bit 0x40,
     * and both include message 0x20 and quit 0x04.
     */
    public static final int PRIVILEGE_GROUP_OWNER = 0x7FFFFFFF;
	public static final int PRIVILEGE_GROUP_ADMIN = 0x00000074;
	public static final int PRIVILEGE_GROUP_MEMBER = 0x00000034;

    /**
     * Read, public and comment combine to 0x1|0x2|0x4 = 0x7. The qualified references to constants
     * declared below are allowed because they are compile-time constants.
     */
    public static final int PRIVILEGE_DEFAULT = GMember.PRIVILEGE_READ | GMember.PRIVILEGE_PUBLIC | GMember.PRIVILEGE_COMMENT;
	/**
	 * Manager 0x1F sets all five basic bits, from read 0x1 through delete 0x10.
	 */
	public static final int PRIVILEGE_MANAGER = 0x0000001F;
	public static final int PRIVILEGE_DELETE = 0x00000010;
	public static final int PRIVILEGE_ADD = 0x00000008;
	public static final int PRIVILEGE_COMMENT = 0x00000004;
	public static final int PRIVILEGE_PUBLIC = 0x00000002;
	public static final int PRIVILEGE_READ = 0x00000001;

	/*群活动的增删改审批任务的权限标识*/
    public static final int VAL_DEFAULT = 0x00000066; /*普通用户*/
    /**
     * VAL_DEFAULT above is 0x66, which is the join, quit, message and share bits together.
     */
    public static final int VAL_ACTIVITY_JOIN = 0x00000002; /*报名提交申请*/
    public static final int VAL_ACTIVITY_QUIT = 0x00000004; /*退出活动成员*/
    public static final int VAL_ACTIVITY_SUBJECT = 0x00000008; /*修改活动主题*/
    public static final int VAL_ACTIVITY_SCORES = 0x00000010; /*调整成员积分*/
    public static final int VAL_ACTIVITY_MESSAGE = 0x00000020; /*活动发消息*/
    public static final int VAL_ACTIVITY_SHARE = 0x00000040; /*活动发分享消息*/
    public static final int VAL_ACTIVITY_BROADCAST = 0x00000080; /*活动广播*/
    /**
     * Activity values stay below 0x1000. The group member values start at 0x2000, and
     * VAL_GROUP_MANAGER_MIN equals this MAX.
     */
    public static final int VAL_ACTIVITY_MAX = 0x00001000;
    public static final int VAL_ACTIVITY_MIN = 0x00000000;

	/*群成员的增删改审批任务的权限标识*/
    public static final int VAL_GROUP_ADD_USER = 0x00002000; /*群邀请成员*/
    public static final int VAL_GROUP_DEL_USER = 0x00004000; /*群删除成员*/
    public static final int VAL_GROUP_ELEVATED = 0x00008000; /*群成员提升*/
    public static final int VAL_GROUP_MANAGER_MAX = 0x00010000;
    public static final int VAL_GROUP_MANAGER_MIN = 0x00001000;

	public static final String ROLE_LOOCHA_MANAGER = "loocha manager";
	/*微聊管理员的等级*/
	public static final int LVL_LOOCHA_MANAGER = 0x0000001F;
	public static final int LVL_LOOCHA_GROUP_MANAGER_MIN = 0x00000014;
	public static final int LVL_LOOCHA_GROUP_MANAGER_MAX = 0x0000001B;


	public static final String ROLE_GROUP_CREATOR = "creator";
	/*群主的等级*/
	public static final int LVL_GROUP_CREATOR_MIN = 0x00000010;
	public static final int LVL_GROUP_CREATOR_MAX = 0x00000014;

	/*群管理员的等级*/
	public static final int LVL_GROUP_MANAGER_MIN = 0x0000000C;
	public static final int LVL_GROUP_MANAGER_MAX = 0x00000010;

	/*群活动的增删改审批任务的等级*/
	public static final int LVL_GROUP_ACTIVITY_MIN = 0x00000000;
	public static final int LVL_GROUP_ACTIVITY_MAX = 0x0000000C;

	public String time;
	public String update_time;
	public UserEntity member;
	/**
	 * Kept as a string, so it must be parsed before it can be tested against the int constants
	 * above.
	 */
	public String privilege;
	public String group_id;
	public String school_name;
	public String disable;
	@Override
	@JsonIgnore
	public String getDisabled() {

		// Reads the disable field that setDisabled writes, so the getter and setter stay in step.
		return disable;
	}

	@Override
	public void setDisabled(String disabled) {
		this.disable = disabled;
	}
}
