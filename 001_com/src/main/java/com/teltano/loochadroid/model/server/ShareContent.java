/*
 * Share card content (description, title, icon and button text) that rebuilds itself from a JSON
 * string.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareContent extends BaseContent {
	
	public String desc;
	public String title;
	public String icon;
	public String button;

	/**
	 * Parse errors are printed and swallowed, so a malformed string yields null instead of an
	 * exception.
	 */
	@Override
	public BaseContent parseObjectData(String objData) {
		ShareContent shareContent = null;
		try {
			shareContent = JsonUtil.getObject(objData, ShareContent.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shareContent;
	}

}
