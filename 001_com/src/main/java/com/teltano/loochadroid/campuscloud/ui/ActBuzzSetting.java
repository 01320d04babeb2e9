/*
 * Shows two toggle rows for vibration reminders, a main buzz switch and a shake switch, and passes
 * their clicks to a presenter. The presenter reports back through the PullRefreshView callbacks:
 * setPullEnabled mirrors the buzz checkbox and setPullRefreshing mirrors the shake checkbox.
 * Clicks here only forward the checkbox's current state, with code 1 or 8, and never set a
 * checkbox directly.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusSettingPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.presenter.Presenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PullRefreshView;
import com.teltano.loochadroid.util.ToastHelper;

public class ActBuzzSetting extends ActSlidingBase<Presenter<PullRefreshView>> implements View.OnClickListener, PullRefreshView {
	View buzzFunSwitch;
	CheckBox buzzFunCheckBox;
	View shakeSwitch;
	CheckBox shakeCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_buzz_setting);
		this.setTitleResource(R.string.vibration_remind);
		buzzFunSwitch = findViewById(R.id.id_buzzing_fun_switch);
		buzzFunCheckBox = (CheckBox) findViewById(R.id.id_buzzing_fun_switch_img);
		shakeSwitch = findViewById(R.id.id_buzzing_shake_switch);
		shakeCheckBox = (CheckBox) findViewById(R.id.id_buzzing_shake_switch_img);
		buzzFunSwitch.setOnClickListener(this);
		shakeSwitch.setOnClickListener(this);
		// The presenter is set last, after every view and listener exists, so any callback it
		// makes can reach the checkboxes.
		setPresenter(new CampusSettingPresenter3());
	}

	@Override
	public void setPullEnabled(boolean enable) {
		if(buzzFunCheckBox != null){
			buzzFunCheckBox.setChecked(enable);
		}
		// When the buzz switch is reported off while shake is still checked, the shake state is
		// sent with code 8, the same code the shake row uses, so shake follows the main switch.
		if(!enable && shakeCheckBox.isChecked()){
			getPresenter().setProgress(shakeCheckBox.isChecked(), 8);
		}
	}

	@Override
	public void setPullRefreshing(boolean refresh) {
		if(shakeCheckBox != null){
			shakeCheckBox.setChecked(refresh);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_buzzing_fun_switch:{
				getPresenter().setProgress(buzzFunCheckBox.isChecked(), 1);
			}
			break;
			case R.id.id_buzzing_shake_switch:{
				// The shake row is refused while buzzing is off: a short toast is shown and the
				// presenter is not called.
				if(!buzzFunCheckBox.isChecked()){
					ToastHelper.showToastWithDuration(this, R.string.buzzing_closed, Toast.LENGTH_SHORT, 1);
					return;
				}
				getPresenter().setProgress(shakeCheckBox.isChecked(), 8);
			}
			break;
		}
	}
}
