package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseChatRoom extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public ChatRoomInfo chatRoomInfo;
}
