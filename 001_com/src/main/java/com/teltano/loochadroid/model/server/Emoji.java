package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One emoji of a set. src is the address without its suffix: ".png" gives the still, ".gif" the
 * animation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Emoji extends BaseContent {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String src;
	public String width;
	public String height;

	@Override
	public BaseContent parseObjectData(String content) {
		Emoji result = null;
		try {
			result = JsonUtil.getObject(content, Emoji.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
