package com.teltano.loochadroid.live.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoNotice implements Serializable {
	private static final long serialVersionUID = 1L;

	public String anchorNotice;
	public String fetchTime;
	public String userNotice;
	public String time;
}
