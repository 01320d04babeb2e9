/*
 * Jackson model of a relationship between the user and another person. It holds each side's
 * relation state and SMS state as numeric strings, plus profile fields. The instance checks parse
 * ustate and fstate, while the static helpers apply the same tests to ints that are already
 * parsed.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Friend extends BaseServerEntity {
	
	public static final int STATE_DELETE = 0;		/* 删除关系 */
	public static final int STATE_IGNORE = 1;		/* 忽略关系 */
	public static final int STATE_ACCEPT = 2;		/* 相互关注*/
	public static final int STATE_DUMMY	 = -1;  	/* Dummy 状态*/
	
	/*
	 * 校区管理员标记
	 */
	public static final int CAMPUS_ADMIN_FLAG = 1;
	
	/*
	 * 私信标记
	 */
	public static final int PM_FLAG_FIRST_SIGHT_LOVE = 10; //一见钟情消息
	
	/* 好友短信状态 */ 
	public static final int STATE_SMS_INIT    = 0;         /* 初始状态 */
	public static final int STATE_SMS_PADDING = 1;         /* 正在等待回复 */
	public static final int STATE_SMS_ACCEPT  = 2;         /* 同意接收好友短信 */
	public static final int STATE_SMS_REJECT  = 3;         /* 拒绝接收好友短信 */

	/*
	 * 管理员等级
	 */
	public static final int ADMIN_LEVEL_CAMPUS = 0;	//校区管理员等级
	public static final int ADMIN_LEVEL_GAME = 1;	//游戏管理员等级
	
	public String user;
	public String friend;
	public String ustate;
	public String fstate;
	public String time = ""; /* 关注时间或被关注时间，默认为""*/
	public String update;
	public String name;
	public String avatar;
	public String usmsstate;
	public String fsmsstate;
	public String level;		//管理员权限
	public String to;
	public String flag; /*校区管理员标记 1：校区管理员 null：非校区管理员*/
	public String verifyState;/*状态  1 表示待审核  2 表示好友审核通过  3 表示好友审核不通过  null 或其他表示非好友禁用*/
	public String pmflag; /*消息标记*/
	public String mobile;
	public String alias; //别名
	public String profile; //个人签名
	public boolean deleteCloseFriend;  /* 该属性用于显示双向删除的列表 */
	
	/**
	 * Needed by Jackson, because the four-argument constructor would otherwise remove the default
	 * one.
	 */
	public Friend(){}
	
	/**
	 * Builds a local entry and stores the other person's id in friend. ustate and fstate stay
	 * null, so the state checks cannot be used until they are set.
	 */
	public Friend(String id,String name,String avatar, String alias){
		this.friend = id;
		this.name = name;
		this.avatar = avatar;
		this.alias = alias;
	}
	
	/**
	 * @Description: 是否显示好友列表
	 */
	@JsonIgnore
	public boolean isFriendRelationship(){
		// True only when both sides are STATE_ACCEPT (2), as with ustate "2" and fstate "2". Both
		// fields must be numeric strings, because parseInt throws NumberFormatException on null or
		// other text.
		return Integer.parseInt(ustate) == STATE_ACCEPT && (Integer.parseInt(fstate) == STATE_ACCEPT);
	}

	/**
	 * @Description: 是否显示申请列表
	 */
	@JsonIgnore
	public boolean isDeleteRelationship(){
		// True only when both sides are STATE_DELETE (0). The same parsing precondition as
		// isFriendRelationship applies.
		return Integer.parseInt(ustate) == STATE_DELETE && (Integer.parseInt(fstate) == STATE_DELETE);
	}

	/**
	 * Int form of the isFriendRelationship test, for callers that already hold parsed states.
	 */
	public static boolean isCloseFriendRelationship(int ustate, int fstate){
		return ustate == STATE_ACCEPT && (fstate == STATE_ACCEPT);
	}
	public static boolean isCloseFriendRequestRelationship(int ustate, int fstate){
		// Requires the user side to be 0 (deleted) and the other side to be 1 (ignored). For
		// example, (0,1) gives true and (1,0) gives false.
		return ustate == STATE_DELETE && (fstate == STATE_IGNORE);
	}

	@Override
	@JsonIgnore
	public String getDisabled() {
		// Always reports "false", whatever the server sent.
		return "false";
	}

	@JsonIgnore
	public boolean isDeleteCloseFriend() {
		return deleteCloseFriend;
	}

	@JsonIgnore
	public void setDeleteCloseFriend(boolean deleteCloseFriend) {
		this.deleteCloseFriend = deleteCloseFriend;
	}

	public String getAlias() {
		return alias;
	}

	public String getFriend() {
		return friend;
	}

	public String getName() {
		return name;
	}
}
