package com.teltano.loochadroid.campuscloud.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityResultPlayer implements Serializable {
	private static final long serialVersionUID = 1L;

	public String activityId;
	public String avatar;
	public String enterpriseId;
	public String name;
	public int type;
	public String verifyState;
	public String userId;

	public String getUserId() {
		return userId;
	}
}
