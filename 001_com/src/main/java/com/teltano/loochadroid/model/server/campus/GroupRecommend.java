package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupRecommend extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public int type;
	public String image;
	public String message;
	public String logo;
	public String name;
	public String desc;
	public String groupId;
	public String mCount;
	public String score;
}
