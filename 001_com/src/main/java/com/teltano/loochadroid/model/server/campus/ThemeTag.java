package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThemeTag implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String title;
	public String content;
	public String img;
}
