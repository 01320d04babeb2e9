package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.GpMember;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GossipResponse extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public GpMember gpMember;
	public GpChat chat;
}
