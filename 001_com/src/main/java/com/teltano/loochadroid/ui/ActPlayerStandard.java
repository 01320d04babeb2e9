/*
 * Plays one video in a NiceVideoPlayer with a TxVideoPlayerController, while VideoPresenterImpl
 * sends the URI, title and thumbnail through showVideoUri, showTitle and showThumb. Screen-mode
 * changes from the player's static listener reach toggleOrientationSensor through
 * ScreenChangeForwarder; mode 11 registers an accelerometer orientation listener and mode 10
 * removes it. Lifecycle calls pause, resume and release the current player through the
 * VideoPlayerManager singleton. onDestroy clears the static listener and the sensor listener.
 */
package com.teltano.loochadroid.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.TxVideoPlayerController;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.g.a.VideoPresenter;
import com.teltano.loochadroid.g.a.a.VideoPresenterImpl;
import com.teltano.loochadroid.g.b.VideoView2;

public class ActPlayerStandard extends ActSlidingFrame<VideoPresenter<VideoView2>> implements VideoView2 {
    NiceVideoPlayer videoPlayer;
    TxVideoPlayerController controller;
    SensorManager sensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the transition animation when the screen opens.
        overridePendingTransition(0, 0);
        setHeadShadow(true, false);
        setBodyLayout(R.layout.layout_video_player_new);
        videoPlayer = (NiceVideoPlayer) findViewById(R.id.id_jv_player_standard);
        videoPlayer.setPlayerType(222);

        controller = new TxVideoPlayerController(this);
        videoPlayer.setController(controller);
        // The orientation listener must exist before any screen-mode change arrives, since
        // toggleOrientationSensor registers and removes this same instance.
        orientationListener = new NiceVideoPlayer.SimpleOrientationListener();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The listener is set on the class, not on this player, so onDestroy resets it to null.
        NiceVideoPlayer.setOnScreenChangeListener(ScreenChangeForwarder.create(this));
        setPresenter2(new VideoPresenterImpl());
    }
    NiceVideoPlayer.SimpleOrientationListener orientationListener;
    void toggleOrientationSensor(int screenMode) {
        // Mode values other than 11 and 10 leave the sensor as it is.
        if (screenMode == 11) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(orientationListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        } else if (screenMode == 10) {
            sensorManager.unregisterListener(orientationListener);
        }
    }

    @Override
    public void showVideoUri(Uri uri) {
        videoPlayer.setDataSourceAndPlay(uri.toString(), null, 100);
    }

    @Override
    public void showTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            controller.setTitle(title);
        } else {
            // An empty or null title becomes "", so the controller always receives a non-null
            // string.
            controller.setTitle("");
        }
    }

    @Override
    public void showThumb(String thumb) {
        if (!TextUtils.isEmpty(thumb)) {
            // Loads the thumbnail as a bitmap into the controller's thumb view; an empty value
            // keeps whatever the view already shows.
            Glide.with(this)
                    .load(FileUtils.getDownloadUrlSimple(thumb))
                    .asBitmap()
                    .into(controller.thumbView());
        }
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when the player manager reports that it did not.
        if (!VideoPlayerManager.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        VideoPlayerManager.getInstance().pauseCurrent();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        VideoPlayerManager.getInstance().resumeCurrent();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        NiceVideoPlayer.setOnScreenChangeListener(null);
        sensorManager.unregisterListener(orientationListener);
        VideoPlayerManager.getInstance().releaseCurrent();
        super.onDestroy();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
