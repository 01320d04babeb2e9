package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.GroupRecommends;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The groups recommended to the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseGroupRecommend extends BaseServerResponse {
    private static final long serialVersionUID = 1L;

    public GroupRecommends groupRecommends;
}
