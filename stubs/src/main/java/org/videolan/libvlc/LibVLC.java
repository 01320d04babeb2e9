package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old libVLC player: there is no native decoder, so it keeps the media list and
 * the position only. Reading a media queues it and reports MediaPlayerEncounteredError to the
 * EventHandler's handlers; nothing ever plays.
 */
public class LibVLC {

    private final List<String> media = new ArrayList<String>();
    private long time;
    private boolean playing;

    public LibVLC() {
    }

    /** Queues the location and returns its index; the play fails at once (no decoder). */
    public synchronized Integer readMedia(String location, boolean noVideo) {
        media.add(location);
        fail();
        return media.size() - 1;
    }

    public synchronized void playIndex(int index) {
        if (index >= 0 && index < media.size()) {
            fail();
        }
    }

    public synchronized void removeIndex(int index) {
        if (index >= 0 && index < media.size()) {
            media.set(index, null);
        }
    }

    public synchronized void setTime(long time) {
        this.time = time;
    }

    public synchronized long getTime() {
        return time;
    }

    public synchronized long getLength() {
        return 0;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void stop() {
        playing = false;
    }

    private void fail() {
        playing = false;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
    }
}
