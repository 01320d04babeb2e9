package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MemeRecommend implements Serializable {
	private static final long serialVersionUID = 1L;

	public String school;
	public String id;
	public String tag;
	public int index;
	public String avatar;
	public String des;
	public String name;
}
