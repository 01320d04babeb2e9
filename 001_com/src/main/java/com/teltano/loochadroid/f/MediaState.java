package com.teltano.loochadroid.f;

/**
 * Asked before a video starts on a click; true means the click was taken and the video does not
 * start.
 */
public interface MediaState {
    boolean onPreClick();
}
