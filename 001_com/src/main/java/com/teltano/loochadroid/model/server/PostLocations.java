package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostLocations implements Serializable {
	private static final long serialVersionUID = 1L;

	public String data;
	public String message;

	public String getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}
}
