/*
 * Records one user's take of a red-packet bonus (sender, receiver, time, channel); parseObjectData
 * builds it from JSON and returns null when parsing throws.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 红包 - 每个用户抢红包的信息 实体
 */

@JsonIgnoreProperties(ignoreUnknown=true)
public class BonusItemUsers extends BaseContent {
	private static final long serialVersionUID = -329659589104800984L;

	/**
	 * Send-type codes are 0, 1, 2, 3 and 5; 4 is not used.
	 */
	public static final int SEND_TYPE_PM = 0; // 发送私信
	public static final int SEND_TYPE_ACCOST = 1; // 发送招呼
	public static final int SEND_TYPE_GROUP = 2; // 发送圈子公告
	public static final int SEND_TYPE_CHATROOM = 3; // 发送聊天室
	public static final int SEND_TYPE_COMMUNITY = 5; // 发送小组


	public String bonusId; // ID

	public String userName; // 用户名字
	public long userId; // 用户ID

	public String otherName; // 被发放的用户昵称
	public long otherId; // 被发放的用户ID

	public String time; // 发放时间
	public String groupId; // 当type=2时 为圈子COMM_ID

	/**
	 * type is kept as a String, so comparing it with the int SEND_TYPE_ codes needs a conversion
	 * first.
	 */
	public String type;

	@Override
	public BonusItemUsers parseObjectData(String content) {
		BonusItemUsers result = null;
		try {
			result = JsonUtil.getObject(content, BonusItemUsers.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
