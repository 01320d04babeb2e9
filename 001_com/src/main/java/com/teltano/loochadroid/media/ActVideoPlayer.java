package com.teltano.loochadroid.media;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltano.loochadroid.ActLoochaBase;

/**
 * Full-screen player for one video: the intent's data uri (set with type "video/*"), or the
 * extra "intent_url". Playback starts at once and the screen closes at its end or on an error.
 */
public class ActVideoPlayer extends ActLoochaBase {
    public static final String EXTRA_URL = "intent_url";

    private MovieController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getVideoUri(getIntent());
        if (uri == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller = new MovieController(root, this, uri) {
            @Override
            public void onCompletion() {
                super.onCompletion();
                finish();
            }
        };
    }

    /** The data uri first; else the url extra; null when neither is set. */
    static Uri getVideoUri(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getData() != null) {
            return intent.getData();
        }
        String url = intent.getStringExtra(EXTRA_URL);
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    @Override
    public void onPause() {
        if (controller != null) {
            controller.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (controller != null) {
            controller.onResume();
        }
        super.onResume();
    }
}
