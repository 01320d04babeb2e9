package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostLocation implements Serializable {
	private static final long serialVersionUID = 1L;

	public String context;
	public String time;

	public String getContext() {
		return context;
	}

	public String getTime() {
		return time;
	}
}
