package com.teltano.loochadroid.circle.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CircleInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String noticeCount;
	public String readCount;
	public String id;
	public String lastMessage;
	public String logo;
	public String userName;
	public String atMe;
	public String desc;
	public String verify;
}
