package com.teltano.loochadroid.live.model.server;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RewardList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<RewardRecord> rewards;
	public String all;
	public String index;
}
