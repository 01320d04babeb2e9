/*
 * Serializable pairing of an event name with the VideoEvent that supplies its payload.
 */
package com.teltano.loochadroid.video.entity;

import com.teltano.loochadroid.video.event.VideoEvent;

import java.io.Serializable;

public class VideoNotification implements Serializable {

    public String eventName;
    public VideoEvent videoEvent;
}
