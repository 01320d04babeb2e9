package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostLocations extends BaseServerResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<PostLocation> data;
	public String message;

	public List<PostLocation> getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}
}
