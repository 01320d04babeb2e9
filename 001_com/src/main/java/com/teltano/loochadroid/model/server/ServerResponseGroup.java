package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseGroup extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public Group group;
	public Groups groups;
	/**
	 * A chat room opened for a while, as a group.
	 */
	public Group tempGroup;
	public List<ChatRoomInfo> chatRooms;
	public Communities communities;
}
