package com.teltano.loochadroid.f;

/**
 * Exposes playback status as two independent boolean flags.
 */
public interface MediaState {
    boolean isPlaying();
    boolean isPrepared();
}
