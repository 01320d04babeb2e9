package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomMembers extends CollectionBase<ChatRoomMember> {
	private static final long serialVersionUID = 1L;

	public List<ChatRoomMember> list;
	public ChatPush cp;
	public boolean fromCreate;

	@Override
	public List<ChatRoomMember> getList() {
		return list;
	}
}
