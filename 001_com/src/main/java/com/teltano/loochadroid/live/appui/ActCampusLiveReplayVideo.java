package com.teltano.loochadroid.live.appui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.mvp.presenter.LiveRoomPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveRoomView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Replay of a finished live in the viewer's player, with a seek bar and the played and total
 * time. ReplayPlayerPresenter hands over the history stream, moves the bar and seeks the player.
 */
public class ActCampusLiveReplayVideo extends ActCampusLiveLooker {
    /**
     * Where playback goes on when the player is opened again (after the surface came back); a new
     * stream starts at 0.
     */
    public long playPosition = 0;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSeekBar().setVisibility(View.VISIBLE);
        positionText = (TextView) findViewById(R.id.id_position);
        durationText = (TextView) findViewById(R.id.id_time);
        positionText.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.VISIBLE);
        final IMediaPlayer.OnPreparedListener startListener = preparedListener;
        preparedListener = new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                startListener.onPrepared(mp);
                if (playPosition > 0) {
                    mp.seekTo(playPosition);
                }
            }
        };
    }

    @Override
    protected LiveRoomPresenter<LiveRoomView> createPresenter() {
        return LivePresenterProvider.getInstance().getRoomControlPresenter();
    }

    @Override
    public SeekBar getSeekBar() {
        // The presenter asks for the bar while it is being attached, before onCreate goes on.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    @Override
    public void showCover(Uri uri) {
        this.uri = uri;
        openPlayer();
        playPosition = 0;
    }

    @Override
    public void releasePlayer(boolean release) {
        if (player != null) {
            playPosition = player.getCurrentPosition();
        }
        super.releasePlayer(release);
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
