package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.campuscloud.model.AttendQueryRecord;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

/**
 * The server's answer to a student card query: its records, newest first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseAttendQuery extends BaseServerResponse {
    private static final long serialVersionUID = 1L;

    public List<AttendQueryRecord> records;
}
