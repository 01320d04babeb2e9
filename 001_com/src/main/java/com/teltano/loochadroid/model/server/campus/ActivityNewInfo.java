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
	// the columns of its cache row (CacheActivityNewInfo) that the lists read
	public int type;
	public int template;
	public int level;
	public String logo;
	public long startTime;
	public long endTime;
	public long attribute;
}
