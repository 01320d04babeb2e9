package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<UserEntity> entitys;
	public String name;
	public String ownerId;
	public String avatar;
	public String id;
	public boolean isMember;
	public String memberCount;
	public String qrCode;
}
