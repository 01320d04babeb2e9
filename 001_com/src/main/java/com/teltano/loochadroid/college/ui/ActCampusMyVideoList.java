/*
 * Lists the current user's own videos for one channel. The channel id arrives as the
 * "intent_channel_id" extra, is kept across instance-state saves, and is handed to a
 * VideoMyListExpandControl. The control is then resumed, paused and released in step with the
 * activity.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.ui.controls.VideoMyListExpandControl;

@ActivityConfig(needLogin = true)
public class ActCampusMyVideoList extends BaseCampusActivity {
    private CampusTitledHead headView;
    private VideoMyListExpandControl videoListControl;
    private String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is checked first, so the saved state is read only when there is no intent.
        // The id is set before super.onCreate() so it is ready when createContentView hands it to
        // the control.
        if (getIntent() != null) {
            channelId = getIntent().getStringExtra("intent_channel_id");
        } else if (savedInstanceState != null) {
            channelId = savedInstanceState.getString("intent_channel_id");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key the intent uses, so either source fills channelId the same
        // way.
        outState.putString("intent_channel_id", channelId);
    }

    @Override
    protected View createHeadView() {
        if (headView == null) {
            headView = new CampusTitledHead(this);
            headView.initView();
            headView.setTitle(R.string.video_mine_videos);
            ImageView imgHome = headView.getHeadHomeView();
            setHomeView(imgHome);
        }
        return headView;
    }

    @Override
    protected void createContentView() {
        // Built only once; later calls leave the existing control and its channel id in place.
        if (videoListControl == null) {
            videoListControl = new VideoMyListExpandControl(this);
            videoListControl.setMyChannelId(channelId);
            videoListControl.attachActivity(this);
            addContent(videoListControl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The control exists only after content creation, so a resume that comes first skips the
        // refresh. Resuming it queries the videos; the first query asks the server for them.
        if (videoListControl != null) {
            videoListControl.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoListControl != null) {
            videoListControl.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The control is released after the activity's own teardown. It stays null if content was
        // never created, which the check covers.
        super.onDestroy();
        if (videoListControl != null) {
            videoListControl.release();
        }
    }
}
