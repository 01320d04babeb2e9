package com.teltano.loochadroid.model.server.video;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Schedule> list;
}
