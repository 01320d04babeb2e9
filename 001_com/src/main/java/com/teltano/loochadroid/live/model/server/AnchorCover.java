/*
 * Holds an anchor's cover image as returned by the server: its review state, failure reason, file
 * and image identifiers and owner. Jackson ignores unknown JSON properties when mapping it.
 */
package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 主播封面实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnchorCover extends BaseServerEntity {

	public static final int STATE_ANCHOR_COVER_VERIFY_SUCCESS = 0;//审核成功
	public static final int STATE_ANCHOR_COVER_VERIFYING = 1;//审核中
	public static final int STATE_ANCHOR_COVER_VERIFY_FAILE = 2; //审核失败

	/**
	 * Boxed, so a missing value stays null instead of 0, which would read as
	 * STATE_ANCHOR_COVER_VERIFY_SUCCESS.
	 */
	public Integer state;//审核状态
	public String reason;//审核失败时的原因
	@Deprecated
	public CacheFile cacheFile;
	
	public String syncFileString;
	public Long fileId;
	public String imgUrl;
	public Long userId;
	public Long updateTime;//审核状态更新时间
	public boolean disabled;

}
