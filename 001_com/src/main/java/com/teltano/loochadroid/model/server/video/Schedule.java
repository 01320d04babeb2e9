package com.teltano.loochadroid.model.server.video;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Schedule implements Serializable {
	private static final long serialVersionUID = 1L;

	/** When a channel plays one of its videos: start and end, in milliseconds. */
	public String id;
	public String video_id;
	public long start_time;
	public long end_time;
}
