package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old libVLC event hub: the registered handlers get a message whose data holds
 * the event code under "event".
 */
public class EventHandler {

    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;

    private static final EventHandler instance = new EventHandler();

    private final List<Handler> handlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** Sends the event to every registered handler. */
    public synchronized void callback(int event) {
        for (Handler handler : handlers) {
            Message message = Message.obtain(handler);
            Bundle data = new Bundle();
            data.putInt("event", event);
            message.setData(data);
            handler.sendMessage(message);
        }
    }
}
