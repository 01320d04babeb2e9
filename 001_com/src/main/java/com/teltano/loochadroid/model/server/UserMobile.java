package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserMobile implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mobile;
	public String name;
}
