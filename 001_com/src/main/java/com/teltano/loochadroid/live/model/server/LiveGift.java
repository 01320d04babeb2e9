/*
 * Gift entry mapped from server JSON, holding a name, prices, a download URL and frame timing,
 * plus a Bitmap field.
 */
package com.teltano.loochadroid.live.model.server;

import android.graphics.Bitmap;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveGift extends BaseServerEntity {
	
	/**
	 * String.valueOf(1) gives "1", for comparison with gift ids held as strings.
	 */
	public static final String KISS_GIFT_ID = String.valueOf(1);

	/**
	 * 礼物名称
	 */
	public String name;
	/**
	 * 金币
	 */
	public String gold;
	/**
	 * 云币
	 */
	public int creditGold;

	/**
	 * 最低直播币
	 */
	public int credit;

	/**
	 * 下载地址
	 */
	public String fileUrl;

	/**
	 * 每一帧的时间长度
	 */
	public String frameDuration;

	public Bitmap bitmap;
}
