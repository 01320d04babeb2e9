package com.teltano.loochadroid.model.server.pay;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AwardHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	public String avatar;
	public String money;
	public String name;
	public String user;

	public String getUser() {
		return user;
	}
}
