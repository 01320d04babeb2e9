package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Reward implements Serializable {
	private static final long serialVersionUID = 1L;

	public String andRedir;
	public BaseReward base;
	public String andParam;
	public String type;
}
