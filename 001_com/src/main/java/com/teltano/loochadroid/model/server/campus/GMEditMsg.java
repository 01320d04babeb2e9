package com.teltano.loochadroid.model.server.campus;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GMEditMsg extends EditMsg {
	private static final long serialVersionUID = 1L;

	public HashMap<String, Long> atUser;
}
