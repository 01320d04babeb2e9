/*
 * A FrameLayout-based video view that drives an IMediaPlayer (ijkplayer by default, Android's
 * MediaPlayer for type 222) through integer state codes and mirrors each change to a
 * NiceVideoPlayerController. startPlayback creates the player and a NiceTextureView, but
 * preparation starts only when the texture's SurfaceTexture becomes available; player callbacks
 * then move the state forward. Screen modes are switched by moving the inner container layout
 * between this view and the activity's foreground_pane, and accelerometer listeners choose the
 * landscape side. The held SurfaceTexture is handed back to the view after each move so rendering
 * continues. In playlist mode a background task prepares later items ahead of time and completion
 * callbacks swap them in one by one, while releasePlayer tears everything down after saving
 * single-video progress.
 */
package com.teltano.loochadroid.nicevideoplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.model.BaseEvent;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.widget.CampusFrameLayout;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class NiceVideoPlayer extends CampusFrameLayout implements TextureView.SurfaceTextureListener, NiceVideoPlayer2 {
    /**
     * Shared by every instance and by both sensor listeners as a throttle: a reading is acted on
     * only when enough time has passed since this timestamp, and it is reset whenever a reading
     * passes that gate.
     */
    public static long lastOrientationChangeTime = 0;
    /**
     * Last orientation requested through this class, shared across instances; the sensor listeners
     * compare against it so they request a side only when it differs from the current one.
     */
    static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Static, so one listener serves all instances; only enterFullScreen and exitFullScreen notify
     * it.
     */
    static ScreenChangeListener screenChangeListener;
    static String TAG = NiceVideoPlayer.class.getSimpleName();
    private Context context;
    /**
     * Sole child of this view, holding the texture view and the controller or display base; for
     * full screen it is this layout, not the player view itself, that moves into the activity's
     * foreground pane.
     */
    private FrameLayout containerLayout;
    private NiceTextureView textureView;
    private RelativeLayout displayBase;
    private NiceVideoPlayerController controller;
    private Surface surface;
    /**
     * Kept across re-attachments of the texture view: onSurfaceTextureAvailable hands it back,
     * onSurfaceTextureDestroyed keeps it alive while non-null, and only releasePlayer frees it.
     */
    private SurfaceTexture surfaceTexture;
    private IMediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private int bufferPercentage;
    private String savedProgressKey;
    /**
     * Selects the progress key in getSavedProgressKey: true uses the URI path, false uses
     * savedProgressKey. setDataSource sets it to true and setDataSourceAndPlay switches it to
     * false after starting.
     */
    private boolean useUriPathAsKey = true;

    // 播放状态：0空闲 1准备中 2已准备 3播放中 4暂停 5缓冲中(播放) 6缓冲中(暂停) 7播放完成 -1出错
    private int playerState = 0;
    /**
     * Type of the existing player; createMediaPlayer compares it with playerType to decide whether
     * that player can be reused.
     */
    private int lastPlayerType;
    private int playerType = 111;
    // 屏幕模式：10普通 11全屏 12小窗
    private int screenMode = 10;

    // 播放类型：100单个视频 101列表连播
    public int playType = 100;
    private Uri videoUri;
    /**
     * Used only in single-video mode; playlist mode passes the URI to the player as a plain
     * string.
     */
    private Map<String, String> headers;
    NetworkChangeListener netChangeListener;
    /**
     * When true, a single video seeks to its saved position in onPrepared.
     */
    private boolean restoreProgress = true;
    private SensorManager sensorManager;
    private OrientationSensorListener sensorListener;
    /**
     * The orientation listener's landscape branch only runs while portraitSensorEnabled is true,
     * and its portrait branch only while landscapeSensorEnabled is true; each branch sets the
     * other's flag back to true.
     */
    private boolean landscapeSensorEnabled = true;
    private boolean portraitSensorEnabled = true;
    // 是否可以在竖屏里自动识别横竖屏
    private boolean canAutoLandSpacePortrait = false;
    /**
     * When true, startPlayback registers this view as VideoPlayerManager's current player, which
     * SimpleOrientationListener and rotateScreen act on.
     */
    private boolean singlePlayer = true;
    /**
     * When true, startPlayback skips the Wi-Fi dialog and the disconnect toast.
     */
    private boolean localCache = false;

    /**
     * URLs in the iteration order of the map passed to setPlaylist; background players are
     * prepared only from index 1 on.
     */
    private List<String> playlistUrls;
    private int playlistIndex;
    private boolean playlistFinished;
    /**
     * Set by releasePlayer and cleared by setPlaylist. The preparation task reads it under this
     * object's lock, so a player finished after release is released at once instead of being
     * stored.
     */
    private volatile boolean released;
    private IMediaPlayer preparingPlayer;
    /**
     * Background-prepared players keyed by String.valueOf(index), starting at "1". The preparation
     * task, pausePlayback, releasePlayer and the synchronized playNextInPlaylist all take this
     * object's lock to reach it.
     */
    private HashMap<String, IMediaPlayer> preparedPlayers;
    /**
     * Duration per playlist index, copied from the map values in setPlaylist; getAdTime sums the
     * entries after the current index.
     */
    private HashMap<Integer, Integer> playlistDurations;

    /**
     * Outside callbacks. In playlist mode completionListener fires when the list runs out or a
     * handoff fails, and errorListener is forwarded from both the internal and the chained error
     * handlers.
     */
    IMediaPlayer.OnCompletionListener completionListener;
    IMediaPlayer.OnErrorListener errorListener;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
        preparedPlayers = new HashMap<String, IMediaPlayer>();
        playlistDurations = new HashMap<Integer, Integer>();
    }

    private void initView(AttributeSet attrs) {
        containerLayout = new CampusFrameLayout(context);
        containerLayout.setBackgroundColor(Color.BLACK);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The container fills this view; onMeasure later measures it as child 0 to the forced
        // aspect size.
        addView(containerLayout, params);

        // Aspect ratio comes from the SimpleImageView attributes. For example, simple_scale_x=16
        // and simple_scale_y=9 make onMeasure size the view 16:9, while a value of 0 or 1 leaves
        // that side at 0 and the default measure applies.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleImageView);
        int scaleX = 0, scaleY = 0;
        if (typedArray != null) {
            scaleX = typedArray.getInteger(R.styleable.SimpleImageView_simple_scale_x, 0);
            scaleY = typedArray.getInteger(R.styleable.SimpleImageView_simple_scale_y, 0);
            if (scaleX > 1) {
                videoWidth = scaleX;
            }
            if (scaleY > 1) {
                videoHeight = scaleY;
            }
            typedArray.recycle();
        }
    }

    public void setDataSource(String path, Map<String, String> headers) {
        videoUri = Uri.parse(path);
        this.headers = headers;
        useUriPathAsKey = true;
    }

    /**
     * Releases the current player without leaving full screen, sets the new source and starts it.
     * The key switches to savedProgressKey only after startPlayback returns, which is in time
     * because the key is read later in onPrepared and releasePlayer.
     */
    public void setDataSourceAndPlay(String path, Map<String, String> headers, int playType) {
        releasePlayer(false);
        setDataSource(path, headers);
        this.playType = playType;
        startPlayback();
        useUriPathAsKey = false;
    }

    /**
     * Binds the controller to this player, resets it, and lays it over the video. It is removed
     * from the container first so a repeat call does not add it twice, then the current state is
     * pushed so the UI matches.
     */
    public void setController(NiceVideoPlayerController controller) {
        this.controller = controller;
        this.controller.setNiceVideoPlayer(this);
        this.controller.resetPlayer();
        containerLayout.removeView(this.controller);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerLayout.addView(this.controller, params);
        this.controller.setPlayState(playerState);
    }

    /**
     * Puts the controller back on top of the container after other children were re-added;
     * rotateScreen depends on this.
     */
    public void reattachController() {
        containerLayout.removeView(this.controller);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerLayout.addView(this.controller, params);
    }

    public NiceVideoPlayerController getController() {
        return controller;
    }

    /**
     * 设置播放器类型，222为AndroidMediaPlayer，其余为IjkPlayer（默认）
     *
     * @param type 播放器类型
     */
    public void setPlayerType(int type) {
        this.playerType = type;
    }

    /**
     * 设置播放速度
     *
     * @param speed
     */
    public void setSpeed(float speed) {
        // Speed can only be set on IjkMediaPlayer; with the Android player or no player the call
        // does nothing.
        if (null != mediaPlayer && mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
            ijkMediaPlayer.setSpeed(speed);
        }
    }

    @Override
    public void startPlayback() {
        // The controller's pre-click hook can veto the start by returning true.
        if(controller!=null && controller.preClickListener!=null && controller.preClickListener.onPreClick()) {
            return;
        }
        // On a connected non-Wi-Fi network the start is deferred to the warning dialog, unless the
        // source is a local cache or mobile data was already accepted
        // (VideoPlayerManager.enabled). When disconnected, only a toast is shown and the start
        // still goes ahead.
        if (NetworkUtils.isNetworkConnected(getContext())) {
            if (!localCache && !NetworkUtils.isWifiConnected(getContext()) && !VideoPlayerManager.enabled) {
                showWifiWarningDialog();
                return;
            }
        } else if(!localCache) {
            ApplicationUtil.showToast(getContext().getString(R.string.str_net_disconnect));
        }
        // Only an idle player is set up, so calls in any other state do nothing. Preparation
        // itself waits for onSurfaceTextureAvailable once the texture view is attached.
        if (playerState == 0) {
            if(singlePlayer) {
                VideoPlayerManager.getInstance().setCurrentPlayer(this);
            }
            requestAudioFocus();
            createMediaPlayer();
            createTextureView();
            attachTextureView();
        }
    }

    @Override
    public void resumePlayback() {
        // Paused returns to playing and buffer-paused returns to buffering. Completed, error and
        // state 9 instead reset the same player object and prepare it again from the stored URI
        // and surface.
        if (playerState == 4) {
            mediaPlayer.start();
            playerState = 3;
            controller.setPlayState(playerState);
        } else if (playerState == 6) {
            mediaPlayer.start();
            playerState = 5;
            controller.setPlayState(playerState);
        } else if (playerState == 7
                || playerState == 9
                || playerState == -1) {
            mediaPlayer.reset();
            prepareMediaPlayer();
        }
    }

    @Override
    public void pausePlayback() {
        // Playing becomes paused and buffering becomes buffer-paused. The two checks cannot both
        // fire, because the first one leaves state 4.
        if (playerState == 3) {
            mediaPlayer.pause();
            playerState = 4;
            controller.setPlayState(playerState);
        }
        if (playerState == 5) {
            mediaPlayer.pause();
            playerState = 6;
            controller.setPlayState(playerState);
        }
        // Also pauses any background-prepared playlist player that has started, under the lock the
        // preparation task uses; exceptions from these players are ignored.
        if (null != preparedPlayers) {
            synchronized (this) {
                try {
                    for (IMediaPlayer iMediaPlayer : preparedPlayers.values()) {
                        if (iMediaPlayer.isPlaying()) {
                            iMediaPlayer.pause();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void seekTo(long pos) {
        if (null != mediaPlayer) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void setVolume(int volume) {
        if (audioManager != null) {
            // Changes the device's music stream volume, not a per-player level; flag 0 shows no
            // system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    @Override
    public boolean isIdle() {
        return playerState == 0;
    }

    @Override
    public boolean isPreparing() {
        return playerState == 1;
    }

    @Override
    public boolean isPrepared() {
        return playerState == 2;
    }

    @Override
    public boolean isBuffering() {
        return playerState == 5;
    }

    @Override
    public boolean isBufferPaused() {
        return playerState == 6;
    }

    @Override
    public boolean isPlaying() {
        if (null != mediaPlayer) {
            // In playlist mode the player is asked directly, because after the first item ends
            // playerState stays at completed: the chained players get no info or prepared listener
            // to update it.
            if (playType == 101) {
                return mediaPlayer.isPlaying();
            } else {
                return playerState == 3;
            }
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        return playerState == 4;
    }

    @Override
    public boolean isError() {
        return playerState == -1;
    }

    @Override
    public boolean isCompleted() {
        return playerState == 7;
    }

    @Override
    public boolean isFullScreen() {
        return screenMode == 11;
    }

    @Override
    public boolean isTinyScreen() {
        return screenMode == 12;
    }

    @Override
    public boolean isNormalScreen() {
        return screenMode == 10;
    }

    @Override
    public int getMaxVolume() {
        return null != audioManager ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    @Override
    public int getVolume() {
        return null != audioManager ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    @Override
    public long getDuration() {
        return null != mediaPlayer ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getAdTime() {
        // Remaining time of the current item plus the stored durations of all later items. For
        // example, duration 30000 and position 10000 at playlistIndex 1, with entries 2:15000 and
        // 3:20000, give 20000 + 35000 = 55000.
        long duration = getDuration() - getCurrentPosition();
        synchronized (this) {
            for (Map.Entry<Integer, Integer> entry : playlistDurations.entrySet()) {
                if (entry.getKey() > playlistIndex) {
                    duration += entry.getValue();
                }
            }
        }
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        return null != mediaPlayer ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public long getTcpSpeed() {
        if (null != mediaPlayer) {
            if (mediaPlayer instanceof IjkMediaPlayer) {
                IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mediaPlayer;
                return ijkMediaPlayer.getTcpSpeed();
            }
        }
        return 0;
    }

    private void requestAudioFocus() {
        if (audioManager == null) {
            // Focus is requested once per session, because releasePlayer nulls audioManager and
            // abandons focus.
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private void createMediaPlayer() {
        // An existing player is reused unless playerType changed since it was built; after
        // releasePlayer the field is null, so a fresh player is created.
        if (mediaPlayer == null || playerType != lastPlayerType) {
            switch (playerType) {
                case 222:
                    preparingPlayer = mediaPlayer = new AndroidMediaPlayer();
                    break;
                default:
                    mediaPlayer = new IjkMediaPlayer();
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 12);
                    //设置是否开启环路过滤: 0开启，画面质量高，解码开销大，48关闭，画面质量差点，解码开销小
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                    break;
            }
            // Applies to either player type; lastPlayerType then records which type was built.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            lastPlayerType = playerType;
        }
    }

    private void attachTextureView() {
        // Removing and then inserting at index 0 keeps the video beneath the controller and avoids
        // a double add. The re-add also fires onSurfaceTextureAvailable again once the view is
        // attached.
        containerLayout.removeView(textureView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        containerLayout.addView(textureView, 0, params);
    }

    private void createTextureView() {
        if (textureView == null) {
            textureView = new NiceTextureView(context);
            textureView.setSurfaceTextureListener(this);
        }
    }

    /**
     * Replaces the controller and video with the display base alone, placed at the bottom of the
     * container.
     */
    public void showDisplayBase() {
        if (this.displayBase == null) {
            this.displayBase = new RelativeLayout(this.context);
        }
        containerLayout.removeView(controller);
        containerLayout.removeView(textureView);
        containerLayout.removeView(displayBase);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        containerLayout.addView(displayBase, 0, params);
    }

    /**
     * The controller is detached from whatever parent holds it, because a view may have only one
     * parent, and is then added last so it draws on top; the texture view is not restored here.
     */
    public void showControllerOnly() {
        if (this.displayBase == null) {
            this.displayBase = new RelativeLayout(this.context);
        }
        containerLayout.removeView(displayBase);
        ViewParent parent = controller.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(controller);
        }
        containerLayout.addView(controller);
    }

    /**
     * Lazily creates the same display base the show methods use, so callers can fill it before it
     * is shown.
     */
    public RelativeLayout getBaiduDisplayBase() {
        if (this.displayBase == null) {
            this.displayBase = new RelativeLayout(this.context);
        }
        return this.displayBase;
    }

    /**
     * The first time a texture arrives, it is kept and preparation starts. On later attachments,
     * for example after the container moved to full screen, the held texture is given back to the
     * view so the running player keeps rendering into it without being prepared again.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (this.surfaceTexture != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textureView.setSurfaceTexture(this.surfaceTexture);
        } else {
            this.surfaceTexture = surfaceTexture;
            prepareMediaPlayer();
        }
    }
    private void prepareMediaPlayer() {
        // Runs for the first start and again from resumePlayback, so all listeners are
        // re-registered each time; keep-screen-on is set here and cleared on completion.
        containerLayout.setKeepScreenOn(true);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnCompletionListener(internalCompletionListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        try {
            if (playType == 101) {
                mediaPlayer.setDataSource(videoUri.toString());
            } else {
                mediaPlayer.setDataSource(context.getApplicationContext(), videoUri, headers);
            }
            // The Surface wraps surfaceTexture once and is reused until releasePlayer frees both.
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            // The state moves to preparing only after prepareAsync was called. If setup throws,
            // the state moves to error instead.
            playerState = 1;
            controller.setPlayUrlType(playType);
            controller.setPlayState(playerState);
        } catch (Exception e) {
            e.printStackTrace();
            playerState = -1;
            controller.setPlayState(playerState);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false while a texture is held tells TextureView not to release it, so it can
        // be handed back after re-attachment; releasePlayer frees it and nulls the field.
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void enterFullScreen() {
        // Entering from tiny mode takes the container out of the foreground pane, otherwise out of
        // this view. The existing layout params are widened to match-parent before the container
        // joins the activity's foreground_pane, and the controller receives the screen-mode code.
        if (screenMode == 11) return;
        PlayerUtils.enterFullScreen(context);
        PlayerUtils.scanForActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        NiceVideoPlayer.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        ViewGroup contentView =  PlayerUtils.scanForActivity(context).findViewById(R.id.foreground_pane);
        if (screenMode == 12) {
            contentView.removeView(containerLayout);
        } else {
            removeView(containerLayout);
        }
        LayoutParams params = (LayoutParams) containerLayout.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        contentView.addView(containerLayout);
        screenMode = 11;
        controller.setPlayerState(screenMode);
        if(screenChangeListener!=null) {
            screenChangeListener.onScreenChanged(screenMode);
        }
    }

    public void enterFullScreenWithOrientation(int orientation) {
        AppLogger.debug("SensorVal", "NiceSelfSensorListener enterFullScreen orientation - " ,orientation);
        // Unlike enterFullScreen, this does not stop when already full screen, so it also flips
        // between landscape and reverse landscape. It detaches the container from whatever parent
        // it has and does not notify screenChangeListener.
        if (isTinyScreen()) return;
        NiceVideoPlayer.screenOrientation = orientation;
        PlayerUtils.enterFullScreen(context);
        PlayerUtils.scanForActivity(context).setRequestedOrientation(orientation);
        ViewGroup contentView =  PlayerUtils.scanForActivity(context).findViewById(R.id.foreground_pane);
        ViewParent parent = containerLayout.getParent();
        if(parent!=null && parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(containerLayout);
        }
        LayoutParams params = (LayoutParams) containerLayout.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        contentView.addView(containerLayout);
        screenMode = 11;
        controller.setPlayerState(screenMode);
    }


    @Override
    public boolean exitFullScreen() {
        // Returns true only when it actually left full screen: portrait is restored and the
        // container is added back to this view with fresh match-parent params.
        if (screenMode == 11) {
            PlayerUtils.exitFullScreen(context);
            PlayerUtils.scanForActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            NiceVideoPlayer.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            ViewGroup contentView =  PlayerUtils.scanForActivity(context).findViewById(R.id.foreground_pane);
            contentView.removeView(containerLayout);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(containerLayout, params);
            screenMode = 10;
            controller.setPlayerState(screenMode);
            if(screenChangeListener!=null) {
                screenChangeListener.onScreenChanged(screenMode);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean exitTinyScreen() {
        // Returns true only when it left tiny mode; unlike exitFullScreen, the orientation is left
        // unchanged.
        if (screenMode == 12) {
            ViewGroup contentView =  PlayerUtils.scanForActivity(context).findViewById(R.id.foreground_pane);
            contentView.removeView(containerLayout);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(containerLayout, params);
            screenMode = 10;
            controller.setPlayerState(screenMode);
            return true;
        }
        return false;
    }

    public void releasePlayer(boolean isCompleted) {
        // For single videos the position is stored under the progress key, or 0 when the state
        // check isCompleted() holds, so the next start begins at the start. This must run before
        // mediaPlayer is released because it reads the position from it.
        if (playType == 100 && videoUri != null) {
            long position = isCompleted() ? 0 : getCurrentPosition();
            PlayerUtils.savePlayPosition(context, getSavedProgressKey(), position);
        }
        // The parameter only decides whether full and tiny modes are left; release() passes true.
        if (isCompleted) {
            if (screenMode == 11) {
                exitFullScreen();
            }
            if (screenMode == 12) {
                exitTinyScreen();
            }
            screenMode = 10;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }
        if (controller != null) {
            controller.resetPlayer();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Setting released under the lock stops the preparation task from storing further players.
        // The map's players are released here, but the map is emptied only by setPlaylist.
        synchronized (this) {
            released = true;
            try {
                if (null != preparedPlayers) {
                    for (IMediaPlayer iMediaPlayer : preparedPlayers.values()) {
                        iMediaPlayer.release();
                    }
                }
            }catch (Exception e) {
            }
        }

        // The texture view object is kept, but its texture and surface are freed, so the next
        // startPlayback prepares against a new texture.
        containerLayout.removeView(textureView);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        playerState = 0;
    }

    public void release() {
        releasePlayer(true);
    }

    @Override
    public void setLandscapeSensorEnabled(boolean enabled) {
        this.landscapeSensorEnabled = enabled;
    }

    @Override
    public void setPortraitSensorEnabled(boolean enabled) {
        this.portraitSensorEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isFullScreen() || isTinyScreen()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Only in normal mode, and only when both ratio parts are set, the height follows the
            // width. For example, width 1080 at 16:9 gives 1080 * 9 / 16 = 607.5, truncated to
            // 607, and child 0 is measured to exactly that size.
            if (videoWidth != 0 && videoHeight != 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = (int) ((float) width * videoHeight / videoWidth);
                setMeasuredDimension(width, height);
                View child = getChildAt(0);
                if (null != child) {
                    child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Starts at once, then for single videos seeks to the saved position. State 2 is
            // reported here, and playing state 3 follows later from the rendering-start info
            // event.
            mp.start();
            if (restoreProgress && playType == 100) {
                long position = PlayerUtils.getSavedPosition(context, getSavedProgressKey());
                mp.seekTo(position);
            }
            playerState = 2;
            controller.setPlayState(playerState);
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            // The texture view receives the decoded size to size itself.
            textureView.setVideoSize(width, height);
        }
    };

    private IMediaPlayer.OnCompletionListener internalCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // State 7 is set in both modes, but only single mode reports it to the controller and
            // the outside listener. Playlist mode hands off to playNextInPlaylist, where length 0
            // marks this first handoff.
            playerState = 7;
            if (playType == 100) {
                controller.setPlayState(playerState);
            }
            containerLayout.setKeepScreenOn(false);
            if (null != completionListener && playType == 100) {
                completionListener.onCompletion(mp);
            }
            if (playType == 101) {
                playNextInPlaylist(mp, 0);
            }
        }
    };

    private IMediaPlayer.OnErrorListener internalErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // The position is saved under the progress key in both modes before the state is
            // marked as error.
            PlayerUtils.savePlayPosition(getContext(), getSavedProgressKey(), mp.getCurrentPosition());
            playerState = -1;
            if (playType != 101) {
                controller.setPlayState(playerState);
            }
            if (null != errorListener) {
                errorListener.onError(mp, what, extra);
            }
            // Reports the error as handled only outside playlist mode.
            return playType != 101;
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Buffering start keeps the paused flavour: from 4 or 6 it goes to 6, otherwise to 5.
            // Buffering end maps 5 back to 3 and 6 back to 4.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                playerState = 3;
                controller.setPlayState(playerState);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                if (playerState == 4 ||
                        playerState == 6) {
                    playerState = 6;
                } else {
                    playerState = 5;
                }
                controller.setPlayState(playerState);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                if (playerState == 5) {
                    playerState = 3;
                    controller.setPlayState(playerState);
                }
                if (playerState == 6) {
                    playerState = 4;
                    controller.setPlayState(playerState);
                }
            } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                // The rotation from the event's extra value is applied to the texture view.
                if (textureView != null) {
                    textureView.setRotation(extra);
                }
            }
            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Stored only, for the controller to read through getBufferPercentage.
            bufferPercentage = percent;
        }
    };

    /**
     * Ratio parts for onMeasure; initView sets them from XML, and they are public so callers may
     * set them too.
     */
    public int videoWidth = 0, videoHeight = 0;

    /**
     * When true, the portrait branch of the orientation listener does not leave full screen.
     */
    private boolean landscapeLocked = false;

    /**
     * Accepting sets the app-wide enabled flag, then releases and restarts so startPlayback passes
     * its network check. Declining posts a BaseEvent with the action "action_close_weexpage".
     * Touches outside the dialog do not cancel it.
     */
    public void showWifiWarningDialog() {
        final CustomDialog dialog = new CustomDialog.Builder(getContext()).setTextContentRes(R.string.tips_not_wifi).setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VideoPlayerManager.enabled = true;
                releasePlayer(false);
                startPlayback();
            }
        }).setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventBus.getDefault().post(new BaseEvent("action_close_weexpage"));
            }
        }).build();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public IMediaPlayer.OnCompletionListener getOnCompletionListener() {
        return completionListener;
    }

    /**
     * Static listener that acts on VideoPlayerManager's current player rather than on an instance,
     * and only while that player is full screen.
     */
    public static class SimpleOrientationListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // The throttle is 1000 ms, and the timestamp is refreshed after any reading that
            // passes this gate, even if no rotation follows.
            if(System.currentTimeMillis() - lastOrientationChangeTime > 1 * 1000
                    && VideoPlayerManager.getInstance().getCurrentPlayer()!=null
                    && VideoPlayerManager.getInstance().getCurrentPlayer().isFullScreen()) {
                // Accelerometer x with magnitude between 7 and 15 and |y| under 2 means the device
                // lies on its side. Positive x selects landscape and negative x reverse landscape,
                // so x=9.5, y=0.3 in portrait calls rotateScreen with landscape.
                if(((x > -15 && x < -7) || (x < 15 && x > 7)) && Math.abs(y)<2) {
                    if (x > 0 && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        VideoPlayerManager.getInstance().getCurrentPlayer().rotateScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (x < 0 && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        VideoPlayerManager.getInstance().getCurrentPlayer().rotateScreen(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
                lastOrientationChangeTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Instance-bound listener that is active when auto-rotation from portrait is allowed or the
     * player is already full screen; it uses a 1200 ms throttle.
     */
    public class OrientationSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            if(System.currentTimeMillis() - lastOrientationChangeTime > 1200L
                    && (canAutoLandSpacePortrait || isFullScreen())) {
                // In the sideways branch, enterFullScreenWithOrientation also enters full screen
                // from normal mode. Returning early when portraitSensorEnabled is false skips the
                // timestamp update.
                if(((x > -15 && x < -7) || (x < 15 && x > 7)) && Math.abs(y)<2) {
                    landscapeSensorEnabled = true;
                    if(!portraitSensorEnabled) {
                        return;
                    }
                    if (x > 0 && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        enterFullScreenWithOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (x < 0 && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        enterFullScreenWithOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                } else if(((y > -15 && y < -7) || (y < 15 && y > 7)) && Math.abs(x)<2) {
                    // The upright branch (y magnitude 7 to 15, |x| under 2) requires both flags to
                    // be set. It leaves full screen unless landscape is locked or the orientation
                    // is already portrait.
                    if(!landscapeSensorEnabled || !canAutoLandSpacePortrait) {
                        return;
                    }
                    portraitSensorEnabled = true;
                    if (!landscapeLocked && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        exitFullScreen();
                    }
                }
                lastOrientationChangeTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * A URI path is used when useUriPathAsKey is true, so URLs that differ only in host or query
     * share a key. Otherwise savedProgressKey is used, or an empty string when it is unset.
     */
    public String getSavedProgressKey() {
        String key = "";
        if (useUriPathAsKey) {
            key = videoUri.getPath();
        } else {
            if (!TextUtils.isEmpty(savedProgressKey)) {
                key = savedProgressKey;
            }
        }
        return key;
    }

    public void setSavedProgressKey(String savedProgressKey) {
        this.savedProgressKey = savedProgressKey;
    }

    public void setCanAutoLandSpacePortrait(boolean canAutoLandSpacePortrait) {
        this.canAutoLandSpacePortrait = canAutoLandSpacePortrait;
    }

    /**
     * Each call creates a new listener, and unregisterOrientationSensor removes only the latest
     * one, so register and unregister calls should be paired.
     */
    public void registerOrientationSensor(Context context) {
        sensorListener = new OrientationSensorListener();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterOrientationSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    public void setSinglePlayer(boolean singlePlayer) {
        this.singlePlayer = singlePlayer;
    }


    /**
     * Callbacks driven by NetChangeReceiver; the player must have netChangeListener set for the
     * receiver to do anything.
     */
    public interface NetworkChangeListener {
        void onWifiConnected();

        void onMobileConnected();

        void onNetworkLost();

        void onNetworkUnknown();
    }
    public class NetChangeReceiver extends BroadcastReceiver {
        NiceVideoPlayer player;
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without netChangeListener nothing happens, not even a pause. Network type 3 calls
            // onWifiConnected. Types 2 and 4 pause, notify mobile and show the Wi-Fi dialog. Type
            // 1 pauses and notifies the loss. Any other value calls onNetworkUnknown.
            if (player.netChangeListener != null) {
                int state = NetworkUtils.getNetworkType(context);
                if(state == 3) {
                    player.netChangeListener.onWifiConnected();
                } else if(state == 2 || state == 4) {
                    player.pausePlayback();
                    player.netChangeListener.onMobileConnected();
                    player.showWifiWarningDialog();
                } else if(state == 1) {
                    player.pausePlayback();
                    player.netChangeListener.onNetworkLost();
                } else {
                    player.netChangeListener.onNetworkUnknown();
                }
            }
        }
    }

    @Override
    public void setLandscapeLocked(boolean lock) {
        this.landscapeLocked = lock;
    }

    /**
     * Pauses first so the player stops before the state code is overwritten, then pushes the
     * forced code to the controller.
     */
    @Override
    public void setPlayerState(int playerState) {
        pausePlayback();
        this.playerState = playerState;
        controller.setPlayState(playerState);
    }

    /**
     * Acts only for VideoPlayerManager's current player when it is not in tiny mode. After the
     * orientation request, the texture view and then the controller are re-added so the controller
     * stays on top.
     */
    public void rotateScreen(int orientation) {
        if(VideoPlayerManager.getInstance().getCurrentPlayer() == null
                || this!=VideoPlayerManager.getInstance().getCurrentPlayer()
                    || VideoPlayerManager.getInstance().getCurrentPlayer().isTinyScreen()) {
            return;
        }
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if(activity!=null) {
            NiceVideoPlayer.screenOrientation = orientation;
            activity.setRequestedOrientation(orientation);
            attachTextureView();
            reattachController();
        }
    }

    public static void setOnScreenChangeListener(ScreenChangeListener screenChangeListener) {
        NiceVideoPlayer.screenChangeListener = screenChangeListener;
    }

    public interface ScreenChangeListener {
        void onScreenChanged(int screenMode);
    }

    /**
     * Resets the index, finished and released flags and the shared maps before any background work
     * starts. playType must already be 101, because otherwise nothing is prepared.
     */
    public void setPlaylist(Map<String, Integer> playlist) {
        this.playlistIndex = 0;
        playlistFinished = false;
        released = false;
        List<String> playlistUrls = new ArrayList<String>();
        // Order comes from the map's iteration order, and the durations come from its values.
        for (Map.Entry<String, Integer> entry : playlist.entrySet()) {
            playlistUrls.add(entry.getKey());
        }
        this.playlistUrls = playlistUrls;
        synchronized (this) {
            preparedPlayers.clear();
            playlistDurations.clear();
        }
        if (this.playType == 101 && this.playlistUrls != null) {
            ThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    // 从第二个开始预先准备播放器
                    for (int idx = 1; idx < playlistUrls.size(); idx++) {
                        // Each item gets its own IjkMediaPlayer with start-on-prepared set to 0,
                        // so it waits after preparing instead of starting. Index 0 is skipped
                        // because it plays through mediaPlayer.
                        IjkMediaPlayer mp = new IjkMediaPlayer();
                        mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 12);
                        try {
                            mp.setDataSource(playlistUrls.get(idx));
                            mp.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        preparingPlayer = mp;
                        // The released check and the insert happen under the same lock
                        // releasePlayer uses. After a release the new player is freed and the loop
                        // stops.
                        synchronized (NiceVideoPlayer.this) {
                            if(released) {
                                mp.release();
                                break;
                            }
                            preparedPlayers.put(String.valueOf(idx), preparingPlayer);
                            playlistDurations.put(idx, playlist.get(playlistUrls.get(idx)));
                        }
                    }
                }
            });
        }
    }

    private synchronized void playNextInPlaylist(IMediaPlayer mp, int playlistLength) {
        try {
            // The finished player drops the shared surface before release, so the surface can go
            // to the next player.
            mp.setSurface(null);
            mp.release();
            if(playlistLength==0) {
                mp.setOnCompletionListener(null);
            }
            // The index is pre-incremented before the lookup. With three URLs, item 0 ends and
            // index 1 is used; item 1 ends and index 2 is used; item 2 ends, index 3 has no entry
            // and the list is marked finished.
            mediaPlayer = preparedPlayers.get(String.valueOf(++playlistIndex));
            if (null != mediaPlayer) {
                mediaPlayer.setSurface(surface);
                // Chained handlers pass the full list length; an error also moves on to the next
                // item before it is forwarded.
                mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                        playNextInPlaylist(mp, playlistUrls.size());
                    }
                });
                mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer mp, int what, int extra) {
                        playNextInPlaylist(mp, playlistUrls.size());
                        if (null != errorListener) {
                            errorListener.onError(mp, what, extra);
                        }
                        return false;
                    }
                });
                // A nonzero result from start is reported to the outside completion listener.
                if(mediaPlayer.start()!=0) {
                    if(null != completionListener) {
                       completionListener.onCompletion(mp);
                    }
                }
            } else {// playlist finished
                playlistFinished = true;
            }
            // The outside listener fires once the list is finished or the index reaches the list
            // length. The new player's completion listener is cleared first so it does not hand
            // off again.
            if (null != completionListener && ((playlistLength!=0 && playlistIndex == playlistLength) || playlistFinished)) {
                if(null != mediaPlayer) {
                    mediaPlayer.setOnCompletionListener(null);
                }
                completionListener.onCompletion(mp);
            }
        } catch (Exception e) {
            // Any exception during the handoff is reported as completion of the list.
            if (null != completionListener) {
                completionListener.onCompletion(mp);
            }
        }
    }
    @Override
    public void setIsLocalCache(boolean localCache) {
        // Read by startPlayback to skip its network checks.
        this.localCache = localCache;
    }
}
