/*
 * Personal message record shared by the JSON layer, Java serialization and the upload cache. It is
 * keyed by its message id through both getId and getMessageId. Direction, type and flags are kept
 * as strings or ints and decoded by helper methods.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonalMessage implements ServerEntity<String>, MessageUploadCacheManager.UploadMessage<List<MContent>>, Serializable {

	// content //内容
	public List<MContent> content;
	// count //弹聊,count未读数
	public String count;

	/**
	 * 1 用户主动删除 0 正常
	 */
	public String delete;
	/**
	 * Holds "true" or "false" as written by setDir; isSendMsg reads it back.
	 */
	public String dir;

	public String enterprise_id;
	/**
	 * 消息id
	 */
	public String message;
	/**
	 * 消息类型 default 0
	 */
	public String message_type;
	public String mobile;
	/**
	 * 手机 1=已读 0=未读
	 */
	public String read;
	/**
	 * 弹聊时存储本地消息时间
	 */
	public String local_time = String.valueOf(System.currentTimeMillis());
	/**
	 * 客户端本地时间
	 * */
	public String time;
	/**
	 * 接收方
	 */
	public String other;
	// user 头像
	public UserEntity entity;
	// User对象是否有从服务器端获取
	@JsonIgnore
	public int responseState = -1;
	
	// 发送状态，默认成功
	public int status = STATUS_OK;

	// 是否拨打回复标记：0：未从发送或者回复; 1:发起拨打(代表已拨打)  2:表示对发起拨打的回复
	public String feedback;
	// 状态标记位
	public int sysflag = 0;

	public static final boolean DIR_RECEIVE = false;
	public static final boolean DIR_SEND = true;
	/**
	 * 弹聊消息类型：
	 *      陌生人发送私信 --> 好友关系确认中 --> 好友关系不成立 
	 *      陌生人发送私信 --> 好友关系确认中 --> 弹聊接受 --> 好友关系确认 --> 普通私信
	 */
	public static final int TYPE_MIN = 1 << 31; // 表明该类型标记是未赋值的初始化变量
	/**
	 * TYPE_MIN equals Integer.MIN_VALUE and TYPE_MAX equals Integer.MAX_VALUE.
	 */
	public static final int TYPE_MAX = ~(1 << 31);
	public static final int TYPE_PM_MESSAGE = 0;
	public static final int TYPE_FRIEND_RECOMMEND = 1;
	public static final int TYPE_ACCOST = 2;
	public static final int TYPE_SMS_MESSAGE = 50;

	public static final int TYPE_INVITE_TO_GROUP = 200;
	public static final int TYPE_ACCEPT_INVITE_TO_GROUP = 201;
	public static final int TYPE_REFUSE_INVITE_TO_GROUP = 202;
	public static final int TYPE_ACCEPT_JOIN_GROUP = 203;
	public static final int TYPE_REFUSE_JOIN_GROUP = 204;

    //系统分配碰一碰类型
    public static final int TYPE_BUMP_MESSAGE = 100;//碰一碰消息
    //是否为碰一碰后需要限制回复的碰一碰
    public static final int TYPE_LIMIT_NFS_MIN = 200;
    public static final int TYPE_LIMIT_NFS_MAX = 300;
    //通话记录类型
    public static final int TYPE_PHONE_CALL = 150;
    //语音类型
    public static final int TYPE_PUSH_TO_TALK = 151;
	
	// 来源
	public static final int FROM_TENCENT = 1;
	public static final int FROM_SINA = 2;
	public static final int FROM_RENREN = 3;

	/**
	 * Stores the boolean as text, for example true becomes "true", which getUploadType callers
	 * later read through isSendMsg.
	 */
	public void setDir(boolean isSend) {
		dir = String.valueOf(isSend);
	}

	@JsonIgnore
	@Override
	public String getDisabled() {
		return delete;
	}

	@JsonIgnore
	@Override
	public String getId() {
		return message;
	}

	/**
	 * 是否正常发送消息
	 * <p>
	 * 私信、搭讪、碰一碰、短信
	 * <p>
	 */
	@JsonIgnore
	public boolean isReadablePM() {
		// message_type is compared as text against "0", "2", "100" and "50"; a null type gives
		// false because equals is called on the constant.
		return String.valueOf(TYPE_PM_MESSAGE).equals(message_type) || String.valueOf(TYPE_ACCOST).equals(message_type) || String.valueOf(TYPE_BUMP_MESSAGE).equals(message_type)
				|| String.valueOf(TYPE_SMS_MESSAGE).equals(message_type);
	}

	@Override
	public boolean isSendMsg() {
		return ConvertUtil.stringToBoolean(dir);
	}

	@Override
	public String getUploadType() {
		// Returns "PersonalMessage", the simple class name, as the upload type key.
		return PersonalMessage.class.getSimpleName();
	}

	@Override
	public String getMessageId() {
		return message;
	}

	@Override
	public String getReceiveId() {
		return other;
	}

	@Override
	public List<MContent> getMsgContents() {
		return content;
	}	

    /*
*消息类型是否包含回调标记
* */
	public boolean isCallBack() {
		// Tests bit value 4 of sysflag, for example 6 & 4 = 4 gives true and 3 & 4 = 0 gives
		// false.
		return (sysflag & 0x04) > 0;
	}
}
