package com.teltano.loochadroid.campuscloud.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppLaunchParams implements Serializable {
	private static final long serialVersionUID = 1L;

	public String clientId;
	public String force;
	public String hostPackageName;
	public String lat;
	public String link;
	public String lng;
	public String token;
	public String version;
}
