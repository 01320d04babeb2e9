package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Support implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public long utime;
	public String desc;
	public String env;
	public String uid;
	public String fileId;
}
