package com.teltano.loochadroid.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * The feedback of a QR scan: a short beep and vibration for each decoded code. The beep is left
 * out while the ringer is not in normal mode.
 */
public class ScanHelper {
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private boolean playBeep;

    public ScanHelper(Activity activity) {
        this.activity = activity;
    }

    // the volume keys then set the media volume that the beep plays at
    public void prepare() {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        playBeep = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void onScanned() {
        if (playBeep) {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }
}
