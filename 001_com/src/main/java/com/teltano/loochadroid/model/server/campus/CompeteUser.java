package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CompeteUser extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String activityId;
	public String enter_time;
	public String url;
	public String user_name;
	public String avatar;
	public String depart_name;
	public String gender;
	public String promotion;
	public String school_name;
	public String user_id;
	public String vote_count;
}
