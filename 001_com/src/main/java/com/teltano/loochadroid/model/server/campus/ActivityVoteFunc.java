package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityVoteFunc implements Serializable {
	private static final long serialVersionUID = 1L;

	public String credit;
	public String name;
	public int praiseCount;
	public String id;
	public int type;
	public String icon;
}
