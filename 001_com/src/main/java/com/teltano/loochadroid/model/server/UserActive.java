package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserActive implements Serializable {
	private static final long serialVersionUID = 1L;

	public int groupSelf;
	public int communityNotice;
	public int friend;
	public int gpChat;
	public int groupMessage;
	public int notice;
	public int pm;
}
