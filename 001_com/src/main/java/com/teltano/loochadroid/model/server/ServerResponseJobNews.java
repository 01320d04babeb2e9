package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.JobNewsContent;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

/**
 * The server's answer to the campus job requests: the list of postings (each with its id and
 * title) or one posting's content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseJobNews extends BaseServerResponse {
    private static final long serialVersionUID = 1L;

    public List<JobNewsContent> jobs;
    public JobNewsContent job;
}
