/*
 * Controls music playback notices through a single instance. Once started, it registers itself as
 * MusicService's notification listener. When stopped, it pauses any playing music, cancels its
 * status-bar notification and unregisters itself. Its two playback callbacks are empty.
 */
package com.teltano.loochadroid.service;

import android.app.NotificationManager;
import android.content.Context;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.cachebean.CacheFile;

public class MusicNotificationManager implements MusicService.MusicNotificationChangeListener {

    private static MusicNotificationManager instance;
    private NotificationManager mNotificationManager;

    public static MusicNotificationManager getInstance() {
        if (instance == null) {
            instance = new MusicNotificationManager();
        }

        return instance;
    }

    /**
     * Fetches the system NotificationManager only once. Each call registers this instance again,
     * replacing whatever notification listener MusicService held.
     */
    public void start() {
        Context context = LoochaApplication.getInstance().getApplicationContext();

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        MusicService.getInstance().setNotificationListener(this);
    }

    public void stop() {
        if (MusicService.getInstance().getState() == MusicService.State.PLAY) {
            MusicService.getInstance().pause();
        }

        if (mNotificationManager != null) {
            // Uses the music icon's drawable resource id as the notification id.
            mNotificationManager.cancel(R.drawable.ic_pmessage_conversation_item_music);
        }

        // clearNotificationListener clears the listener only while it is still this one.
        MusicService.getInstance().clearNotificationListener(this);
    }

    /**
     * Empty, so MusicService's start and stop reports produce no action here.
     */
    @Override
    public void onPlaybackStopped(CacheFile file) {
    }
    
    @Override
    public void onPlaybackStarted(CacheFile file) {
    }
}
