package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Gift implements Serializable {
	private static final long serialVersionUID = 1L;

	public StoreProduct product;
	public String link;
	public String icon;
	public long id;
	public String message;
	public String otherName;
	public int state;
	public long time;
	public int type;
}
