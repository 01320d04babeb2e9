/*
 * Notice message that carries a noticeUrl. parseObjectData builds a new GoodNotice from JSON and
 * returns null if parsing throws.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

public class GoodNotice extends MessageNotice {

	public String noticeUrl;

	@Override
	public BaseContent parseObjectData(String json) {
		GoodNotice notice = null;
		try {
			notice = JsonUtil.getObject(json, GoodNotice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notice;
	}

}
