package com.teltano.loochadroid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.MusicBroadCastReceiver;
import com.teltano.loochadroid.model.server.SyncFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Music played in chat: calls pause and resume it through the phone-state receiver, and the
 * floating player that the app starts while a song plays.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {

    private static final String SONG = "http://127.0.0.1:8080/song.mp3";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void application() {
        LoochaApplication.instance = app;
        shadowOf(app).clearStartedServices(); // the application's boot starts its init service
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stopMusic() {
        MusicService.getInstance().stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a music message's file, as the chat plays it
    private static void play() {
        SyncFile song = new SyncFile();
        song.uri = SONG;
        song.type = "4";
        song.file_id = "f1";
        song.messageId = "m1";
        MusicService.getInstance().play(song, false);
        idle();
        assertEquals(MusicService.State.PLAY, MusicService.getInstance().getState());
    }

    private void phone(int callState) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
        new MusicBroadCastReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
    }

    @Test
    public void aCallPausesTheMusicAndItsEndResumesOnlyWhatTheCallPaused() {
        play();
        phone(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(MusicService.State.PAUSE, MusicService.getInstance().getState());
        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(MusicService.State.PLAY, MusicService.getInstance().getState());

        // music stopped by the app's stop broadcast stays paused after a call
        new MusicBroadCastReceiver().onReceive(app, new Intent(BroadcastActions.musicStopAction));
        assertEquals(MusicService.State.PAUSE, MusicService.getInstance().getState());
        phone(TelephonyManager.CALL_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(MusicService.State.PAUSE, MusicService.getInstance().getState());
    }

    @Test
    public void anOutgoingCallPausesTheMusicUntilItEnds() {
        play();
        // a call the user places goes off-hook without ringing
        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(MusicService.State.PAUSE, MusicService.getInstance().getState());
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(MusicService.State.PLAY, MusicService.getInstance().getState());
    }

    @Test
    public void aPlayingSongGetsTheFloatingPlayerWhoseQuitButtonStopsIt() {
        play();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the app starts the floating player", started);
        assertEquals(CuteMusicService.class.getName(), started.getComponent().getClassName());

        ServiceController<CuteMusicService> controller = Robolectric.buildService(CuteMusicService.class, started).create().startCommand(0, 1);
        CuteMusicService service = controller.get();
        assertNotNull(service.floatingView);
        service.quitButton.performClick();
        idle();
        assertEquals(MusicService.State.STOP, MusicService.getInstance().getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
