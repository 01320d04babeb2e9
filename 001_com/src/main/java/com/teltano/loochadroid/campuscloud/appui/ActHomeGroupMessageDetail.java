/*
 * Shows a space message detail built from HomeGroupMessageDetailHeadView and ties its video player
 * to the activity lifecycle and the accelerometer. The shared VideoPlayerManager pauses the
 * current video on pause and stop, resumes it on restart and releases it on destroy. While the
 * page is resumed, NiceVideoPlayer's screen-change callback registers the orientation listener for
 * mode 11 and unregisters it for mode 10.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.college.ui.view.HomeGroupMessageDetailHeadView;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActHomeGroupMessageDetail extends ActSlidingBase {
	SensorManager sensorManager;
	NiceVideoPlayer.SimpleOrientationListener orientationListener ;
	private boolean sensorActive;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	protected void initViews() {
		setTitleResource(R.string.str_space_message_detail);
		HomeGroupMessageDetailHeadView headView = new HomeGroupMessageDetailHeadView(this);
		setBody(headView);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(headView.getPresenter());
		orientationListener= new NiceVideoPlayer.SimpleOrientationListener();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	public int getThemeResId() {
		return R.style.WhiteBgTheme;
	}

	@Override
	public void onBackPressed() {
		// The video manager gets the back press first. The page closes only when the manager
		// returns false.
		if (!VideoPlayerManager.getInstance().onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static callback is set on every resume and cleared in onPause, so only the visible
		// page receives screen changes.
		NiceVideoPlayer.setOnScreenChangeListener(mode -> toggleSensor(mode));
		// onPause unregisters the sensor but leaves sensorActive true, so a page paused while in
		// that mode registers the sensor again here.
		if (sensorActive) {
			toggleSensor(11);
		}
	}

	// Listens to the accelerometer only while the player is in full screen
	void toggleSensor(int mode) {
		if (mode == 11) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// Registered at SENSOR_DELAY_NORMAL. A repeated mode 11 registers the same listener
			// again.
			sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			sensorActive = true;
		} else if (mode == 10) {
			sensorManager.unregisterListener(orientationListener);
			sensorActive = false;
		}
	}

	@Override
	protected void onPause() {
        VideoPlayerManager.getInstance().pauseCurrent();
		NiceVideoPlayer.setOnScreenChangeListener(null);
		sensorManager.unregisterListener(orientationListener);
		super.onPause();
	}

	@Override
	protected void onStop() {
        // The current video is paused on stop as well as on pause.
        VideoPlayerManager.getInstance().pauseCurrent();
		super.onStop();
	}

	@Override
	protected void onRestart() {
        // resumeCurrent runs before super.onRestart.
        VideoPlayerManager.getInstance().resumeCurrent();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
        VideoPlayerManager.getInstance().releaseCurrent();
		super.onDestroy();
	}
}
