package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuItemCount implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code;
	public String position;

	public String getCode() {
		return code;
	}

	public String getPosition() {
		return position;
	}
}
