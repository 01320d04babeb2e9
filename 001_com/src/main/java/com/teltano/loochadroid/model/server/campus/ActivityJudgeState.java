package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityJudgeState implements Serializable {
	private static final long serialVersionUID = 1L;

	public String promote;
	public String isJudgeInfo;
	public String isPlayer;
	public String supportLimit;
	public String supportedCount;
}
