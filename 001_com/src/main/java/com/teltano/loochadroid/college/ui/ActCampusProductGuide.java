/*
 * Short guide screen. It shows a layout with no enter animation, then after 1500 ms opens
 * ActNewMain with "from_temp_guide" set to true and finishes. onDestroy cancels the pending jump,
 * so leaving early does not open the main page.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActNewMain;
import com.teltano.loochadroid.utils.Logger;

public class ActCampusProductGuide extends Activity{
	private Handler handler = new Handler();
	
	private Runnable jumpRunnable = new Runnable() {
		@Override
		public void run() {
			jumpToMainPage();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_campus_product_guide);
		// The jump runs on the main-thread Handler 1500 ms after creation. The pending transition
		// is then set to 0,0, which removes the activity's enter animation.
		handler.postDelayed(jumpRunnable, 1500);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// Removing the runnable stops a destroyed guide from starting ActNewMain later.
		handler.removeCallbacks(jumpRunnable);
		super.onDestroy();
	}
	
	void jumpToMainPage() {
		Logger.debug("guide", new Object[]{"jumpToMainPage"});
		Intent intent = new Intent(this, ActNewMain.class);
		intent.putExtra("from_temp_guide", true);
		startActivity(intent);
		this.finish();
	}
}
