package com.teltano.loochadroid.live.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RewardRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public String avatar;
	public int gender;
	public String money;
	public String name;
	public String schoolName;
	public String id;
}
