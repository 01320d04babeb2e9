package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** A user's course timetable from the server. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseCourse extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public UserCourseInfos courses;
}
