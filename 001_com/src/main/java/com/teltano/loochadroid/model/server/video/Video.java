package com.teltano.loochadroid.model.server.video;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Video implements Serializable {
	private static final long serialVersionUID = 1L;

	/** One of the user's videos: its id and title. */
	public String id;
	public String name;
}
