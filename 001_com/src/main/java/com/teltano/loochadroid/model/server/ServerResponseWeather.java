package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.CacheWeather;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

/**
 * The server's answer to the weather request: a city's weather from today on, a day an entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseWeather extends BaseServerResponse {
    private static final long serialVersionUID = 1L;

    public List<CacheWeather> weathers;
}
