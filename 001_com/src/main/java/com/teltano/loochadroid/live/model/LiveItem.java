package com.teltano.loochadroid.live.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String userId;
}
