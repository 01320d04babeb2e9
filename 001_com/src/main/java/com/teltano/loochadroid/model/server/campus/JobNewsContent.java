package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.CacheJobContent;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JobNewsContent implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String addtime;
	public CacheJobContent content;

	public String getAddtime() {
		return addtime;
	}

	public CacheJobContent getContent() {
		return content;
	}
}
