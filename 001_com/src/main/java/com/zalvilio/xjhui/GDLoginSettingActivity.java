package com.zalvilio.xjhui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zalvilio.util.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;
import com.example.portalgd_gd_lib.R;

/**
 * The portal's login settings: reconnect on its own when the Wi-Fi comes back (iszdlj, which the
 * Wi-Fi receiver reads before it logs in again with the saved password) and keep the Wi-Fi on
 * (iskeepwifi).
 */
public class GDLoginSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_activity_me_loginsetting);
		findViewById(R.id.iv_login_setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bind(R.id.cb_login_setting_reconnect, GDConstant.AUTO_RECONNECT);
		bind(R.id.cb_login_setting_wifi, GDConstant.KEEP_WIFI);
	}

	/** Shows the stored setting (off until set) and stores each change. */
	private void bind(int checkBoxId, final String key) {
		CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
		checkBox.setChecked(GDPreferencesUtils.getBoolean(this, key, false));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GDPreferencesUtils.putBoolean(GDLoginSettingActivity.this, key, isChecked);
			}
		});
	}
}
