/*
 * Plain data for one advert: display images and text, a position and type, a startTime to endTime
 * window, and platform-specific fields. Targeting values combine level, or, rule and schoolLevel
 * with the objNames and schoolNames lists. There is no logic here; the constants give type codes
 * in two families, int and String.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

public class HotAdvert extends BaseServerEntity{

	public String img;
	public String logo;
	public String name;
	public String desc;
	public String source;
	public int position;
	public int type;
	public long startTime;
	public long endTime;
	public String redirect;
	public String android;
	public String ios;
	@Deprecated
	public String positionType;// (1 首页上,2 首页下,3 场景上,4 场景下)
	public int level;// 0:联系人 1:一级好友 2:二级好友 3:通讯录好友 4:同城用户,非好友 5:同城陌生人,漫游陌生人 6:非好友
	public int or;// or:0,不用求交集;or:1,和objNames求交;or:2,和schoolLevel求交;or:3,和friendNames求交;or:4,和friendNames,schoolLevel求交
	public int rule;// rule:0=和,1=或; (1代表一级rule和二级rule求交)
	public int schoolLevel;// 2:本校好友 1:同校好友 0：（省、地、国）内同学;123:三个都满足;3:本校和同校好友;
	/**
	 * Width and height arrive as strings, so callers must parse them before using them as numbers.
	 */
	public String srcW;
	public String srcH;
	/**
	 * Int codes 0 through 4. The String codes below are separate and carry their number as text,
	 * for example "2" for TYPE_HOME_BANNER.
	 */
	public static final int TYPE_HOT_ADVERT = 0;
	public static final int TYPE_HOT_ADVERT_NEAR = 1;
	public static final int TYPE_HOT_ADVERT_FIRST_SIGHT = 2;
	public static final int TYPE_HOT_ADVERT_VIDEO = 3;
	public static final int TYPE_HOT_ADVERT_THIRD = 4;
	public String objNames; // 白名单
	public String schoolNames; // 白名单
	public static final String TYPE_TELECOM_TOP_BANNER = "4"; //电信流量顶部广告内部
	public static final String TYPE_TELECOM_BOTTOM_BANNER = "5"; //电信预选包开通广告内部
	public static final String TYPE_WALET_TOP_BANNER = "10"; //瞬时钱包顶部内部
	public static final String TYPE_WALET_BOTTOM_BANNER = "11"; //瞬时钱包底部内部
	public static final String TYPE_BED_VIDE = "14";
	public static final String TYPE_WATERFALL_BANNER = "15";
	public static final String TYPE_MATE_PRICE = "16";
	public static final String TYPE_WATERFALL = "17";
	public static final String TYPE_SHCOOL_MATE = "18";
	public static final String TYPE_FRIEND_CIRCLE = "19";
	public static final String TYPE_EMOJI_BANNER = "20";//电信emoji

	public static final String TYPE_HOME_HOT = "8";//生成推广链接

	public static final String TYPE_LIVE_BANNER = "9";//直播底部
	public static final String TYPE_HOME_BANNER = "2";
}
