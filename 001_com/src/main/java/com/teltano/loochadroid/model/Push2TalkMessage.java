/*
 * Holds the fields of a push-to-talk or camera-live stream message, mapped from JSON by Jackson
 * 1.x; unknown JSON properties are skipped instead of causing a failure. Every accessor is
 * synchronized on the instance, so single reads and writes do not interleave, but a sequence of
 * calls is not atomic.
 */
package com.teltano.loochadroid.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Push2TalkMessage implements Serializable{
    private String version;
    private String request;
    private String connectivity;
    private Integer content;
    private Integer samplerate;
    /**
     * Defaults to STREAM_TYPE_PUSH2TALK (1) when neither JSON nor a caller sets it; the other
     * Integer fields start null.
     */
    private Integer streamtype = STREAM_TYPE_PUSH2TALK;

    public final static int STREAM_TYPE_PUSH2TALK = 1;
    public final static int STREAM_TYPE_CAMERALIVE = 2;
    public synchronized String getVersion() {
        return version;
    }

    public synchronized void setVersion(String version) {
        this.version = version;
    }

    public synchronized String getRequest() {
        return request;
    }

    public synchronized void setRequest(String request) {
        this.request = request;
    }

    public synchronized String getConnectivity() {
        return connectivity;
    }

    public synchronized void setConnectivity(String connectivity) {
        this.connectivity = connectivity;
    }

    public synchronized Integer getContent() {
        return content;
    }

    public synchronized void setContent(Integer content) {
        this.content = content;
    }
    public synchronized Integer getSamplerate() {
        return samplerate;
    }

    public synchronized void setStreamtype(Integer streamtype) {
        this.streamtype = streamtype;
    }
    public synchronized Integer getStreamtype() {
        return streamtype;
    }

    public synchronized void setSamplerate(Integer samplerate) {
        this.samplerate = samplerate;
    }

}
