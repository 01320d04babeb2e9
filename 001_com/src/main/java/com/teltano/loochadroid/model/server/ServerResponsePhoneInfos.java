package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.PhoneInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

/**
 * The server's answer to the campus phone book request: the numbers of one service type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponsePhoneInfos extends BaseServerResponse {
    private static final long serialVersionUID = 1L;

    public List<PhoneInfo> phoneInfos;
}
