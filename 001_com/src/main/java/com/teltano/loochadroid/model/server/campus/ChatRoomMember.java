package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomMember implements Serializable {
	private static final long serialVersionUID = 1L;

	public Long owner;
	public String avatar;
	public String name;
	public String nick;
	public String uId;
	public Boolean disabled;
	public Long time;
	public Long update;
}
