package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommunityNotice extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String vid;
	public String message;
	public String objId;
	public String read;
	public String time;
	public String type;
	public String updateTime;
	public String vavatar;
	public String vname;
	public int flag;
	public long communityId;
}
