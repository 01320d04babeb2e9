package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendSchool extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String name;
	public String count;
}
