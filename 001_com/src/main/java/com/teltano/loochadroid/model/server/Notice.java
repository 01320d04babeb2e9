/*
 * Holds one server notice as received from JSON: a numeric type code kept as text, sender fields,
 * a read flag, and a payload that lives either as raw text in object_data or as a parsed
 * BaseContent in base. getBase() parses the text through AppFramework and clears it, while
 * getObject_data() turns base back into text and drops base, so calling the two getters moves the
 * payload between its two forms. When Jackson writes a Notice, getBase is ignored, so the payload
 * goes out through getObject_data. The TYPE_ constants are the numeric codes that the type field
 * is compared against.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.utils.ConvertUtil;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notice extends BaseServerEntity implements BaseContainer{
	private static final long serialVersionUID = 2145529685791609490L;

	/**
	 * The TYPE_ALL_ values 0 to 3 reuse numbers held by other TYPE_ constants, such as 1 for
	 * TYPE_SPACE_NOTICE, so a value's meaning depends on where it is used.
	 */
	public static final int TYPE_ALL_NOTICE = 0;
	public static final int TYPE_ALL_SYSTEM_NOTICE = 1;
	public static final int TYPE_ALL_GROUP_NOTICE = 2;
	public static final int TYPE_ALL_SIGHT_NOTICE = 3;

	/**
	 * 系统通知将分为：客户端消息跟随服务端数据表的消息，程序自身消息。
	 * 对于外部消息则较为简单，直接使用服务端消息类型。
	 * 对于内部产生的消息，则简单的设置为负数。这些负数将不与服务端产生冲突
	 */

	public static final int TYPE_SYSTEM_NOTICE = 0;

	public static final int TYPE_SYSTEM_UPDATE_APK = -1;

	/**
	 * TYPE_GROUP_MIN and TYPE_GROUP_MAX bound the group codes: the group constants here run from
	 * 10 to 31, all between the two bounds.
	 */
	public static final int TYPE_GROUP_MIN = 10;

	public static final int TYPE_GROUP_QUIT = 10;

	//用户申请加入一个组
	public static final int TYPE_GROUP_REQUEST_JOIN = 11;

	//删除已经存在的组
	public static final int TYPE_GROUP_DELETE = 12;

	//管理员邀请用户加入组
	public static final int TYPE_GROUP_OWNER_INVITE = 13;

	//组成员邀请好友
	public static final int TYPE_GROUP_MEMBER_INVITE = 14;

	//移除用户
	public static final int TYPE_GROUP_DELETE_MEMBER = 15;

	//修改一个组的名字
	public static final int TYPE_GROUP_ALTER_NAME = 16;

	//管理员同意用户申请
	public static final int TYPE_GROUP_OWNER_RESPONSE_REQUEST_JOIN_AGREE = 17;

	//管理员拒绝用户申请
	public static final int TYPE_GROUP_OWNER_RESPONSE_REQUEST_JOIN_REFUSE = 18;

	//用户接受管理员邀请
	public static final int TYPE_GROUP_MEMBER_RESPONSE_OWNER_INVITE = 19;

	//用户已经成为组成员
	public static final int TYPE_GROUP_MEMBER_JOIN = 20;

	//群成员数量不足
	public static final int TYPE_GROUP_MEMBER_COUNT_NOT_ENOUGH = 21;

	//群主发布公告
	public static final int TYPE_GROUP_ANNOUNCE = 22;

	public static final int TYPE_GROUP_NOTICE_OWNER_LOC_TAG = 23;

	public static final int TYPE_GROUP_SPACE_SHOW_MESSAGE = 31;

	public static final int TYPE_GROUP_MAX = 50;

	public static final int TYPE_INFO_COMMENT_REPLY	= 3;

	public static final int TYPE_SPACE_AS_HOTEST_MESSAGE = 120;

	public static final int TYPE_SPACE_NOTICE_SHARE = 119;

	public static final int TYPE_SPACE_MESSAGE_AT_NOTICE = 4;

	// 学生收到的消息
    public static final int TYPE_SPACE_NOTICE = 1;

	// 空间回复
	public static final int TYPE_SPACE_NOTICE_REPLY = 2;

	// 泡泡piu消息 (匿名、非匿名留言)
	public static final int TYPE_SPACE_NOTICE_LEAVE_MESSAGE = 112;

	// 泡泡piu的回复
	public static final int TYPE_SPACE_NOTICE_LEAVE_MESSAGE_REPLY = 113;

	public static final int TYPE_SPACE_NOTICE_BOLL_MESSAGE_OWNER = 115;

	public static final int TYPE_SPACE_NOTICE_CREATE_BREAK_MESSAGE = 116;

	public static final int TYPE_SPACE_NOTICE_CREATE_BREAK_MESSAGE_AT = 117;

	public static final int TYPE_SPACE_NOTICE_BOLL_MESSAGE_AT = 118;

	public static final int TYPE_SPACE_NOTICE_REWARD_MESSAGE = 132;
    
    //话题通知
    public static final int TYPE_SPACE_THEME_NOTICE= 131;
    
    //评论点赞消息
    public static final int TYPE_SPACE_COMMENT_PRAISE_MESSAGE= 133;

	public static final int TYPE_SPACE_PK_INVITE_ENTER = 100;
	public static final int TYPE_SPACE_PK_INVITE_VOTE_BET = 101;
	public static final int TYPE_SPACE_PK_NOTICE_OWNER_PK_START = 102;
	public static final int TYPE_COMPETE_WIN_SCORE_NOTICE = 103;
	public static final int TYPE_SPACE_PK_DELETE_CHANGER_NOTICE = 104;

	public static final int TYPE_SPACE_GAME_PROPS = 105;
	public static final int TYPE_SPACE_PK_LOSE_SCORE_NOTICE = 110;
	
	
	public static final int TYPE_SPACE_VERIFY_STATE_SUCCESSFUL = 106;
	public static final int TYPE_SPACE_VERIFY_STATE_FAIL = 107;
	//空间用户通知
	public static final int TYPE_SPACE_NOTICE_USER_MESSAGE = 111;
	
	public static final int TYPE_WEALTH_PRODUCT = 400;

	// 用户相关
	public static final int TYPE_USER_LEVEL_UP = 7;
	public static final int TYPE_USER_COMPETE_MESSAGE = 8;
	public static final int TYPE_USER_GIFT_MESSAGE = 9;
	
	//话题评论
	public static final int TYPE_THEME_NOTICE_COMMENT = 128;
	//话题评论回复
	public static final int TYPE_THEME_NOTICE_COMMENT_REPLY = 129;

	public static final int TYPE_STAT_USER_RANK_NOTICE = 6;
	public static final int TYPE_STAT_MESSAGE_NOTICE = 5;

    public static final int TYPE_COLLECTION_PIECE_GET = 121;
    public static final int TYPE_COLLECTION_COMPLETE_GET = 122;

    public static final int TYPE_SPACE_TELECOM_ACTIVITY_PM=123;
    
    public static final int TYPE_SPACE_TELECOM_ACTIVITY_LEAVE=124;

    public static final int TYPE_SPACE_TELECOM_OTHER_ACTIVITY_PM=125;
    
    public static final int TYPE_SPACE_TELECOM_OTHER_ACTIVITY_LEAVE=126;

    public static final int TYPE_SPACE_GROUP_CREATE_COMMENT = 127;
    //点赞消息
    public static final int TYPE_SIGHT_LOVE = 300;

	/**
	 * Numeric type code kept as text. getBaseType and getObject_data parse it, and the is...Notice
	 * checks compare it with String.valueOf of the constants.
	 */
	private String type;
	/**
	 * Raw payload text as received from the server; getBase() sets it to null once it has parsed
	 * it.
	 */
	private String object_data;
	private String enterprise_id;
	private String time;
	private String read; //是否已读取
	private String user_id;
	private String user_name;
	private String avatar;
	private String paper;
	/**
	 * Cache of the parsed payload, kept out of JSON. getBase() or setBase fills it, and
	 * getObject_data drops it after writing it back as text.
	 */
	@Deprecated
	@JsonIgnore
	private BaseContent base;

	@Deprecated
	@JsonIgnore
	private boolean fromPush=false;

	/**
	 * Left empty so Jackson can create an instance before it fills the fields.
	 */
	public Notice(){
		
	}
	/**
	 * Copies every field one to one, and base is the same object reference, so a change made
	 * through one copy's parsed payload shows in the other.
	 */
	public Notice(Notice scope) {
		super();
		this.setId(scope.getId());
		this.type = scope.type;
		this.base = scope.base;
		this.object_data = scope.object_data;
		this.enterprise_id = scope.enterprise_id;
		this.time = scope.time;
		this.read = scope.read;
		this.user_id=scope.user_id;
		this.user_name=scope.user_name;
		this.avatar=scope.avatar;
		this.paper=scope.paper;
		this.setDisabled(scope.getDisabled());
		this.fromPush = scope.fromPush;
    }
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getEnterprise_id() {
		return enterprise_id;
	}
	
	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}
	
	public String getTime() {
		return this.time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	@JsonIgnore
	public BaseContent getBase() {
		// Parses only non-blank text. With null, empty or whitespace-only object_data, the cached
		// base is returned as it is, which is null if nothing has been parsed or set yet.
		if (object_data != null && !"".equals(object_data.trim())) {
			base = AppFramework.getInstance().parseNotice(this);
			// Clearing the text marks the payload as consumed, so a second call returns the cached
			// base without parsing again.
			object_data = null;
		}
		return base;
	}

	/**
	 * Unlike getBase(), this always parses object_data with the given class and ignores any cached
	 * base. When parsing throws, the stack trace is printed and the previous base and object_data
	 * stay as they were.
	 */
	public <T extends BaseContent> T getBase(Class<T> tClass){
		try {
			base = ConvertUtil.parseObjectData(object_data, tClass);
			object_data = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T)base;
	}
	
	@JsonIgnore
	public void setBase(BaseContent base) {
		this.base = base;
	}
	
	/**
	 * Type must hold a decimal integer whenever base is set, because Integer.parseInt throws
	 * NumberFormatException otherwise, null included. Example: with base set and type "9",
	 * existing text is returned unchanged; with type "1", the text is replaced by
	 * base.toObjectData().
	 */
	public String getObject_data() {
		if (base != null) {
			switch (Integer.parseInt(type)) {
			case TYPE_SYSTEM_NOTICE: {
				object_data = base.toObjectData();
				break;
			}
			// Gift messages keep whatever object_data already holds, and write base back only
			// when getBase() has cleared it. base is dropped below.
			case TYPE_USER_GIFT_MESSAGE:{
				// 礼物消息仅在 object_data 为空时回写
				if (object_data == null) {
					object_data = base.toObjectData();
				}
				break;
			}
			case TYPE_SPACE_NOTICE:{
				object_data = base.toObjectData();
				break;
			}
            case TYPE_SPACE_AS_HOTEST_MESSAGE: {
                object_data = base.toObjectData();
                break;
            }
			case TYPE_SPACE_TELECOM_ACTIVITY_PM:{
				object_data = base.toObjectData();
				break;
			}
			case TYPE_SPACE_TELECOM_ACTIVITY_LEAVE:{
				object_data = base.toObjectData();
				break;
			}
			case TYPE_SPACE_TELECOM_OTHER_ACTIVITY_PM:{
				object_data = base.toObjectData();
				break;
			}
			case TYPE_SPACE_TELECOM_OTHER_ACTIVITY_LEAVE:{
				object_data = base.toObjectData();
				break;
			}
			case TYPE_SPACE_GROUP_CREATE_COMMENT:{
                object_data = base.toObjectData();
                break;
            }
			case TYPE_INFO_COMMENT_REPLY: {
				object_data = base.toObjectData();
				break;
			}
            case TYPE_SPACE_MESSAGE_AT_NOTICE: {
                object_data = base.toObjectData();
                break;
            }
			case TYPE_COMPETE_WIN_SCORE_NOTICE: {
				object_data = base.toObjectData();
				break;
			}
			case TYPE_SPACE_NOTICE_USER_MESSAGE: {
                object_data = base.toObjectData();
                break;
            }

			case TYPE_SPACE_COMMENT_PRAISE_MESSAGE:{
				object_data = base.toObjectData();
				break;
			}
			case TYPE_SPACE_NOTICE_REWARD_MESSAGE: {
				object_data = base.toObjectData();
				break;
			}

            case TYPE_WEALTH_PRODUCT:{
                object_data=base.toObjectData();
                break;
            }
            case TYPE_SPACE_VERIFY_STATE_FAIL:
            case TYPE_SPACE_VERIFY_STATE_SUCCESSFUL:{
                object_data=base.toObjectData();
                break;
            }

			case TYPE_THEME_NOTICE_COMMENT:{
				object_data = base.toObjectData();
				break;
			}
			case TYPE_THEME_NOTICE_COMMENT_REPLY:{
				object_data = base.toObjectData();
				break;
			}
			case TYPE_SIGHT_LOVE:{
				object_data = base.toObjectData();
				break;
			}
			// Every type serializes base, including types not listed above; gift messages only when
			// object_data is empty.
			default: {
				object_data = base.toObjectData();
				break;
			}
			}
			// After base is dropped, a later getBase() parses the text again and returns a new
			// object, not the same instance.
			this.base = null;
		}
		return object_data;
	}
	
	public void setObject_data(String object_data) {
		this.object_data = object_data;
	}
	
	public String getRead() {
		return read;
	}
	
	public void setRead(String read) {
		this.read = read;
	}
	
	public String getUser_id() {
		return user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getAvatar() {
		return avatar;
	} 
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getPaper() {
		return paper;
	}
	public void setPaper(String paper) {
		this.paper = paper;
	}

	public boolean isFromPush() {
		return fromPush;
	}
	public void setFromPush(boolean fromPush) {
		this.fromPush = fromPush;
	}

	@Override
	public int getBaseType() {
		// This never throws on a bad type: null and "abc" both give -1.
		int baseType=-1;
		try{
			baseType = Integer.parseInt(type);
		}catch(NumberFormatException e){
			// 类型无法解析时返回 -1
		}
		return baseType;
	}

	@Override
	public String getBaseData() {
		// Returns the raw field without writing base back, so after getBase() has parsed the
		// payload this gives null until getObject_data() is called.
		return object_data;
	}
	@JsonIgnore
	public boolean isGroupDisplayNotice(){
		// Matching is by exact string, so type "10" passes but "010" or " 10" does not, and a null
		// type gives false. Nine codes pass: 10, 12, 15, 16, 19, 20, 22, 23 and 31.
		return (String.valueOf(Notice.TYPE_GROUP_DELETE).equals(type) || String.valueOf(Notice.TYPE_GROUP_DELETE_MEMBER).equals(type)
				|| String.valueOf(Notice.TYPE_GROUP_ALTER_NAME).equals(type) || String.valueOf(Notice.TYPE_GROUP_QUIT).equals(type)
				|| String.valueOf(Notice.TYPE_GROUP_MEMBER_RESPONSE_OWNER_INVITE).equals(type) || String.valueOf(Notice.TYPE_GROUP_ANNOUNCE).equals(type)
				|| String.valueOf(Notice.TYPE_GROUP_MEMBER_JOIN).equals(type)|| String.valueOf(Notice.TYPE_GROUP_SPACE_SHOW_MESSAGE).equals(type) || String.valueOf(Notice.TYPE_GROUP_NOTICE_OWNER_LOC_TAG).equals(type));
	}
	@JsonIgnore
	public boolean isGroupOwnResponseNotice(){
		// True for 17 (agree) or 18 (refuse); isRejectNotice narrows this to 18 alone.
		return (String.valueOf(Notice.TYPE_GROUP_OWNER_RESPONSE_REQUEST_JOIN_AGREE).equals(type) || String.valueOf(Notice.TYPE_GROUP_OWNER_RESPONSE_REQUEST_JOIN_REFUSE).equals(type));
	}

	public boolean isRejectNotice() {
		return String.valueOf(Notice.TYPE_GROUP_OWNER_RESPONSE_REQUEST_JOIN_REFUSE).equals(type);
	}
}
