package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityNewInfo extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public int flag;
	public String name;
	public String typeName;
	public String groupId;
	public int praiseCount;
}
