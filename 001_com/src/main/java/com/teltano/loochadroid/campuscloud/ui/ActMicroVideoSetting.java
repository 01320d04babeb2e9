/*
 * Lets the user pick one of three autoplay modes, either for micro videos or for gifs, and saves
 * the choice in LoochaCookie. An int extra "type" selects which setting is edited and which title
 * is shown. Each radio button maps to a stored value: 2 for always, 1 for wifi only, 0 for never.
 * getPlayMode and setPlayMode route reads and writes to the matching cookie getter or setter. On
 * start the stored value checks its radio button, and later checks write back through the same
 * listener.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;

public class ActMicroVideoSetting extends ActSlidingBase implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup group;
	private RadioButton playRadio, wifiRadio, neverRadio;
	// 0 = micro video, 1 = gif
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_campus_micro_setting);
		// Without the extra, type keeps its default of 0.
		if (getIntent().hasExtra("type")) {
			type = getIntent().getIntExtra("type", 0);
		}
		setTitleResource(type == 0 ? R.string.str_micro_video : R.string.str_gif);
		initViews();
	}

	private void initViews() {
		group = (RadioGroup) findViewById(R.id.id_micro_video_group);
		playRadio = (RadioButton) findViewById(R.id.id_video_play_check);
		wifiRadio = (RadioButton) findViewById(R.id.id_video_play_wifi_check);
		neverRadio = (RadioButton) findViewById(R.id.id_video_play_never_check);
		// The listener is registered before syncCheckedState, so the initial setChecked also fires
		// onCheckedChanged and writes the same stored mode back.
		group.setOnCheckedChangeListener(this);
		syncCheckedState();
	}

	// play modes: 2 = always, 1 = wifi only, 0 = never
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.id_video_play_check) {
			setPlayMode(2);
		} else if (checkedId == R.id.id_video_play_wifi_check) {
			setPlayMode(1);
		} else if (checkedId == R.id.id_video_play_never_check) {
			setPlayMode(0);
		}
	}

	/**
	 * Only types 0 and 1 are stored; any other type makes this a no-op.
	 */
	public void setPlayMode(int mode) {
        if (type == 0) {
            LoochaCookie.setMicroVideoStatus(mode);
        } else if (type == 1) {
            LoochaCookie.setGifStatus(mode);
        }
	}

	/**
	 * Returns -1 when type is neither 0 nor 1.
	 */
	public int getPlayMode() {
        if (type == 0) {
            return LoochaCookie.getMicroVideoStatus();
        } else if (type == 1) {
            return LoochaCookie.getGifStatus();
        }
        return -1;
	}

	/**
	 * A stored value outside 0 to 2, such as -1, leaves every radio button unchecked.
	 */
	private void syncCheckedState() {
		switch (getPlayMode()) {
			case 0:
				neverRadio.setChecked(true);
				break;
			case 1:
				wifiRadio.setChecked(true);
				break;
			case 2:
				playRadio.setChecked(true);
				break;
		}
	}
}
