package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ChatRoomMembers;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessages;
import com.teltano.loochadroid.model.server.campus.GroupOwnTags;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseCampusGroup extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public ChatRoomMembers chatRoomMembers;
	public ChatRoomMessages chatRoomMessages;
	public ChatRoomMessage chatRoomMessage;
	public GroupOwnTags groupOwnTags;
}
