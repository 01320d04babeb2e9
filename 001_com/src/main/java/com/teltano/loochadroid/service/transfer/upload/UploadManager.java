package com.teltano.loochadroid.service.transfer.upload;

import com.teltano.loochadroid.service.callback.PlaybackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Who follows the upload of which message: the send path reports each file's progress to the
 * listener registered for the message's id.
 */
public class UploadManager {

    private static final Map<PlaybackListener, String> listeners = new HashMap<PlaybackListener, String>();

    public static synchronized void register(PlaybackListener listener, String messageId) {
        listeners.put(listener, messageId);
    }

    public static synchronized void unregister(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /** The listeners following any message; a send started before its id was given reports to these. */
    public static synchronized PlaybackListener[] getListeners() {
        return listeners.keySet().toArray(new PlaybackListener[0]);
    }
}
