package com.teltano.loochadroid.live.appui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.mvp.presenter.LiveRoomPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveRoomView;

/**
 * A booked room before its live starts: the anchor's recorded preview plays in a VideoView with a
 * seek bar and the played and total time, driven by VideoPlayerPresenter.
 */
public class ActCampusLivePlayOrder extends ActCampusLiveOnBase {
    private VideoView videoView;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHost(false);
        ((View) getExtra()).setVisibility(View.VISIBLE);
        getSeekBar().setVisibility(View.VISIBLE);
        positionText = (TextView) findViewById(R.id.id_position);
        durationText = (TextView) findViewById(R.id.id_time);
        positionText.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.VISIBLE);
    }

    @Override
    protected LiveRoomPresenter<LiveRoomView> createPresenter() {
        return LivePresenterProvider.getInstance().getRoomInfoPresenter();
    }

    /**
     * The preview's VideoView; the presenter reads its position and pauses, seeks and starts it.
     */
    @Override
    public Object getExtra() {
        if (videoView == null) {
            videoView = (VideoView) findViewById(R.id.id_video_view);
        }
        return videoView;
    }

    @Override
    public SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    @Override
    public boolean isPaused() {
        return true;
    }

    @Override
    public void showCover(Uri uri) {
        VideoView view = (VideoView) getExtra();
        view.setVideoURI(uri);
        view.start();
    }

    /**
     * The total time.
     */
    @Override
    public void showPlayUrl(String duration) {
        durationText.setText(duration);
    }

    /**
     * The played time.
     */
    @Override
    public void showStatus(String position) {
        positionText.setText(position);
    }
}
