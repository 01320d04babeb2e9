/*
 * Common contract for download events, each turning its collected data into a payload through
 * toPayload.
 */
package com.teltano.loochadroid.video.event;

public interface VideoEvent {
    Object toPayload();
}
