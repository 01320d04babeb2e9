/*
 * Response wrapper whose one own field holds the VR video list parsed from JSON.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.VRVideos;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * VR Response消息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseVR extends BaseServerResponse {
    public VRVideos vrvideos;
}
