/*
 * One chat room message as received from the server and as queued for upload through
 * MessageUploadCacheManager. Numeric ids are returned as strings for ServerEntity and the upload
 * cache, with ownerId as the receiver and mContents as the payload. isSendMsg compares the sender
 * with the logged-in user id from LoochaCookie.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.service.MessageUploadCacheManager;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomMessage implements ServerEntity<String>, MessageUploadCacheManager.UploadMessage<List<MContent>>, Serializable {

	private static final long serialVersionUID = -8086838024638770236L;


	public long id;// id
	public long userId;//用户id
	public long ownerId;//所属id
	public long time;// 时间

	public String userName;//用户名字
	public String nickName;//昵称（学生证）
	public String avatar;//头像

	@Deprecated
	public int status;
	public int disable;   //消息是否被禁言  0-禁言id取消 1-禁言id k 小时 2-禁言id取消回调信息
	public int disabled;
	public int sensitive;

	public List<MContent> mContents;
	public long local_time;    //服务器接收到的时间  控制删除缓存图片时间限制条件
	/**
	 * Always "false", whatever disable or disabled hold.
	 */
	public String getDisabled(){
		return String.valueOf(false);
	}
	public String getId(){
		return String.valueOf(id);
	}

	public boolean isSendMsg(){
		// Compares as strings, e.g. userId 42 matches a cookie id of "42"; a null cookie id gives
		// false.
		return String.valueOf(userId).equals(LoochaCookie.getLoochaUserId());
	}

	public String getUploadType(){
		// Returns "ChatRoomMessage", the simple class name, as the upload type.
		return ChatRoomMessage.class.getSimpleName();
	}

	@Override
	public String getMessageId() {
		return String.valueOf(id);
	}

	@Override
	public String getReceiveId() {
		return String.valueOf(ownerId);
	}

	@Override
	public List<MContent> getMsgContents() {
		// Returns the list itself, not a copy, and it may be null.
		return mContents;
	}
	public boolean isCallback(){
		// Reads disabled, not disable; only the value 2 counts as a callback.
		return  disabled==2;
	}
}
