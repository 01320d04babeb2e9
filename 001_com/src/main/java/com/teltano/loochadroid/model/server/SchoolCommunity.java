package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchoolCommunity extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String logo;
	public String name;
	public String readFloor;
	public String message;
	public String privilege;
	public String atFloor;
	public String memberCount;
	public String messageId;
	public String ownerId;
	public String userId;
	public String userName;
	public String allTask;
	public String desc;
	public String finishTask;
	public String verify;
	public String maxMember;
	public String lastFloor;
}
