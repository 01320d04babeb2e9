package com.teltano.loochadroid.live.model.server;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import com.teltano.loochadroid.model.server.campus.UserInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoRoomUser extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public UserInfo user;
	public int state;
	public String avatar;
	public String name;
}
