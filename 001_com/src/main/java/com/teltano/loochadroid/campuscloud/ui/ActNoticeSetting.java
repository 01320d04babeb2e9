/*
 * Notification settings screen with three checkbox rows (voice, vibrate, offline) and a link to
 * the vibration reminder screen. NotificationSettingsPresenter sets the checkboxes through the
 * SwitchableView callbacks, whose names do not match their use: setLoadingEnabled sets voice,
 * setEmptyVisible sets vibrate and setFooterVisible sets offline. A row tap passes that checkbox's
 * current state and a numeric mode code to the presenter's setMode.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ToggleModePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.NotificationSettingsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SwitchableView;
import com.teltano.loochadroid.util.CampusActivityManager;

public class ActNoticeSetting extends ActSlidingBase<ToggleModePresenter<SwitchableView>> implements View.OnClickListener, SwitchableView{

	View voiceLayout;
	CheckBox voiceCheck;
	View vibrateLayout;
	CheckBox vibrateCheck;
	View offlineLayout;
	CheckBox offlineCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_notice_setting);

		setTitleResource(R.string.str_notice_notify);
		voiceLayout = findViewById(R.id.id_campus_setting_voice);
		voiceCheck = (CheckBox)findViewById(R.id.id_campus_voice_check);
		vibrateLayout = findViewById(R.id.id_campus_setting_vibrate);
		vibrateCheck = (CheckBox)findViewById(R.id.id_campus_vibrate_check);
		offlineLayout = findViewById(R.id.id_campus_setting_offline);
		offlineCheck = (CheckBox)findViewById(R.id.id_campus_group_notify_check);
		// Only this row opens another screen. The other rows go to the presenter.
		findViewById(R.id.id_vibration_remind).setOnClickListener(this);

		voiceLayout.setOnClickListener(this);
		vibrateLayout.setOnClickListener(this);
		offlineLayout.setOnClickListener(this);

		// The presenter is attached after all views are found. The setters still null-check the
		// checkboxes, so a callback that arrives before then does nothing.
		setPresenter(new NotificationSettingsPresenter());
	}

	@Override
	public void setLoadingEnabled(boolean enabled) {
		if(voiceCheck != null) {
			voiceCheck.setChecked(enabled);
		}
	}

	@Override
	public void setEmptyVisible(boolean visible) {
		if(vibrateCheck != null) {
			vibrateCheck.setChecked(visible);
		}
	}

	@Override
	public void setFooterVisible(boolean visible) {
		if(offlineCheck != null) {
			offlineCheck.setChecked(visible);
		}
	}

	@Override
	public void onClick(View v) {
		// Each row sends its checkbox state as it was before the tap, because this handler never
		// toggles the box. The box changes only when the presenter calls a setter back.
		switch (v.getId()){
		case R.id.id_campus_setting_vibrate:
			getPresenter().setMode(vibrateCheck.isChecked(), 7);
			break;
		case R.id.id_campus_setting_voice:
			getPresenter().setMode(voiceCheck.isChecked(), 3);
			break;
		case R.id.id_campus_setting_offline:
			getPresenter().setMode(offlineCheck.isChecked(), 5);
			break;
			case R.id.id_vibration_remind:
				CampusActivityManager.launchIntent(this, new Intent(this, ActBuzzSetting.class));
				break;
		default:
			break;
		}
	}
}
