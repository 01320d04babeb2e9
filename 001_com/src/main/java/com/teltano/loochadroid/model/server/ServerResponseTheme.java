package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ThemeList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseTheme extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public ThemeList themes;
}
