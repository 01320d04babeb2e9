package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	public String group_id;
	public String time;

	public String getGroup_id() {
		return group_id;
	}

	public String getTime() {
		return time;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
