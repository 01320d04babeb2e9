package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityJudgeComment extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String avatar;
	public String job;
	public String message;
	public String name;
	public String time;
	public String userId;
}
