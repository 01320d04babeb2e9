/*
 * Extends the base video player widget with a resolution picker, a loading indicator, a control
 * layout that follows orientation, and back and size buttons. onCreate wires the overlay views
 * after the base setup. The chosen resolution is kept in a field: it is pushed to the current
 * player when picked and to every later player through newPlayer. play shows the loading view, and
 * the playing and stopped callbacks hide it. The landscape flag, set by onConfigurationChanged or
 * setLandscape, decides whether the header layer and touch control are active.
 */
package com.teltano.loochadroid.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.util.OrientationUtil;

import org.videolan.vlc.gui.video.VideoPlayer;
import org.videolan.vlc.gui.video.VideoPlayerWidget;
import org.videolan.vlc.interfaces.IPlayerControl;
import org.videolan.vlc.widget.PlayerControlClassic;

public class CampusVideoPlayerWidget extends VideoPlayerWidget {

    private View backButton;
    private View fullscreenButton;
    private View sizeScreenButton;
    private View landscapeButton;
    private TextView resolutionSwitch;
    /**
     * Starts at HIGH, which matches the index 2 the dialog preselects.
     */
    private VideoPlayer.Resolution resolution = VideoPlayer.Resolution.HIGH;
    private ConfirmDialog curCustomDialog;
    private String[] resolutionNames;
    private View loadingView;
    /**
     * Decides what the size buttons do: rotate the screen when true, otherwise close the hosting
     * activity.
     */
    private boolean toggleScreenOrientationWhenSizeClicked = false;
    private boolean landscape = false;

    /**
     * A player control with forward and back seeking turned off.
     */
    private static class NoSeekPlayerControl extends PlayerControlClassic {

        public NoSeekPlayerControl(Context context) {
            super(context);
        }

        @Override
        protected boolean enableForwardAndBack() {
            return false;
        }

    }

    public CampusVideoPlayerWidget(Context context) {
        super(context);
    }

    public CampusVideoPlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CampusVideoPlayerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCreate(Activity activity) {
        // The order is low, medium, high, which matches the dialog's which values 0 to 2.
        resolutionNames = new String[]{getContext().getString(R.string.resolution_low), getContext().getString(R.string.resolution_med), getContext().getString(R.string.resolution_high)};
        super.onCreate(activity);
        backButton = findViewById(R.id.player_overlay_back);
        resolutionSwitch = (TextView) findViewById(R.id.id_campus_video_resolution_switch);
        fullscreenButton = findViewById(R.id.player_overlay_size_screen_full);
        sizeScreenButton = findViewById(R.id.player_overlay_size_screen);
        landscapeButton = findViewById(R.id.player_overlay_landscape);
        loadingView = findViewById(R.id.id_campus_video_resolution_loading);
        resolutionSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurCustomDialog().show();
            }
        });

        // The full-screen button and the size button share one handler.
        fullscreenButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onSizeClicked();
            }

        });

        sizeScreenButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onSizeClicked();
            }

        });

        // The widget's context must be an Activity for this cast and the other Activity casts to
        // work.
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    private void onSizeClicked() {
        if (getToggleScreenOrientationWhenSizeClicked()) {
            toggleScreenOrientation();
        } else {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void play() {
        showLoading();
        super.play();
    }

    /**
     * Left empty so the base widget does not change the activity's requested orientation.
     */
    @Override
    public void setRequestedOrientation(Activity activity) {
        // do nothing
    }

    @Override
    public IPlayerControl initPlayerControl() {
        return new NoSeekPlayerControl(getContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation values 1 and 3 take the landscape branch; any other value takes the portrait
        // branch.
        switch (OrientationUtil.getRotation(getContext())) {
            case 1:
            case 3:
                landscape = true;
                landscapeButton.setVisibility(View.VISIBLE);
                fullscreenButton.setVisibility(View.GONE);
                // In this branch the control sizes itself. The other branch gives it a fixed
                // square size from a dimension resource.
                LinearLayout.LayoutParams portraitLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                findViewById(R.id.player_control).setLayoutParams(portraitLp);
                break;
            default:
                landscape = false;
                landscapeButton.setVisibility(View.GONE);
                fullscreenButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams landscapeLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                landscapeLp.width = landscapeLp.height = getContext().getResources().getDimensionPixelSize(R.dimen.video_channel_player_control_size);
                findViewById(R.id.player_control).setLayoutParams(landscapeLp);
                break;
        }
    }

    /**
     * The header and touch control are active only in landscape; the lock layer is never shown.
     */
    @Override
    protected boolean showHeaderLayer() {
        return landscape;
    }

    @Override
    protected boolean showLockLayer() {
        return false;
    }

    @Override
    protected boolean isTouchControlEnable() {
        return landscape;
    }

    private void setResolutionDesc(String resolutionDesc) {
        if (resolutionSwitch != null)
            resolutionSwitch.setText(resolutionDesc);
    }

    private ConfirmDialog getCurCustomDialog() {
        if (curCustomDialog == null) {
            // Built on the first click and reused for every later one.
            curCustomDialog = new ConfirmDialog.Builder(getContext()).
                    setTitle(R.string.resolution).
                    setSingleChoiceItems(resolutionNames, 2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Any other index leaves the resolution unchanged, but it is still
                            // relabelled and applied to the player again.
                            switch (which) {
                                case 0:
                                    resolution = VideoPlayer.Resolution.LOW;
                                    break;
                                case 1:
                                    resolution = VideoPlayer.Resolution.MED;
                                    break;
                                case 2:
                                    resolution = VideoPlayer.Resolution.HIGH;
                                    break;
                                default:
                                    break;
                            }
                            setResolutionDesc(resolutionNames[resolution.getIndex()]);
                            getPlayer().setResolution(resolution);
                        }
                    }).
                    create();
        }
        return curCustomDialog;
    }

    @Override
    public void onResume() {
        // With no location set, both the base resume and the label update are skipped.
        if (getLocation() != null) {
            super.onResume();
            updateResolutionDesc();
        }
    }

    private void updateResolutionDesc() {
        VideoPlayer player = getPlayer();
        if (player != null) {
            // Reads the player's own resolution rather than the field.
            setResolutionDesc(resolutionNames[player.getResolution().getIndex()]);
        }
    }

    @Override
    protected VideoPlayer newPlayer() {
        VideoPlayer player = super.newPlayer();
        if (null != player) {
            // A newly created player gets the last chosen resolution, so the choice survives
            // player re-creation.
            player.setResolution(resolution);
        }
        return player;
    }

    @Override
    public void onDestroy() {
        // An open resolution dialog is dismissed before the base teardown so it does not outlive
        // the widget.
        if (curCustomDialog != null && curCustomDialog.isShowing()) {
            curCustomDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void showOverlay(int timeout) {
        // The switch is revealed only when the overlay is not already showing and not locked; both
        // checks run before the base call.
        if (resolutionSwitch != null && !isShowing() && !isLocked()) {
            resolutionSwitch.setVisibility(View.VISIBLE);
        }
        super.showOverlay(timeout);
    }

    @Override
    protected void hideOverlay(boolean fromUser) {
        if (resolutionSwitch != null && isShowing()) {
            // Only hides not started by the user, and not while locked, fade out. The switch
            // becomes invisible either way.
            if (!fromUser && !isLocked()) {
                resolutionSwitch.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            }
            resolutionSwitch.setVisibility(View.INVISIBLE);
        }
        super.hideOverlay(fromUser);
    }

    @Override
    protected void playing() {
        super.playing();
        hideLoading();
    }

    /**
     * When true, a stop leaves the loading view visible; defaults to false.
     */
    boolean hideLoadingOnStop = false;

    @Override
    protected void stopped() {
        super.stopped();
        if (!hideLoadingOnStop) {
            hideLoading();
        }
    }

    @Override
    protected void endReached() {
        super.endReached();
    }

    /**
     * loadingView is looked up only in onCreate, so neither helper may run before it.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public boolean getToggleScreenOrientationWhenSizeClicked() {
        return toggleScreenOrientationWhenSizeClicked;
    }

    public void setToggleScreenOrientationWhenSizeClicked(boolean toggleScreenOrientationWhenSizeClicked) {
        this.toggleScreenOrientationWhenSizeClicked = toggleScreenOrientationWhenSizeClicked;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * The badge view is looked up again on each call.
     */
    public void showNewMessageBadge() {
        findViewById(R.id.player_overlay_message_new).setVisibility(View.VISIBLE);
    }

    public void hideNewMessageBadge() {
        findViewById(R.id.player_overlay_message_new).setVisibility(View.GONE);
    }
}
