package com.teltano.loochadroid.model.server.video;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Video> list;
}
