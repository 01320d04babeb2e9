/*
 * Plays the video whose URI arrives as the launching intent's data. Playback is handed to a
 * MovieController built over the layout's root view. An anonymous subclass of that controller
 * closes the activity when playback completes, unless the intent's finish-on-completion extra is
 * false. Pause and resume are forwarded to the controller, and a back press reports completion
 * before the normal back handling runs.
 */
package com.teltano.loochadroid.media;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.college.R;

/**
 * This activity plays a video from a specified URI.
 */
public class MovieView extends ActLoochaBase {
    private MovieController controller;
    private boolean finishOnCompletion;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.movie_view);
        View rootView = findViewById(R.id.root);
        Intent intent = getIntent();
        // The override reads finishOnCompletion only when playback completes, so setting that
        // field later in onCreate still takes effect.
        controller = new MovieController(rootView, this, intent.getData()) {
            @Override
            public void onCompletion() {
                super.onCompletion();
                if (finishOnCompletion) {
                    finish();
                }
            }
        };
        if (intent.hasExtra(MediaStore.EXTRA_SCREEN_ORIENTATION)) {
            int orientation = intent.getIntExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // The orientation is requested only when it differs from the current request.
            if (orientation != getRequestedOrientation()) {
                setRequestedOrientation(orientation);
            }
        }
        // Defaults to true when the extra is absent, so the activity closes after playback unless
        // the caller asks otherwise.
        finishOnCompletion = intent.getBooleanExtra(
                MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
    }

    @Override
    public void onPause() {
        controller.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        controller.onResume();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (controller != null) {
            // Completion is reported first, so when finishOnCompletion is true the override calls
            // finish() before the default back handling also runs.
            controller.onCompletion();
        }

        super.onBackPressed();
    }
}
