/*
 * Jackson-mapped record with an id, a title and a list of option strings, built from JSON by
 * parseObjectData.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PMTrick extends BaseContent {
	public String id;
	public String title;
	public List<String> options;

	@Override
	public BaseContent parseObjectData(String data) {
		// Stays null if JsonUtil.toObject throws, so callers must check for null.
		PMTrick object = null;
		try {
			object = JsonUtil.toObject(data, PMTrick.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
