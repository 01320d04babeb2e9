package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomMember implements ServerEntity<String> {
	private static final long serialVersionUID = 1L;

	public Long owner;
	public String avatar;
	public String name;
	public String nick;
	public String uId;
	public Boolean disabled;
	public Long time;
	public Long update;

	@Override
	public String getId() {
		return uId;
	}

	@Override
	public String getDisabled() {
		return disabled == null ? null : String.valueOf(disabled);
	}
}
