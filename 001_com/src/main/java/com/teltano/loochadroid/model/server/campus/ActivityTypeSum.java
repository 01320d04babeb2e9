/*
 * Pairs an ActivityInfo with an Integer-to-Integer map for Jackson binding, ignoring unknown JSON
 * properties.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityTypeSum {
	private ActivityInfo info;
	
	/**
	 * Starts as an empty HashMap, so getTypeList returns a non-null map until setTypeList stores
	 * something else.
	 */
	private Map<Integer, Integer> typeList=new HashMap<Integer, Integer>();

	public Map<Integer, Integer> getTypeList() {
		return typeList;
	}

	public void setTypeList(Map<Integer, Integer> typeList) {
		this.typeList = typeList;
	}

	public ActivityInfo getInfo() {
		return info;
	}

	public void setInfo(ActivityInfo info) {
		this.info = info;
	}
}
