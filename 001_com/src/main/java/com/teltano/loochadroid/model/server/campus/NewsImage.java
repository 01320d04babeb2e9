package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsImage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String img;
	public String md_img;
	public String img_h;
	public String img_w;
}
