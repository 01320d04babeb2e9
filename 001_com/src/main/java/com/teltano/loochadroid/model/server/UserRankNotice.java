/*
 * Server notice carrying a user's rank and the time it was granted, parsed from JSON by
 * parseObjectData.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRankNotice extends MessageNotice{

	public String rank;//权限
	public String rank_time;//获取时间

	/**
	 * Builds a new UserRankNotice from jsonString rather than filling this one; a parse failure is
	 * printed and null is returned.
	 */
	@Override
	public BaseContent parseObjectData(String jsonString) {
		BaseContent userRankNotice = null;
		try {
			userRankNotice = JsonUtil.getObject(jsonString, UserRankNotice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userRankNotice;
	}

	public String getRank() {
		return rank;
	}
}
