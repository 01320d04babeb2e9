package com.teltano.loochadroid.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The standard controller: a cover with a start button before playing, a loading wheel while
 * preparing or buffering, a bottom bar (play/pause, position, seek bar, duration, full screen)
 * that hides itself 3 seconds after it shows, and a retry button after an error. Swipes in full
 * screen show the seek position, brightness or volume in the middle.
 */
public class TxVideoPlayerController extends NiceVideoPlayerController implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final long HIDE_DELAY_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView coverView;
    protected final ImageView startView;
    protected final LinearLayout loadingView;
    protected final TextView loadingText;
    protected final ImageView retryView;
    protected final LinearLayout errorView;
    protected final TextView errorText;
    protected final LinearLayout topView;
    private final TextView titleView;
    private final TextView lengthView;
    private final TextView overlayView;
    protected final LinearLayout bottomView;
    private final ImageView playPauseView;
    private final TextView positionView;
    protected final SeekBar seekBar;
    private final TextView durationView;
    private final ImageView fullScreenView;
    protected boolean topBottomVisible;

    private final Runnable hideBottomTask = new Runnable() {
        @Override
        public void run() {
            setTopBottomVisible(false);
        }
    };

    public TxVideoPlayerController(Context context) {
        super(context);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        topView = new LinearLayout(context);
        topView.setOrientation(LinearLayout.HORIZONTAL);
        topView.setGravity(Gravity.CENTER_VERTICAL);
        ImageView backView = new ImageView(context);
        backView.setId(R.id.back);
        backView.setImageResource(android.R.drawable.ic_menu_revert);
        backView.setOnClickListener(this);
        topView.addView(backView);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(24, 16, 24, 16);
        topView.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(topView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        lengthView = new TextView(context);
        lengthView.setTextColor(Color.WHITE);
        lengthView.setPadding(16, 8, 16, 8);
        addView(lengthView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));

        startView = new ImageView(context);
        startView.setImageResource(android.R.drawable.ic_media_play);
        startView.setOnClickListener(this);
        addView(startView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingView.addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setTextColor(Color.WHITE);
        loadingView.addView(loadingText);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorView = new LinearLayout(context);
        errorView.setGravity(Gravity.CENTER_HORIZONTAL);
        errorText = new TextView(context);
        errorText.setTextColor(Color.WHITE);
        errorView.addView(errorText);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

        retryView = new ImageView(context);
        retryView.setImageResource(android.R.drawable.ic_menu_rotate);
        retryView.setOnClickListener(this);
        addView(retryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        overlayView = new TextView(context);
        overlayView.setTextColor(Color.WHITE);
        overlayView.setBackgroundColor(0x99000000);
        overlayView.setPadding(24, 12, 24, 12);
        addView(overlayView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bottomView = new LinearLayout(context);
        bottomView.setOrientation(LinearLayout.HORIZONTAL);
        bottomView.setGravity(Gravity.CENTER_VERTICAL);
        bottomView.setBackgroundColor(0x66000000);
        playPauseView = new ImageView(context);
        playPauseView.setOnClickListener(this);
        bottomView.addView(playPauseView);
        positionView = new TextView(context);
        positionView.setTextColor(Color.WHITE);
        bottomView.addView(positionView);
        seekBar = new SeekBar(context);
        seekBar.setMax(maxProgress);
        seekBar.setOnSeekBarChangeListener(this);
        bottomView.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        durationView = new TextView(context);
        durationView.setTextColor(Color.WHITE);
        bottomView.addView(durationView);
        fullScreenView = new ImageView(context);
        fullScreenView.setImageResource(android.R.drawable.ic_menu_crop);
        fullScreenView.setOnClickListener(this);
        bottomView.addView(fullScreenView);
        addView(bottomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        int layoutId = getViewLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
        initViews();

        setOnClickListener(this);
        resetPlayer();
    }

    /**
     * A subclass's own layout, inflated over the standard controls; 0 for none.
     */
    protected int getViewLayoutId() {
        return 0;
    }

    /**
     * Runs once the views are built (and the subclass's layout inflated), before the first reset.
     */
    protected void initViews() {
    }

    public ImageView thumbView() {
        return coverView;
    }

    public ImageView getThumbImageView() {
        return coverView;
    }

    @Override
    public ImageView getCoverImageView() {
        return coverView;
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setFormatDuration(String formatDuration) {
        lengthView.setText(formatDuration);
    }

    public void setFullscreenVisibility(int visibility) {
        fullScreenView.setVisibility(visibility);
    }

    @Override
    protected void setPlayState(int playState) {
        switch (playState) {
            case 1:
                coverView.setVisibility(View.GONE);
                lengthView.setVisibility(View.GONE);
                startView.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 2:
                startUpdateTimer();
                break;
            case 3:
                loadingView.setVisibility(View.GONE);
                playPauseView.setImageResource(android.R.drawable.ic_media_pause);
                setTopBottomVisible(true);
                break;
            case 4:
                loadingView.setVisibility(View.GONE);
                playPauseView.setImageResource(android.R.drawable.ic_media_play);
                setTopBottomVisible(true);
                cancelDismissTopBottomTimer();
                break;
            case 5:
                loadingView.setVisibility(View.VISIBLE);
                playPauseView.setImageResource(android.R.drawable.ic_media_pause);
                break;
            case 6:
                loadingView.setVisibility(View.VISIBLE);
                playPauseView.setImageResource(android.R.drawable.ic_media_play);
                break;
            case 7:
                stopUpdateTimer();
                setTopBottomVisible(false);
                coverView.setVisibility(View.VISIBLE);
                startView.setVisibility(View.VISIBLE);
                break;
            case -1:
                stopUpdateTimer();
                setTopBottomVisible(false);
                loadingView.setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Screen mode 11 is full screen; the full-screen button then takes the player back.
     */
    @Override
    protected void setPlayerState(int screenMode) {
        topView.setVisibility(screenMode == 11 || topBottomVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void resetPlayer() {
        stopUpdateTimer();
        cancelDismissTopBottomTimer();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        coverView.setVisibility(View.VISIBLE);
        lengthView.setVisibility(View.VISIBLE);
        startView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
        setTopBottomVisible(false);
    }

    @Override
    protected void updateProgress() {
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        seekBar.setSecondaryProgress(player.getBufferPercentage() * maxProgress / 100);
        updateProgress(duration > 0 ? (int) (maxProgress * position / duration) : 0);
        positionView.setText(PlayerUtils.formatTime(position));
        durationView.setText(PlayerUtils.formatTime(duration));
        updateAdCountdown();
    }

    protected void updateProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Called with each progress update; this controller shows no ad countdown.
     */
    protected void updateAdCountdown() {
    }

    /**
     * The retry button plays the video again.
     */
    protected void reloadEpisode() {
        player.resumePlayback();
    }

    protected void cancelDismissTopBottomTimer() {
        handler.removeCallbacks(hideBottomTask);
    }

    @Override
    protected void showSeekProgress(float deltaX, long seekTime, long duration, int newPosition) {
        seekBar.setProgress(newPosition);
        positionView.setText(PlayerUtils.formatTime(seekTime));
        showOverlay(PlayerUtils.formatTime(seekTime) + " / " + PlayerUtils.formatTime(duration));
    }

    @Override
    protected void hideSeekProgress() {
        overlayView.setVisibility(View.GONE);
    }

    @Override
    protected void showBrightness(int brightness) {
        showOverlay(brightness + "%");
    }

    @Override
    protected void hideBrightness() {
        overlayView.setVisibility(View.GONE);
    }

    @Override
    protected void showVolume(int volume) {
        showOverlay(volume + "%");
    }

    @Override
    protected void hideVolume() {
        overlayView.setVisibility(View.GONE);
    }

    /**
     * This controller shows no battery level.
     */
    @Override
    protected void setBatteryLevel(int level) {
    }

    private void showOverlay(String text) {
        overlayView.setText(text);
        overlayView.setVisibility(View.VISIBLE);
    }

    protected void setTopBottomVisible(boolean visible) {
        topBottomVisible = visible;
        bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
        topView.setVisibility(visible ? View.VISIBLE : View.GONE);
        cancelDismissTopBottomTimer();
        if (visible && player != null && player.isPlaying()) {
            handler.postDelayed(hideBottomTask, HIDE_DELAY_MS);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == startView) {
            player.startPlayback();
        } else if (v == retryView) {
            reloadEpisode();
        } else if (v.getId() == R.id.back) {
            if (player.isFullScreen()) {
                player.exitFullScreen();
            }
        } else if (v == playPauseView) {
            if (player.isPlaying() || player.isBuffering()) {
                player.pausePlayback();
            } else if (player.isPaused() || player.isBufferPaused()) {
                player.resumePlayback();
            }
        } else if (v == fullScreenView) {
            if (player.isFullScreen()) {
                player.exitFullScreen();
            } else {
                player.enterFullScreen();
            }
        } else if (v == this && player != null && (player.isPlaying() || player.isPaused()
                || player.isBuffering() || player.isBufferPaused())) {
            setTopBottomVisible(!topBottomVisible);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelDismissTopBottomTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player.isBufferPaused() || player.isPaused()) {
            player.resumePlayback();
        }
        player.seekTo(player.getDuration() * seekBar.getProgress() / maxProgress);
        setTopBottomVisible(true);
    }
}
