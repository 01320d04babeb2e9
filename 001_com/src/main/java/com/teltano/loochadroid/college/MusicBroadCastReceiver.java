/*
 * Controls MusicService from two broadcast actions matched by suffix. ".music.stop" pauses
 * playback only while it is playing. ".music.pauseorplay" toggles between PAUSE and PLAY, and any
 * other state is left unchanged. PhoneCallBroadcastReceiver sends the toggle action around calls.
 */
package com.teltano.loochadroid.college;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.utils.Logger;

public class MusicBroadCastReceiver extends BroadcastReceiver {
    private final static String TAG = MusicBroadCastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null) return;

        String action = intent.getAction();
        Logger.info(TAG, "action: ", action);
        Logger.info(TAG, "music state: ", MusicService.getInstance().getState().name());

        // Suffix matching lets the actions carry the package name as a prefix.
        if(action.endsWith(".music.stop")){
            //停止播放
            if(MusicService.getInstance().getState() == MusicService.State.PLAY){
                MusicService.getInstance().pause();
            }
        } else if(action.endsWith(".music.pauseorplay")){
            //暂停(播放)
            if(MusicService.getInstance().getState() == MusicService.State.PAUSE){
                Logger.info(TAG, "play music");
                MusicService.getInstance().resume();
            } else if (MusicService.getInstance().getState() == MusicService.State.PLAY){
                Logger.info(TAG, "pause music");
                MusicService.getInstance().pause();
            }
        }

    }
}
