package com.teltano.loochadroid.campuscloud.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityPlayer implements Serializable {
	private static final long serialVersionUID = 1L;

	public String avatar;
	public String name;
	public int type;
	public String activityId;
	public String userId;
	public String verifyState;

	public String getUserId() {
		return userId;
	}
}
