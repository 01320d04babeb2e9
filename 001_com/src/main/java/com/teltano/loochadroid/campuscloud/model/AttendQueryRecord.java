package com.teltano.loochadroid.campuscloud.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttendQueryRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public String category;
	public String time;
}
