package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Pairs a local record (relative) with its server id (server), with the time and status the
 * server gave it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordPair implements Serializable {
	private static final long serialVersionUID = 1L;

	public String server;
	public String relative;
	public String time;
	public String status;

	public String getServer() {
		return server;
	}

	public String getRelative() {
		return relative;
	}
}
