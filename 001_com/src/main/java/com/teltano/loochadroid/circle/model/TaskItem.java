package com.teltano.loochadroid.circle.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ownerId;
	public String id;
	public String circleId;
}
