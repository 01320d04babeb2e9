package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SMSRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<MContent> mContents;
	public String mobile;
	public int type;
}
