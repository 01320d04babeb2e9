package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Gift entry from the gift list; id and the coin fields are boxed and may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoGift extends BaseServerEntity {

	/**
	 * The string "1"; compare it with getId().
	 */
	public static final String KISS_GIFT_ID = String.valueOf(1);

	/**
	 * 礼物id
	 */
	public Long id;
	/**
	 * 礼物名
	 */
	public String name;
	/**
	 * 云币
	 */
	public Integer credit;
	/**
	 * 金币
	 */
	public Integer gold;
	/**
	 * 金币到云币的转化
	 */
	public Integer creditGold;
	/**
	 * 动画gif下载地址
	 */
	public String url;
	/**
	 * 动画gif本地地址
	 */
	public String fileUrl;

	public String delayTime;

	/**
	 * Gives "0" when gold is missing.
	 */
	public String getPrice () {
		return Integer.toString(gold != null ? gold : 0);
	}

	/**
	 * Gives "0" when id is missing, so the result is never null.
	 */
	@Override public String getId () {
		return Long.toString(id != null ? id : 0);
	}

	/** The list's "id" comes through this setter, so it is kept in the id getId reads. */
	@Override public void setId (String id) {
		this.id = id == null ? null : Long.valueOf(id);
	}
}
