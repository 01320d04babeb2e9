package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisCount implements Serializable {
	private static final long serialVersionUID = 1L;

	public String commendCount;
	public String likeCount;
	public String sendCount;
	public String testCount;
	public String viewCount;
}
