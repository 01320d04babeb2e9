/*
 * Describes one shop item (a title, an emoticon prop or a gift) read from JSON, together with the
 * numeric codes that classify it. The static is…Commodtiy tests match a type code against those
 * constants. getId and setId store the entity id of BaseServerEntity in title_id. Numbers such as
 * credit and praise counts arrive as strings.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.AnimationMetadata;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Commodity extends BaseServerEntity {
	public static final long serialVersionUID = -3539591369833965658L;
	public String title_id;
	public String name;
	public String credit;
	public String praise_count;
	public String update_time;
	public String time;
	public String attribute;
	public String gtype;
	public String type;
	public String self_bg;
	public String self_credit;

	/**
	 * Type codes fall in bands: 0–10 for titles, 11–20 for props and 21–30 for gifts. Each
	 * _START/_END pair brackets its band, and TYPE_COMMODITY_END is 500.
	 */
	public static final int TYPE_HONORARY_START = 0;

	public static final int TYPE_HONORARY_FREE = 0;

	public static final int TYPE_HONORARY_COMMON = 1;

	public static final int TYPE_HONORARY_SPECIAL = 2;

	public static final int TYPE_HONORARY_END = 10;

	public static final int TYPE_PROP_START = 11;

	public static final int TYPE_PROP_EMO_FREE = 11;

	public static final int TYPE_PROP_EMO_COMMON = 12;

	public static final int TYPE_PROP_EMO_SPECIAL = 13;

	public static final int TYPE_PROP_EMO_ACTIVITY = 14;

	public static final int TYPE_PROP_END = 20;

	public static final int TYPE_GIFT_START = 21;

	public static final int TYPE_GIFT_FREE = 21;

	public static final int TYPE_GIFT_COMMON = 22;

	public static final int TYPE_GIFT_SPECIAL = 23;

	public static final int TYPE_GIFT_END = 30;

	public static final int TYPE_COMMODITY_END = 500;

	public static final int ACTIVITY_FIRST_SIGHT_LOVER = -1;

	/**
	 * The attribute codes are distinct powers of two (1, 2, 4).
	 */
	public static final int ATTIBUTE_BUY_COMMODITY = 1;

	public static final int ATTIBUTE_SEND_COMMODITY = 2;

	public static final int ATTIBUTE_OPEN_COMMODITY = 4;

	public String src;

	public int dayLimit;

	@Deprecated
	public boolean forRecommend;

	/**
	 * True only for the free, common and special emoticon props (11, 12, 13). The activity
	 * emoticon prop, 14, is tested separately by isActivityPropsCommodtiy.
	 */
	public static boolean isEmoPropsCommodtiy(long id) {
		return (id == TYPE_PROP_EMO_COMMON) || (id == TYPE_PROP_EMO_FREE) || (id == TYPE_PROP_EMO_SPECIAL);
	}

	/** The special (paid, highlighted) kind of a title, emoticon prop or gift. */
	public static boolean isSpecialCommodtiy(long id) {
		return (id == TYPE_HONORARY_SPECIAL) || (id == TYPE_PROP_EMO_SPECIAL) || (id == TYPE_GIFT_SPECIAL);
	}

	public static boolean isActivityPropsCommodtiy(long id) {
		return id == TYPE_PROP_EMO_ACTIVITY;
	}

	/**
	 * True for codes 21, 22 and 23 only, not for every value inside the gift band up to 30.
	 */
	public static boolean isGiftCommodtiy(long id) {
		return (id == TYPE_GIFT_FREE) || (id == TYPE_GIFT_COMMON) || (id == TYPE_GIFT_SPECIAL);
	}

	/**
	 * title_id doubles as the entity id, so getId and setId read and write the same field.
	 */
	@Override
	public String getId() {
		return title_id;
	}

	@Override
	public void setId(String id) {
		this.title_id = id;
	}

	public String default_desc;

	public String activity_id;

	public String condition_add_credit_sum;
	public String condition_praise_sum;
	public String condition_praise_rank;
	public String condition_level;
	public String condition_unknow_love_sum;
	public String condition_buy_chest_sum;

	public AnimationMetadata animation_data;

}
