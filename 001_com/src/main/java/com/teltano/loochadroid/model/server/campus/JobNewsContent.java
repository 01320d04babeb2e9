package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JobNewsContent implements Serializable {
	private static final long serialVersionUID = 1L;

	public String addtime;
	public String content;

	public String getAddtime() {
		return addtime;
	}

	public String getContent() {
		return content;
	}
}
