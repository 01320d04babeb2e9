/*
 * Shows the school profile as a space message's browse contents in a BrowseRecyclerView;
 * SpaceMessagePresenter2 supplies them through showSpaceMessage. Clicks on SyncFile items of type
 * 3 are forwarded to the presenter's onFileClick. The video player is paused on pause and stop,
 * resumed on restart and released on destroy. The sensorListening flag remembers whether the
 * accelerometer listener was on, so onResume can restore it after onPause removed it.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FileClickPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceMessagePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageView;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.view.BrowseRecyclerView;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

public class ActCollegeProfile extends ActSlidingFrame<FileClickPresenter<SpaceMessageView>> implements	SpaceMessageView, BrowseRecyclerView.ContentClickListener {

	BrowseRecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_college_profile_head_view);
		recyclerView = (BrowseRecyclerView) findViewById(R.id.id_browse);
		recyclerView.setOnContentClickListener(this);
		sensorListener = new NiceVideoPlayer.SimpleOrientationListener();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		setTitleResource(R.string.str_school_profile);
		setPresenter2(new SpaceMessagePresenter2());
	}

	@Override
	protected void onResume() {
		super.onResume();
		NiceVideoPlayer.setOnScreenChangeListener(this::updateSensorListening);
		// onPause unregisters the sensor without clearing sensorListening. A page paused while the
		// player was in state 11 therefore re-registers here.
		if (sensorListening) {
			updateSensorListening(11);
		}
	}

	NiceVideoPlayer.SimpleOrientationListener sensorListener;
	SensorManager sensorManager;
	boolean sensorListening;
	void updateSensorListening(int nextState) {
		if (nextState == 11) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(sensorListener,sensor, SensorManager.SENSOR_DELAY_NORMAL);
			// The flag is set only by player state changes, never by onPause, so it keeps the last
			// reported state across a pause.
			sensorListening = true;
		} else if (nextState == 10) {
			sensorManager.unregisterListener(sensorListener);
			sensorListening = false;
		}
	}

	@Override
	protected void onPause() {
		VideoPlayerManager.getInstance().pauseCurrent();
		NiceVideoPlayer.setOnScreenChangeListener(null);
		sensorManager.unregisterListener(sensorListener);
		super.onPause();
	}

	@Override
	public void showSpaceMessage(CacheSpaceMessage spaceMessage) {
		// A null view, message or content is skipped and leaves the current items in place.
		if (recyclerView != null && spaceMessage != null) {
			SpaceContent content = spaceMessage.getMessage_content();
			if (content != null) {
				List<Object> browseCantents = content.getBrowseContents();
				// Items are keyed by the message id along with the list.
				recyclerView.setItems(spaceMessage.getMessage_id(), browseCantents);
			}
		}
	}

	@Override
	public void onItemClickWithView(Object content,View view) {
		// The instanceof test alone already excludes null; any other content type is ignored.
		if (content != null && content instanceof SyncFile) {
			SyncFile syncFile = (SyncFile) content;
			int type = ConvertUtil.stringToInt(syncFile.type);
			// Only type 3 files reach the presenter; other file types do nothing on click.
			if(3 == type) {
				getPresenter().onFileClick(syncFile, view);
			}
		}
	}

	@Override
	public void onItemClick2(Object content) {

	}

	@Override
	public void onBackPressed() {
		if (VideoPlayerManager.getInstance().onBackPressed()) return;
		super.onBackPressed();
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
		// Clearing the items is the last step before the base class tears down.
		if(recyclerView != null){
			recyclerView.clear();
		}
		super.onDestroy();
	}
}
