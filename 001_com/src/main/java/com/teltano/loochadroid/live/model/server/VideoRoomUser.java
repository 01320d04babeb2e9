package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoRoomUser extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String user;
	public int state;
	public String avatar;
	public String name;
}
