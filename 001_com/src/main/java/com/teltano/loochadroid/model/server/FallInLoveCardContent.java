/*
 * Content model for a profile card with location, distance, school, birthday and tags, built from
 * a JSON string by parseObjectData.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FallInLoveCardContent extends BaseContent {

	public String id;
	public String name;
	public String x;
	public String y;
	public String distance;
	public String schoolName;
	public Long birthday;
	public String tags;
	public String avatar;

	@Override
	public BaseContent parseObjectData(String jsonString) {
		FallInLoveCardContent fallInLoveCardContent = null;
		// Parse errors are printed and swallowed, so for malformed JSON callers get null, not an
		// exception.
		try {
			fallInLoveCardContent = JsonUtil.getObject(jsonString, FallInLoveCardContent.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fallInLoveCardContent;
	}

}
