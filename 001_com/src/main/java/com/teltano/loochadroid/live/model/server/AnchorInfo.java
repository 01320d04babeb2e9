/*
 * Anchor record mapped from server JSON by Jackson, with unknown properties ignored, holding
 * status codes, counters, coin totals and the linked UserInfo. The LIVE_HOST_* values are distinct
 * single bits, so state can combine them and be tested with a bitwise AND. The boxed fields stay
 * null when the JSON omits them, so check them before unboxing.
 */
package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import com.teltano.loochadroid.model.server.campus.UserInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnchorInfo extends BaseServerEntity {

	/**
	 * The type codes are plain sequential numbers compared as whole values: TYPE_ORDERING 1,
	 * TYPE_ORDER_OFF 2, this 3 and TYPE_APPLY_OFF 4.
	 */
	public static final int TYPE_APPLYING = 3;
	/**
	 * 主播状态中，所有状态都不满足8/16/32，那么就是0状态 
	 */
	public static final int LIVE_HOST_NORMAL = 0x00000000;     //正常提交申请，正常刷新
	/**
	 * Example: a state of 0x09 has both LIVE_HOST_ON and LIVE_HOST_REPLAY set, since 0x09 & 0x01
	 * and 0x09 & 0x08 are both nonzero.
	 */
	public static final int LIVE_HOST_ON = 0x00000001;         //开启
	public static final int LIVE_HOST_FINISH = 0x00000004;     //已经配置
	public static final int LIVE_HOST_ORDER = 0x00000002;      //是否预约
	public static final int LIVE_HOST_ORDER_CANCEL = 0x00000010;//放弃预约
	public static final int LIVE_HOST_REPLAY = 0x00000008;     //那么标识是否在回放状态
	public static final int LIVE_HOST_LEAVE = 0x00000020;     // 放弃申请，不会出现在配置时
	
	/**
	 * 申请状态中
	 */
	public static final int LIVE_VERIFYING = 0x00000000;
	/**
	 * 未申请
	 */
	public static final int LIVE_UNAPPLY = 0x00000001;

	/**
	 * 预约状态中
	 */
	public static final int TYPE_ORDERING = 1;
	
	/**
	 * 预约状态已解除
	 */
	public static final int TYPE_ORDER_OFF = 2;
	public static final int TYPE_APPLY_OFF = 4;
	/**
	 * 解析type：type @see TYPE_ORDERING
	 */
	public Integer type;
	/**
	 * 解析state：state @see LIVE_HOST_REPLAY
	 */
	public Integer state;
	/**
	 * group的id
	 */
	public Long groupId;
	/**
	 * 最后房间ID
	 */
	public Long lastRoomId;
	/**
	 * 关注主播的人数
	 */
	public Integer followerCount;
	/**
	 * 主播收的金币
	 */
	public Integer moneyReceive;
	/**
	 * 金币
	 */
	public Integer goldCoin;
	/**
	 * 云币
	 */
	public Integer cloudCoin;
	/**
	 * 送出礼物数
	 */
	public Integer giftSent;
	/**
	 * 获得礼物数
	 */
	public Integer giftReceive;
	/**
	 * 送出金币
	 */
	public Integer moneySent;
	/**
	 * 直播次数
	 */
	public Integer hisCount;
	/**
	 * 点赞数量
	 */
	public Integer favorCount;
	public Integer id;
	/**
	 * 0 未认证 1已认证
	 */
	public String gProp;
	/**
	 * 主播荣誉
	 */
	public String cProp;
	public UserInfo user;

}
