/*
 * Serializable chat or gift message of a live room, read from JSON with unknown keys ignored and
 * most values kept as strings. Two messages are equal only when both carry users with the same id
 * and the same gift id whose int value is above zero. hashCode uses giftId alone, which stays
 * consistent because equal messages share giftId.
 */
package com.teltano.loochadroid.live.model.server;

import android.text.TextUtils;

import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoChat implements Serializable{

	public static final int CHAT_TYPE_NORMAL 	= 0;
	public static final int CHAT_TYPE_ENTER 	= 1;
	public static final int CHAT_TYPE_SILENCE 	= 2;


	public static final int FLAG_VIDEO_NOTICE = 1;
	/**
	 * 聊天消息内容
	 */
	public String message;
	/**
	 * 聊天消息状态
	 */
	public String type;
	/**
	 * 聊天信息状态 
	 */
	@Deprecated
	public int flag;
	/**
	 * 聊天所在楼层,0代表系统消息
	 */
	public String floor;
	/**
	 * 在某一楼层的回复索引
	 */
	public String num;
	/**
	 * 聊天发送人信息
	 */
	public UserInfo user;
	/**
	 * 签名
	 */
	public String sign;
	/**
	 * 聊天中打赏的金币数目
	 */
	public String count;
	public String otherId;
	/**
	 * 总金币数
	 */
	public String anchorMoney;
	/**
	 * 刷新的token
	 */
	public String token;
	/**
	 * 礼物总数量
	 */
	public String total;
	/**
	 * 礼物的id
	 */
	public String giftId;
	/**
	 * 礼物名称
	 */
	public String giftName;
	/**
	 * 礼物类型，1代表全屏动画
	 */
	public String giftType;
	/**
	 * 送礼物的类型
	 */
	public String sendType;
	/**
	 * 礼物的资源地址
	 */
	public String giftUrl;
	/**
	 * 送礼物的数量
	 */
	public String sendNum;
	/**
	 * 送出礼物的总价值
	 */
	public String credit;
	/**
	 * 玩伴的进入与离开
	 */
	public String enter;
	/**
	 * 全平台礼物个人消息
	 */
	public String totalMoney;
	/**
	 * 消息id作为识别条件
	 */
	public String fingerId;

	/**
	 * 记录预订单号,表明是预订单的消息
	 */
	public String preOrderId;
	@Override
	public boolean equals (Object w) {
		// Example: two messages from user id "7" with giftId "12" are equal, but with giftId "0"
		// they are not.
		return w != null && user != null && ((VideoChat)w).user != null
			&& TextUtils.equals(user.id , ((VideoChat) w).user.id)
			&& ConvertUtil.stringToInt(giftId) > 0 && giftId.equals(((VideoChat)w).giftId);
	}

	@Override
	public int hashCode() {
		return giftId != null ? giftId.hashCode() : 0;
	}

	public boolean isScreenLiveAnim(){
		// Calling equals on the constant makes a null giftType return false.
		return String.valueOf(1).equals(giftType);
	}
}
