/*
 * Holds a JSON reference to a shared message, parsed through the BaseContent hook, with getters
 * for the message id and type.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PMShareMessageInfo extends BaseContent {
	public String message_id;
	public String message_type;
	public String news_flag;
	public String space_owner_id;
	public String space_type;

	@Override
	public BaseContent parseObjectData(String json) {
		PMShareMessageInfo info = null;
		try {
			info = JsonUtil.getObject(json, PMShareMessageInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getMessage_id() {
		return message_id;
	}

	public String getMessage_type() {
		return message_type;
	}
}
