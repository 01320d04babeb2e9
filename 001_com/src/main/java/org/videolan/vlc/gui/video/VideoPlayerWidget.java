package org.videolan.vlc.gui.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;

import org.videolan.libvlc.EventHandler;
import org.videolan.vlc.interfaces.IPlayerControl;
import org.videolan.vlc.widget.PlayerControlClassic;

/**
 * A video player view: the video surface with an overlay (header with back and title, a lock
 * button, and a footer with the play control and the size buttons) that a tap shows for a few
 * seconds. The host calls onCreate once with its activity, then setLocation and play, and passes
 * on its lifecycle (onStart, onResume, onPause, onStop, onDestroy). libVLC's events drive the
 * playing, stopped and endReached hooks. Subclasses pick the control bar and which layers show.
 */
public abstract class VideoPlayerWidget extends FrameLayout {

    /** How long the overlay stays up after a tap, in milliseconds. */
    public static final int OVERLAY_TIMEOUT = 4000;

    private Activity activity;
    private VideoPlayer player;
    private String location;
    private IPlayerControl playerControl;
    private View overlay;
    private View header;
    private View lockButton;
    private TextView titleView;
    private boolean showing;
    private boolean locked;
    private boolean created;

    private final Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            hideOverlay(false);
        }
    };

    private final Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.getData().getInt("event")) {
                case EventHandler.MediaPlayerPlaying:
                    playing();
                    break;
                case EventHandler.MediaPlayerPaused:
                case EventHandler.MediaPlayerStopped:
                case EventHandler.MediaPlayerEncounteredError:
                    stopped();
                    break;
                case EventHandler.MediaPlayerEndReached:
                    endReached();
                    break;
                default:
                    break;
            }
        }
    };

    public VideoPlayerWidget(Context context) {
        super(context);
    }

    public VideoPlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Builds the views and starts listening to the player's events. Call once. */
    public void onCreate(Activity activity) {
        this.activity = activity;
        setRequestedOrientation(activity);
        if (!created) {
            LayoutInflater.from(getContext()).inflate(R.layout.player, this, true);
            created = true;
        }
        overlay = findViewById(R.id.player_overlay);
        header = findViewById(R.id.player_overlay_header);
        lockButton = findViewById(R.id.player_overlay_lock);
        titleView = (TextView) findViewById(R.id.player_overlay_title);
        header.setVisibility(showHeaderLayer() ? VISIBLE : GONE);
        lockButton.setVisibility(showLockLayer() ? VISIBLE : GONE);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocked(!locked);
            }
        });
        playerControl = initPlayerControl();
        if (playerControl != null && playerControl.getView() != null) {
            ViewGroup controlArea = (ViewGroup) findViewById(R.id.player_overlay_control);
            controlArea.addView(playerControl.getView(),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            playerControl.setOnPlayerControlListener(new IPlayerControl.OnPlayerControlListener() {
                @Override
                public void onPlayPause() {
                    togglePlayPause();
                }

                @Override
                public void onSeek(int delta) {
                }
            });
        }
        EventHandler.getInstance().addHandler(eventHandler);
    }

    public Activity getActivity() {
        return activity;
    }

    /** Turns the host activity to landscape, the player's usual way; subclasses may keep it. */
    public void setRequestedOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /** Switches the host activity between landscape and portrait. */
    public void toggleScreenOrientation() {
        if (activity == null) {
            return;
        }
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** The control bar in the footer; null for none. */
    public IPlayerControl initPlayerControl() {
        return new PlayerControlClassic(getContext());
    }

    protected boolean showHeaderLayer() {
        return true;
    }

    protected boolean showLockLayer() {
        return true;
    }

    /** Whether a tap on the video shows the overlay. */
    protected boolean isTouchControlEnable() {
        return true;
    }

    public void setLocation(String location) {
        if (location != null && !location.equals(this.location) && player != null) {
            player.onDestroy();
            player = null;
        }
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Makes the player for the current location; null without one. */
    protected VideoPlayer newPlayer() {
        return location == null ? null : new VideoPlayer(location);
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public void play() {
        if (player == null) {
            player = newPlayer();
        }
        if (player != null) {
            player.play();
        }
    }

    private void togglePlayPause() {
        if (player == null) {
            play();
        } else if (player.pause()) {
            stopped();
        } else {
            player.play();
        }
    }

    public void onStart() {
    }

    public void onResume() {
        if (player != null) {
            player.onResume();
        }
    }

    public void onPause() {
        if (player != null) {
            player.onPause();
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        removeCallbacks(hideOverlayTask);
        EventHandler.getInstance().removeHandler(eventHandler);
        if (player != null) {
            player.onDestroy();
            player = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchControlEnable()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (showing) {
                hideOverlay(true);
            } else {
                showOverlay(OVERLAY_TIMEOUT);
            }
        }
        return true;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        if (header != null && showHeaderLayer()) {
            header.setVisibility(locked ? INVISIBLE : VISIBLE);
        }
    }

    /** Shows the overlay; a positive timeout hides it again after that many milliseconds. */
    protected void showOverlay(int timeout) {
        if (overlay != null) {
            overlay.setVisibility(VISIBLE);
        }
        showing = true;
        removeCallbacks(hideOverlayTask);
        if (timeout > 0) {
            postDelayed(hideOverlayTask, timeout);
        }
    }

    protected void hideOverlay(boolean fromUser) {
        removeCallbacks(hideOverlayTask);
        if (overlay != null) {
            overlay.setVisibility(INVISIBLE);
        }
        showing = false;
    }

    /** libVLC started playing. */
    protected void playing() {
        if (playerControl != null) {
            playerControl.setState(true);
        }
    }

    /** libVLC stopped, paused or failed. */
    protected void stopped() {
        if (playerControl != null) {
            playerControl.setState(false);
        }
    }

    /** The media played to its end. */
    protected void endReached() {
        stopped();
    }
}
