package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupRealTimeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String activity_count;
	public String announcement;
	public String member_count;
	public String message_count;

	public String getActivity_count() {
		return activity_count;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public String getMember_count() {
		return member_count;
	}

	public String getMessage_count() {
		return message_count;
	}
}
