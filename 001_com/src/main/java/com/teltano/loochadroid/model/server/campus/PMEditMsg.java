package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.cachebean.MessageContent;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PMEditMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	public MessageContent message;
}
