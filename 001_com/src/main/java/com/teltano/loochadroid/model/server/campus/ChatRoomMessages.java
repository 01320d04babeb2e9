package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of chat room messages from the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomMessages extends CollectionBase<ChatRoomMessage> {
	private static final long serialVersionUID = 1L;

	public List<ChatRoomMessage> messages = new ArrayList<ChatRoomMessage>();

	@Override
	public List<ChatRoomMessage> getList() {
		return messages;
	}
}
