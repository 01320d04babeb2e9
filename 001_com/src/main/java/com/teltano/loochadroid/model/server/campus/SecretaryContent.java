package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.Content;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SecretaryContent implements Serializable {
	private static final long serialVersionUID = 1L;

	public Content contents;
	public String id;
	public long time;
}
