/*
 * A QueryCollection of UserCourseInfo entries plus the string markers before, after and all;
 * getList and getInfos return the same backing list.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p>
 * 文件名 ：UserCourseInfos.java
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCourseInfos implements QueryCollection<UserCourseInfo> {
	private String before;
	private String after;
	private String all;
	/**
	 * Starts as an empty Vector, so getList returns null only after setInfos is given null.
	 * Callers get this list itself, not a copy, so edits through it change this collection.
	 */
	private List<UserCourseInfo> infos = new Vector<UserCourseInfo>();

	@Override
	public String getBefore() {
		return before;
	}

	@Override
	public void setBefore(String before) {
		this.before = before;
	}

	@Override
	public String getAfter() {
		return after;
	}

	@Override
	public void setAfter(String after) {
		this.after = after;
	}

	@Override
	public String getAll() {
		return all;
	}

	@Override
	public void setAll(String all) {
		this.all = all;
	}

	public List<UserCourseInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<UserCourseInfo> infos) {
		this.infos = infos;
	}

	@Override
	public List<UserCourseInfo> getList() {
		return infos;
	}

}
