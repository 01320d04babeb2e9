/*
 * Shows a guide screen that opens the main screen after 1500 ms and then closes itself. onCreate
 * posts a Runnable on a Handler, and onDestroy removes that Runnable, so the launch only happens
 * while the activity still exists. openMainActivity picks the main screen class from the
 * application type, adds two true extras and finishes the guide.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * Guide screen that opens the main screen after a short delay.
 */
public class ActCampusProductGuide extends Activity {

    private Handler handler = new Handler();

    private Runnable openMainRunnable = new Runnable() {
        @Override
        public void run() {
            openMainActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Runnable runs on the main thread 1500 ms after creation, unless onDestroy has
        // removed it first.
        handler.postDelayed(openMainRunnable, 1500);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending Runnable stops openMainActivity from starting the main screen after
        // this activity is gone, for example when the user leaves within the 1500 ms.
        handler.removeCallbacks(openMainRunnable);
        super.onDestroy();
    }

    void openMainActivity() {
        // the college flavour (its application is an AppContext) goes back to its own main screen
        Intent intent = new Intent(this, getApplication() instanceof AppContext
                ? com.teltano.loochadroid.college.appui.ActNewMain.class : ActNewMain.class);
        intent.putExtra("from_temp_guide", true);
        intent.putExtra("from_temp_guide_2", true);
        CampusActivityManager.launchIntent(this, intent);
        // Finishing the guide takes it off the back stack, so going back from the main screen does
        // not return here.
        finish();
    }

}
