package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccostBlockUser implements Serializable {
	private static final long serialVersionUID = 1L;

	public String other_user_id;
	public String update_time;
}
