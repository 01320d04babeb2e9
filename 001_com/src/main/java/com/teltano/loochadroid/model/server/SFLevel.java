/*
 * JSON model of one level with its title, description, activities and tasks; it can also parse a
 * JSON string into a new instance of itself.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFLevel extends BaseContent{
	
	public String level;
	public String title;
	public String desc;
	public ArrayList<SFActivity> activities;

	//集合对应的任务.
	public ArrayList<SFTask> tasks;

	/**
	 * Builds and returns a new SFLevel rather than filling this one. If JsonUtil throws, it prints
	 * the stack trace and returns null.
	 */
	@Override
	public BaseContent parseObjectData(String object_data) {
		SFLevel level = null;
		try {
			level =  JsonUtil.getObject(object_data, SFLevel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return level;
	}
}
