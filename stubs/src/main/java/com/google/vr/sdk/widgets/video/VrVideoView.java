// Stand-in for the GVR SDK's VrVideoView (Google VR, not served by any registry). The spherical
// projection is the SDK's renderer and is not rebuilt: the video plays flat through
// android.media.MediaPlayer on a SurfaceView, and the listener gets a frame call every 100 ms
// while it plays.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

public class VrVideoView extends FrameLayout {

    public static class Options {
        public static final int FORMAT_DEFAULT = 1;
        public static final int FORMAT_HLS = 2;
        public static final int TYPE_MONO = 1;
        public static final int TYPE_STEREO_OVER_UNDER = 2;

        public int inputFormat = FORMAT_DEFAULT;
        public int inputType = TYPE_MONO;
    }

    public enum DisplayMode {
        EMBEDDED, FULLSCREEN_MONO, FULLSCREEN_STEREO
    }

    private static final long FRAME_INTERVAL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private DisplayMode displayMode = DisplayMode.EMBEDDED;
    private VrVideoEventListener eventListener = new VrVideoEventListener();
    private boolean renderingPaused;
    private SurfaceHolder surfaceHolder;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying() && !renderingPaused) {
                eventListener.onNewFrame();
            }
            if (player != null) {
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public VrVideoView(Context context) {
        this(context, null);
    }

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        addView(surfaceView);
        setOnClickListener(v -> eventListener.onClick());
    }

    public void setEventListener(VrVideoEventListener listener) {
        eventListener = listener == null ? new VrVideoEventListener() : listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
    }

    public void setTouchTrackingEnabled(boolean enabled) {
    }

    /** Replaces the current video; the listener hears onLoadSuccess or onLoadError. */
    public void loadVideo(Uri uri, Options options) throws IOException {
        releasePlayer();
        player = new MediaPlayer();
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        player.setOnPreparedListener(mp -> {
            eventListener.onLoadSuccess();
            handler.post(frameTask);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            eventListener.onLoadError("MediaPlayer error " + what + "/" + extra);
            return true;
        });
        player.setOnCompletionListener(mp -> eventListener.onCompletion());
        player.setDataSource(getContext(), uri);
        player.prepareAsync();
    }

    public void playVideo() {
        if (player != null) {
            player.start();
        }
    }

    public void pauseVideo() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo((int) positionMs);
        }
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void pauseRendering() {
        renderingPaused = true;
    }

    public void resumeRendering() {
        renderingPaused = false;
    }

    public void shutdown() {
        releasePlayer();
    }

    private void releasePlayer() {
        handler.removeCallbacks(frameTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
