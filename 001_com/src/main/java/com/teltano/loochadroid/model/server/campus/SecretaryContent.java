package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.MContent;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SecretaryContent implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<MContent> contents;
	public String id;
	public long time;
}
