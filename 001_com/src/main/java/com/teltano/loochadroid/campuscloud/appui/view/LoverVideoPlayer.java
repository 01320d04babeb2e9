/*
 * Provides a full-screen video page that inflates its own layout and attaches a
 * VideoPlayerPresenterImpl as its presenter. The presenter drives the view through the
 * VideoPlayerContract callbacks: it pushes the time strings and seek bar progress, and it switches
 * between the playing, paused and stopped looks. Clicks on the play button or the play indicator
 * do not toggle playback here. They are forwarded, with this player as the source, to a listener
 * set from outside. Volume control is not offered: hasVolumeControl returns false,
 * getVolumeSeekbar returns null, and several contract callbacks do nothing.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.VideoPlayerPresenterImpl;
import com.teltano.loochadroid.player.presenter.BasePlayerPresenter;
import com.teltano.loochadroid.player.view.VideoPlayerContract;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.widget.VideoPlayerView;

public class LoverVideoPlayer extends BaseLayout<BasePlayerPresenter<VideoPlayerContract>> implements View.OnClickListener , VideoPlayerContract {

    VideoPlayerView videoView;
    ImageView playButton;
    View extraLayout;
    ImageView playIndicator;
    SeekBar seekBar;
    TextView timeText;
    TextView totalTimeText;
    View.OnClickListener playClickListener;
    /**
     * Every constructor runs initViews, so the player is usable whether it is built in code or
     * inflated from XML.
     */
    public LoverVideoPlayer(Context context) {
        super(context);
        initViews(context);
    }

    public LoverVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoverVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout is inflated into this view itself, which is why the following lookups find
        // its children.
        inflate(context, R.layout.layout_video_play_full, this);
        videoView = (VideoPlayerView) findViewById(R.id.id_love_video);
        playButton = (ImageView) findViewById(R.id.id_lover_play);
        extraLayout = findViewById(R.id.id_extra_layout);
        playIndicator = (ImageView) findViewById(R.id.play_indicator);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        timeText = (TextView) findViewById(R.id.time);
        totalTimeText = (TextView) findViewById(R.id.total_time);
        playButton.setOnClickListener(this);
        playIndicator.setOnClickListener(this);
        // The presenter is attached only after every child view is bound.
        setPresenter(new VideoPlayerPresenterImpl());
    }

    @Override
    public void onClick(View v) {
        // Both controls go to one listener, and clicks do nothing until setOnPlayClickListener has
        // been called.
        if(v.getId() == R.id.id_lover_play || v.getId() == R.id.play_indicator){
            if(playClickListener != null){
                // The player, not the tapped child, is passed as the source, so the listener can
                // cast it and reach getPresenter.
                playClickListener.onClick(LoverVideoPlayer.this);
            }
        }
    }

    @Override
    public void setTitleText(String title) {

    }

    @Override
    public void setVideoTotalTime(String total) {
        totalTimeText.setText(total);
    }

    @Override
    public void setVideoProgressTime(String progress) {
        // Adds a separator so that the progress reads next to the total time, for example "01:23 /
        // " followed by the total.
        timeText.setText(progress + " / ");
    }

    @Override
    public void setControllerVisible(boolean show) {

    }

    @Override
    public VideoView getVideoView() {
        // Gives the presenter the inner VideoView that VideoPlayerView wraps, not the wrapper
        // itself.
        return videoView.getVideoView();
    }

    @Override
    public SeekBar getVideoSeekbar() {
        return seekBar;
    }

    @Override
    public SeekBar getVolumeSeekbar() {
        return null;
    }

    @Override
    public void showPlayingState() {
        // While playing, the thumbnail and the large play button are hidden and the indicator
        // switches to the pause icon.
        videoView.setThumbVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        playIndicator.setImageResource(R.drawable.ic_lover_video_pause);
    }

    @Override
    public void showPausedState() {
        videoView.setThumbVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playIndicator.setImageResource(R.drawable.ic_lover_video_play);
    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public void setSeekbarSecondaryProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    @Override
    public void setSeekbarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void showStoppedState() {
        // Unlike showPausedState, stopping also makes the extra controls layout visible again.
        videoView.setThumbVisibility(View.VISIBLE);
        extraLayout.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playIndicator.setImageResource(R.drawable.ic_lover_video_play);
    }

    @Override
    public void onPlayError() {

    }

    @Override
    public void setVolumnType(VolumeType type) {

    }

    @Override
    public void setRate(String rate) {

    }

    @Override
    public boolean hasVolumeControl() {
        return false;
    }

    public void setOnPlayClickListener(View.OnClickListener listener){
        this.playClickListener = listener;
    }
    /**
     * Hands the thumbnail URL and the autoplay flag to the wrapped VideoPlayerView.
     */
    public void playVideo(String thumb,boolean isAutoPlay){
        videoView.setThumb(thumb,isAutoPlay);
    }

}
