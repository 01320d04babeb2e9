package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseTopTen extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public TelecomUsers telecomUsers;
	public ShareInfo shareInfo;
	public TelecomUser telecomUser;
	public TelecomZones telecomZones;
	public FollowUsers followUsers;
}
