package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String schoolGroupId;
	public String imgUrl;
	public String messageId;
}
