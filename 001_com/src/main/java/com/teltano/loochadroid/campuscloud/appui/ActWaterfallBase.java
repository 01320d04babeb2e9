/*
 * Base screen for waterfall lists. onCreate takes the title from the "title" extra, or a default
 * string, and shows a custom title bar with the publish button hidden. It then places a
 * WaterFallView as the body and attaches that view's presenter to the subclass presenter. Clicking
 * the title scrolls the list back to the top. A static counter shared by every waterfall page
 * tracks how many are resumed, and the shared video player is stopped only when a page is
 * destroyed while none are resumed.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;
import com.teltano.mvp.presenter.IDataPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public abstract class ActWaterfallBase<P extends IDataPresenter<? extends IViewDataLoading>> extends ActSlidingBase<P> implements View.OnClickListener {
    public WaterFallView waterFallView;
    // Number of waterfall pages currently resumed; they share the same video player.
    private static int sResumedPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("title")) {
            setTitleText(getIntent().getStringExtra("title"));
        } else {
            setTitleResource(R.string.hotest);
        }
        setCustomTitleBar(getLayoutInflater().inflate(R.layout.layout_theme_list_title, null));
        showCustomTitleBar();
        // These lookups search the activity's views, so they come after the custom title bar has
        // been set and shown.
        publishView = findViewById(R.id.id_publish);
        subscriptionView = findViewById(R.id.id_subscription);
        publishView.setVisibility(View.GONE);
        subscriptionView.setOnClickListener(this);
        waterFallView = new WaterFallView(this);
        waterFallView.setWaterFallClickType(1);
        setBody(waterFallView);
        // setPresenter must run first because the next line reads the presenter back through
        // getPresenter, and the waterfall's own presenter already exists since the view was built
        // above.
        setPresenter(createPresenter());
        getPresenter().addSubPresenter(waterFallView.getPresenter());
    }

    /**
     * These fields are package-private so that subclasses in this package can hide the buttons.
     */
    View subscriptionView;
    View publishView;

    /**
     * Called once, from onCreate, after the body view exists.
     */
    protected abstract P createPresenter();

    @Override
    protected void onTitleClick() {
        waterFallView.scrollToTop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Video playback and decoding follow the activity lifecycle: resumed here, paused in
        // onPause and stopped in onDestroy unless another waterfall page is resumed.
        sResumedPages++;
        MicroVideoManager.getInstance().resume();
        VideoDecoder.getInstance().resumeAllTasks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sResumedPages--;
        MicroVideoManager.getInstance().pause();
        VideoDecoder.getInstance().pauseAllTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Example: page A is resumed (count 1) and opens B. A pauses (0) and B resumes (1). When B
        // closes, B pauses (0), A resumes (1), and B's onDestroy then sees 1, so the player keeps
        // running.
        if (sResumedPages == 0) {
            MicroVideoManager.getInstance().stop();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
