package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityUserEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String activity_record_id;
	public String activity_id;
	public String avatar;
	public String enterprise_id;
	public String id;
	public String name;
	public String time;
	public String verifyState;
	public String vote_count;
}
