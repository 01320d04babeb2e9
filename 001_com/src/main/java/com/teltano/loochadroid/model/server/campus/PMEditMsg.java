package com.teltano.loochadroid.model.server.campus;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PMEditMsg extends EditMsg {
	private static final long serialVersionUID = 1L;
}
