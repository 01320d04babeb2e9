package com.teltano.loochadroid.loader;

/**
 * A push-to-talk popup as Push2TalkManager sees it: the manager hands it its decisions (0: the talk
 * is over, close).
 */
public interface Push2TalkPopupListener {
    void receiveFromManager(int value);
}
