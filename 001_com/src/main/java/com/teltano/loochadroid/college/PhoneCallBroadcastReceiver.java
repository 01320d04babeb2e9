/*
 * Pauses music when a call rings and resumes it after the call ends, by sending the package's
 * ".music.pauseorplay" toggle broadcast. A static flag remembers across broadcasts whether this
 * receiver paused the music.
 */
package com.teltano.loochadroid.college;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.utils.Logger;

public class PhoneCallBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = PhoneCallBroadcastReceiver.class.getSimpleName();

    /**
     * Kept static so the value survives between separate receiver instances handling successive
     * broadcasts.
     */
    private static boolean wasPlayingBeforeCall = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            // 拨出电话
            Logger.info(TAG, "new outgoing call");

        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The call state is read from TelephonyManager rather than from the intent extras.
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // 来电话
                    Logger.info(TAG, "call ringing");
                    // Only the first ringing broadcast that finds music playing sets the flag and
                    // toggles, so repeated ringing broadcasts do not toggle it back.
                    if(!wasPlayingBeforeCall && MusicService.getInstance().getState() == MusicService.State.PLAY){
                        wasPlayingBeforeCall = true;
                        sendPauseBroadcast(context);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 接通电话
                    Logger.info(TAG, "call state offhook");
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // 挂断电话
                    Logger.info(TAG, "call state idle");
                    // Music is resumed only if this receiver paused it and it is still paused. The
                    // flag is reset on every idle, even when no toggle is sent.
                    if(wasPlayingBeforeCall && MusicService.getInstance().getState() == MusicService.State.PAUSE) {
                        sendPauseBroadcast(context);
                    }
                    wasPlayingBeforeCall = false;
                    break;
            }

        }
    }


    private void sendPauseBroadcast(Context context){
        Intent intent = new Intent();
        // The same toggle action serves both to pause and to resume, so callers check the music
        // state before sending it.
        intent.setAction(context.getPackageName() + ".music.pauseorplay");
        context.sendBroadcast(intent);
    }

}
