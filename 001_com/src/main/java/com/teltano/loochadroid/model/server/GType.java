package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GType implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String disabled;
}
