package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Link extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public SyncFile syncFile;
	public String link;
}
