package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginNotice implements Serializable {
	private static final long serialVersionUID = 1L;

	// who the notice is about
	public UserEntity entity;
	public String id;
	public int type;
	public String name;
	public String avatar;
	public String x;
	public String y;
	public String distance;
}
