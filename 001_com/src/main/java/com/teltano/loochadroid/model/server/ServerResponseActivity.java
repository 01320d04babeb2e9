/*
 * Response holder for activity data, bound by Jackson through its getter and setter pairs with
 * unknown keys ignored. Each of the five sections is a separate nested object that stays null when
 * its key is absent from the JSON.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.model.server.campus.ActivityInfoes;
import com.teltano.loochadroid.model.server.campus.ActivityRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityTypeSum;
import com.teltano.loochadroid.model.server.campus.ActivityUserInfoes;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p>
 * 文件名 ：ServerResponseActivity.java
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseActivity extends BaseServerResponse {
	private static final long serialVersionUID = -1776449876232331692L;
	private ActivityInfo info;
	private ActivityInfoes infoes;
	private ActivityRealtimeInfo realtimeInfo;
	private ActivityTypeSum activityTypeSum;
	private ActivityUserInfoes users;

	public ActivityInfo getInfo() {
		return info;
	}

	public void setInfo(ActivityInfo info) {
		this.info = info;
	}

	public ActivityInfoes getInfoes() {
		return infoes;
	}

	public void setInfoes(ActivityInfoes infoes) {
		this.infoes = infoes;
	}

	public ActivityRealtimeInfo getRealtimeInfo() {
		return realtimeInfo;
	}

	public void setRealtimeInfo(ActivityRealtimeInfo realtimeInfo) {
		this.realtimeInfo = realtimeInfo;
	}

	/**
	 * Jackson derives the property name activityTypeSum from these accessors. It would derive the
	 * same name from setActivityTypeSum, so the lowercase spelling matters only to Java callers.
	 */
	public void setactivityTypeSum(ActivityTypeSum activityTypeSum) {
		this.activityTypeSum = activityTypeSum;
	}

	public ActivityTypeSum getactivityTypeSum() {
		return activityTypeSum;
	}

	public ActivityUserInfoes getUsers() {
		return users;
	}

	public void setUsers(ActivityUserInfoes users) {
		this.users = users;
	}
}
