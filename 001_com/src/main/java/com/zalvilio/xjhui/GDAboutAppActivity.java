/*
 * Shows the about screen from the xjhui_gd_about_app layout. Tapping its back image calls finish,
 * which returns to the screen that opened it.
 */
package com.zalvilio.xjhui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.portalgd_gd_lib.R;

public class GDAboutAppActivity extends Activity {
	private ImageView about_app_back_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_about_app);
		// The view can only be found after setContentView. Otherwise findViewById returns null and
		// initback would fail.
		about_app_back_iv = (ImageView) findViewById(R.id.about_app_back_iv);
		initback();
	}

	private void initback() {
		about_app_back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GDAboutAppActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
