package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseGMember extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public GMembers gmembers;
}
