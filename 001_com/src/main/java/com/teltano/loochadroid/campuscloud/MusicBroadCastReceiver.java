/*
 * Pauses the shared MusicService for a stop broadcast and for phone calls, and resumes it when a
 * call ends only if a call caused the pause. The player state is read once per broadcast, before
 * the action is checked.
 */
package com.teltano.loochadroid.campuscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.service.MusicService;

public class MusicBroadCastReceiver extends BroadcastReceiver {
    private static final String TAG = MusicBroadCastReceiver.class.getSimpleName();
    /**
     * Static so it survives between broadcasts, which may each reach a new receiver instance; it
     * marks that a ringing or off-hook state paused playback.
     */
    static boolean pausedByCall = false;
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            MusicService.State state = MusicService.getInstance().getState();
            if (BroadcastActions.musicStopAction.equals(action)) {
                // A stop request pauses when the state is STOP as well as PLAY; a PAUSE state is
                // left alone.
                if (state==MusicService.State.PLAY||state==MusicService.State.STOP) {
                    MusicService.getInstance().pause();
                }
            }else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            }else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)){//电话来电或取消
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                int state1 = (tm.getCallState());
                switch (state1) {
                case TelephonyManager.CALL_STATE_IDLE:
                        // Music the user paused before the call stays paused, because the flag is
                        // only set when the call found it playing; the flag is cleared at every
                        // idle.
                        if (pausedByCall&&state==MusicService.State.PAUSE) {
                            MusicService.getInstance().resume();
                        }
                        pausedByCall = false;
                        break;
                // Off-hook pauses music still playing (outgoing call) and leaves the flag set until the call ends.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (state==MusicService.State.PLAY) {
                            pausedByCall = true;
                            MusicService.getInstance().pause();
                        }
                        break;
                case TelephonyManager.CALL_STATE_RINGING:
                        if (state==MusicService.State.PLAY) {
                            pausedByCall = true;
                            MusicService.getInstance().pause();
                        }
                        break;
                }
            }
        }
    }
}
