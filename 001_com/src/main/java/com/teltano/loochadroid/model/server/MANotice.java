/*
 * A MessageNotice subtype that adds a string total and decodes itself from JSON through JsonUtil,
 * ignoring unknown keys.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MANotice extends MessageNotice {
	private String total;

	/**
	 * Returns a freshly parsed MANotice and leaves this instance untouched; a parse exception is
	 * printed and null is returned.
	 */
	@Override
	public BaseContent parseObjectData(String result) {
		MANotice ma = null;
		try {
			ma = JsonUtil.getObject(result, MANotice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ma;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
