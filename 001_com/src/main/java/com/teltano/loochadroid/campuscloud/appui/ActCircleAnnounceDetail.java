/*
 * Shows one announcement in a SpaceMessageDetailHeadView inside a scroll view. An optional edit
 * menu item opens the room activity with a preset CacheSpaceMessage tied to the owner id. It
 * follows the video player through the activity lifecycle: pause on pause and stop, resume on
 * restart, release on destroy. The accelerometer listener is registered when the player reports
 * screen state 11 and removed on state 10 and on destroy.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.view.SpaceMessageDetailHeadView;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.ui.view.LazyScrollView;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActCircleAnnounceDetail extends ActSlidingBase {

	SpaceMessageDetailHeadView headView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LazyScrollView lazyScrollView = new LazyScrollView(this);
		lazyScrollView.setVerticalScrollBarEnabled(false);
		headView = new SpaceMessageDetailHeadView(this);
		lazyScrollView.addView(headView);
		setBody(lazyScrollView);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(headView.getPresenter());

		// The edit item appears only when the caller passes true; a missing extra counts as false.
		if (getIntent().getBooleanExtra("can_edit_circle_banner",false)) {
			addPopupTextItem(R.id.id_create_circle_banner, getString(R.string.edit));
		}

		String defaultTitle = getString(R.string.str_announce_detail);
		setTitleText(getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : defaultTitle);
		// This is null when the extra is absent, and it is copied as-is into the upload info of
		// the edit message.
		ownerId = getIntent().getStringExtra("owner_id");

		sensorListener = new NiceVideoPlayer.SimpleOrientationListener();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

	}

	String ownerId;
	@Override
	public void onItemSelected(int id) {
		if (id == R.id.id_create_circle_banner) {
			// 编辑圈子横幅
			Intent sendIntent = new Intent(this, AppDelegate.getInstance().getRoomActivity());
			// The space type, message type and activity id are preset, so the room activity opens
			// already bound to this owner.
			CacheSpaceMessage data = new CacheSpaceMessage(false);
			data.setSpace_type(11);
			data.setMessage_type(6301);
			data.uploadInfo.activityId = ownerId;
			sendIntent.putExtra("cache_element", data);
			sendIntent.putExtra("hide_select_tag", true);
			startActivity(sendIntent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set here and cleared in onPause, so only the page in the foreground reacts to player
		// screen changes.
		NiceVideoPlayer.setOnScreenChangeListener(this::updateSensorListening);
	}

	NiceVideoPlayer.SimpleOrientationListener sensorListener;
	SensorManager sensorManager;
	void updateSensorListening(int nextState) {
		// Other state values leave the sensor registration unchanged.
		if (nextState == 11) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(sensorListener,sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else if (nextState == 10) {
			sensorManager.unregisterListener(sensorListener);
		}
	}

	// 播放器处理了返回键时不退出页面
	@Override
	public void onBackPressed() {
		if (VideoPlayerManager.getInstance().onBackPressed()) return;
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// The screen-change listener is detached before the player is paused.
		NiceVideoPlayer.setOnScreenChangeListener(null);
		VideoPlayerManager.getInstance().pauseCurrent();
		super.onPause();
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
		VideoPlayerManager.getInstance().releaseCurrent();
		sensorManager.unregisterListener(sensorListener);
		super.onDestroy();
	}

}
