package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StationApplyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String schoolGroupId;
	public String content;
	public String desc;
	public String duties;
	public String name;
	public String phone;
	public String resume;
	public String userId;
}
