package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdvertUser implements Serializable {
	private static final long serialVersionUID = 1L;

	public String avatar;
	public String name;
	public String num;
	public String redirect;
	public String address;
	public String desc;
}
