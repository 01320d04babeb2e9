package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserInfo;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A challenge message: the votes by user id (userVoteInfo) and the users who took part besides
 * the publisher.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompeteInfo extends SpaceMessage {
	private static final long serialVersionUID = 1L;

	public Map<String, String> userVoteInfo;
	public List<UserInfo> otherUsers;
}
