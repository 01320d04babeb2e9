package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.GameRanks;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The ranks of a funny test game, a page at a time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseGameRank extends BaseServerResponse {
    private static final long serialVersionUID = 1L;

    public GameRanks gameRanks;
}
