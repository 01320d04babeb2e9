/*
 * Shows the current micro-video and GIF autoplay modes and opens the screens that change them or
 * show traffic use. The labels are rebuilt from LoochaCookie in onResume, so they show a change
 * made on ActMicroVideoSetting as soon as the user comes back. Both mode rows open
 * ActMicroVideoSetting, and the GIF row adds type 1 to the intent.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActFlowsSetting extends ActSlidingBase implements View.OnClickListener {
	TextView microVideoView;
	TextView gifView;
	View trafficView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_flow_setting);
		setTitleResource(R.string.str_flow_setting);
		microVideoView = (TextView) findViewById(R.id.id_setting_micro_video);
		gifView = (TextView) findViewById(R.id.id_setting_gif);
		trafficView = findViewById(R.id.id_campus_setting_traffic);
		microVideoView.setOnClickListener(this);
		gifView.setOnClickListener(this);
		trafficView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 0 = never, 1 = wifi only, 2 = always
		switch (LoochaCookie.getMicroVideoStatus()) {
			case 0:
				microVideoView.setText(getString(R.string.str_settings_micro_video, getString(R.string.str_micro_video_play_never)));
				break;
			case 1:
				microVideoView.setText(getString(R.string.str_settings_micro_video, getString(R.string.str_micro_video_play_wifi)));
				break;
			case 2:
				microVideoView.setText(getString(R.string.str_settings_micro_video, getString(R.string.str_micro_video_play_anyway)));
				break;
		}
		// GIF uses the same 0, 1 and 2 values and the same three mode strings as micro video. A
		// value outside 0 to 2 matches no case in either switch, so that label keeps its earlier
		// text.
		switch (LoochaCookie.getGifStatus()) {
			case 0:
				gifView.setText(getString(R.string.str_settings_gif, getString(R.string.str_micro_video_play_never)));
				break;
			case 1:
				gifView.setText(getString(R.string.str_settings_gif, getString(R.string.str_micro_video_play_wifi)));
				break;
			case 2:
				gifView.setText(getString(R.string.str_settings_gif, getString(R.string.str_micro_video_play_anyway)));
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_campus_setting_traffic:
				StatisticsAgentUtil.onEvent(ActFlowsSetting.this, "E_8_1_14");
				Intent intent = new Intent(this, ActCampusFlowChart.class);
				intent.putExtra("back", true);
				CampusActivityManager.launchIntent(this, intent);
				break;
			case R.id.id_setting_micro_video: // 微视频
				StatisticsAgentUtil.onEvent(ActFlowsSetting.this, "E_8_1_10");
				CampusActivityManager.launchIntent(this, new Intent(this, ActMicroVideoSetting.class));
				break;
			case R.id.id_setting_gif: // GIF 动图
				Intent intent_gif = new Intent(this, ActMicroVideoSetting.class);
				intent_gif.putExtra("type", 1);
				CampusActivityManager.launchIntent(this, intent_gif);
				break;
		}
	}
}
