package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceNotice implements Serializable {
	private static final long serialVersionUID = 1L;

	public String message_id;
	public String message_type;
	public String objType;
	public String space_owner_id;
	public String space_type;
	public String message;
	public SpaceRealtimeInfo realtimeInfo;
	public String boll_credit;
	public String web_link;
	public String floor;
	public String home;
	public String title;
}
