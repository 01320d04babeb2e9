package com.teltano.loochadroid.push2talk;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.loader.Push2TalkPopupListener;

import java.lang.ref.WeakReference;

/**
 * The side of a push-to-talk request that its popup talks to: the popup that shows the request,
 * the ring while it waits, and the user's answer. The voice itself goes over a talk session that
 * the app does not hold, so an answer ends the request: the ring stops and the popup is told to
 * close.
 */
public class Push2TalkManager {
    private static Push2TalkManager instance;
    private WeakReference<Push2TalkPopupListener> popup;
    private Ringtone ring;

    public static synchronized Push2TalkManager getInstance() {
        if (instance == null) {
            instance = new Push2TalkManager();
        }
        return instance;
    }

    public synchronized void registerPush2TalkPopupListener(Push2TalkPopupListener listener) {
        popup = new WeakReference<Push2TalkPopupListener>(listener);
    }

    public synchronized void startPlayIncomingTalkSound() {
        if (ring == null) {
            Context context = LoochaApplication.getInstance();
            ring = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        }
        if (ring != null && !ring.isPlaying()) {
            ring.play();
        }
    }

    public synchronized void stopPlayIncomingTalkSound() {
        if (ring != null && ring.isPlaying()) {
            ring.stop();
        }
    }

    public void onClickOK() {
        answered();
    }

    public void onClickCancel() {
        answered();
    }

    private void answered() {
        stopPlayIncomingTalkSound();
        Push2TalkPopupListener listener;
        synchronized (this) {
            listener = popup == null ? null : popup.get();
            popup = null;
        }
        if (listener != null) {
            listener.receiveFromManager(0);
        }
    }
}
