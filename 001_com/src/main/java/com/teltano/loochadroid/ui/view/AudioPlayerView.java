/*
 * A music player widget that inflates its own layout, wires a play/pause button and an optional
 * seek bar to itself, and sends commands to the MusicPlayerPresenter it installs in init. The
 * presenter updates the display through the IAudioPlayerView callbacks. setDuration stores the
 * formatted total time, setProgressText appends it to the current time, and showPlaying,
 * showLoading and showStopped swap the button icon and the seek bar state. The loading flag is set
 * by showLoading and cleared by the other two, and button taps are ignored while it is set.
 * Subclasses can change the layout and icons by overriding the three resource getters, but the
 * layout must contain play_indicator and name, which are used without null checks.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.AudioPlayerPresenter;
import com.teltano.mvp.presenter.content.MusicPlayerPresenter;
import com.teltano.mvp.view.IAudioPlayerView;

public class AudioPlayerView extends BaseLayout<AudioPlayerPresenter<Context, IAudioPlayerView>>
        implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        IAudioPlayerView {

    protected TextView audioName; // 显示音频名字
    protected ImageView playIndicator; // 暂停或播放按钮
    protected TextView playTips; // 播放时间

    private SeekBar seekBar; // 播放进度
    /**
     * Formatted total length saved by setDuration, so that setProgressText can show
     * "current/total".
     */
    private String duration;
    private View infoLine;

    /**
     * When false, the seek bar is hidden in showPlaying and showLoading, and progress updates from
     * the presenter are dropped.
     */
    private boolean progressEnabled = true;

    /**
     * 是否正在加载中
     */
    private boolean loading = false;

    public AudioPlayerView(Context context) {
        super(context);
        init(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The layout is inflated with this view as its parent. seekBar, playTips and infoLine are
     * optional and are null-checked everywhere except infoLine in setInfoVisible.
     * setControlsEnabled(true) attaches the same listeners again and makes the view clickable.
     */
    public void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(getLayoutResource(), this);
        playIndicator = (ImageView) findViewById(R.id.play_indicator);
        playIndicator.setImageResource(getPlayIconRes());
        audioName = (TextView) findViewById(R.id.name);
        seekBar = (SeekBar) findViewById(R.id.audio_seekbar);
        playTips = (TextView) findViewById(R.id.audio_play_tips);
        infoLine = findViewById(R.id.id_audio_player_line);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
        }
        playIndicator.setOnClickListener(this);
        setControlsEnabled(true);
        setPresenter(new MusicPlayerPresenter());
        if (attrs != null) {
            context.getTheme().obtainStyledAttributes(attrs, R.styleable.audioPlayer, 0, 0).recycle(); // 取回属性映射
        }
    }

    public int getLayoutResource() {
        return R.layout.layout_audio_player;
    }

    public void setInfoVisible(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        audioName.setVisibility(visibility);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoLine.getLayoutParams();
        params.height = visibility == View.VISIBLE ? ConvertUtil.convertDpToPixel(90f)
                : ConvertUtil.convertDpToPixel(50f);
        infoLine.setLayoutParams(params);
    }

    @Override
    public void setAudioName(String audioName) {
        // "song.mp3" is shown as "song". A null or empty name is passed through unchanged.
        boolean musicEnd = !TextUtils.isEmpty(audioName) && audioName.endsWith(".mp3");
        this.audioName.setText(musicEnd ? audioName.replace(".mp3", "") : audioName);
    }

    @Override
    public void setDuration(long duration) {
        if (playTips != null) {
            // The duration arrives in milliseconds and is formatted as seconds, so 185000 ms is
            // passed as 185.
            this.duration = MusicService.formatTime(duration / 1000);
            playTips.setText(this.duration);
        }
    }

    @Override
    public void setCurrentAudioPlayProgress(int progress) {
        if (progressEnabled && seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void setProgressText(String text) {
        if (playTips != null) {
            // The text refers to the stored duration field. With duration "3:05", "1:10" becomes
            // "1:10/3:05". With no duration or "0:00", the text is shown alone.
            text = !TextUtils.isEmpty(this.duration) && !TextUtils.equals(duration, "0:00") ? text + "/" + duration
                    : text;
            playTips.setText(text);
        }
    }

    @Override
    public void showPlaying() {
        loading = false;
        playIndicator.setImageResource(getPauseIconRes());
        if (seekBar != null) {
            if (progressEnabled) {
                seekBar.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.GONE);
            }
            seekBar.setEnabled(true);
        }
        if (playTips != null) {
            playTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showStopped() {
        loading = false;
        playIndicator.setImageResource(getPlayIconRes());
        if (seekBar != null) {
            seekBar.setEnabled(false);
        }
    }

    @Override
    public void showLoading() {
        loading = true;
        // The pause icon is shown while loading so the button already looks active. The seek bar's
        // enabled state is left unchanged here.
        playIndicator.setImageResource(getPauseIconRes());
        if (seekBar != null) {
            if (progressEnabled) {
                seekBar.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.GONE);
            }
        }
        if (playTips != null) {
            playTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disabling detaches both listeners so neither taps nor drags reach the presenter. Enabling
     * attaches them again, and setOnClickListener makes the button clickable again.
     */
    public void setControlsEnabled(boolean enabled) {
        if (!enabled) {
            playIndicator.setOnClickListener(null);
            playIndicator.setClickable(false);
            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(null);
                seekBar.setEnabled(false);
            }
        } else {
            playIndicator.setOnClickListener(this);
            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(this);
                seekBar.setEnabled(true);
            }
            setClickable(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from setCurrentAudioPlayProgress also trigger this callback, with
        // fromUser false. The check keeps those updates from being sent back as seeks.
        if (fromUser) {
            getPresenter().seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.play_indicator) {
            // Taps between showLoading and the next showPlaying or showStopped do nothing.
            if (!loading) {
                getPresenter().togglePlayback();
            }
        }
    }

    /**
     * 获取未播放的按钮的资源ID
     */
    public int getPlayIconRes() {
        return R.drawable.ic_audio_player_play;
    }

    /**
     * 获取播放中按钮的资源ID
     */
    public int getPauseIconRes() {
        return R.drawable.ic_audio_player_pause;
    }

    /**
     * The uuid is handed to the presenter as its file id prefix.
     */
    public void setPlayerUUID(String uuid) {
        getPresenter().setFileIdPrefix(uuid);
    }
}
