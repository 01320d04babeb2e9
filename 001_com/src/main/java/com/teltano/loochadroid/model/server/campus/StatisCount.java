package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisCount implements Serializable {
	private static final long serialVersionUID = 1L;

	public Long commendCount;
	public Long likeCount;
	public Long sendCount;
	public Long testCount;
	public Long viewCount;
}
