/*
 * Builds a full-screen VR video player that layers a translucent GL gaze view over a VR video
 * view, with a bottom bar for play/pause, seeking, mono/stereo switching and back. Playback state
 * is held in the playing flag and in the play/pause layout's tag, and every path that starts or
 * stops the video updates both along with the renderer. Renderer gaze callbacks post tasks to the
 * handler that show and hide gaze rings. When a ring completes, the gazed cube decides whether to
 * notify the status listener, toggle playback or restart. Callers set a status listener, call
 * loadVideo, and call release when done; load results arrive through the playback listener.
 */
package com.teltano.loochadroid.vr;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.vr.sdk.base.AndroidCompat;
import com.google.vr.sdk.base.CardboardViewApi;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.widgets.video.MyVrVideoView;
import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The host context must be an Activity, because construction and the back button both cast it to
 * one.
 */
public class VrVideoEyeView extends FrameLayout {
    /**
     * The video surface lies under the GL layer, and its display mode is what the mode button
     * checks to decide which way to switch.
     */
    protected MyVrVideoView videoView;
    protected GvrView gvrView;
    /**
     * Created in bindListeners and told the playing state whenever playback starts or stops, so it
     * must exist before any play/pause path runs.
     */
    protected GvrViewRenderer renderer;
    private RelativeLayout bottomControls;
    private RelativeLayout modeChangeLayout;
    private ImageView modeChangeIcon;
    private RelativeLayout playPauseLayout;
    private ImageView playPauseIcon;
    private TextView timeLabel;
    private SeekBar progressBar;
    private ImageView backButton;
    /**
     * Created lazily by showLoading and reused after that.
     */
    private CustomProgressDialog loadingDialog;
    private LinearLayout twoRoundPointLayout;
    private ImageView leftRoundPoint, rightRoundPoint;
    private ArcProgressView leftProgressView, rightProgressView;
    private ImageView oneRoundPoint;
    private ArcProgressView oneProgressView;
    /**
     * 0 means mono with the single gaze ring, and 1 means stereo with left and right rings;
     * renderer callbacks read it to pick which indicators to drive.
     */
    private int eyeMode;
    /**
     * May be null; every call site checks it before notifying.
     */
    private OnStatusListener statusListener;
    private Context context;
    /**
     * Created on the constructing thread, so posted tasks run on that thread's looper; renderer
     * callbacks route all view changes through it.
     */
    private Handler handler=new Handler();

    /**
     * These are kept as fields so release can cancel whichever instance was posted last; each
     * callback replaces the stored instance.
     */
    private Runnable showSingleEyeControlsTask,hideSingleEyeControlsTask,showSingleEyeTask,showTwoEyeTask,hideSingleEyeTask,hideTwoEyeTask,hideLoadingTask;
    /**
     * Counts frames since the last load so that the time label and seek bar refresh on every third
     * frame.
     */
    private int frameCount = 0;
    /**
     * Makes the near-end notice fire once per approach to the end; it is cleared when playback is
     * again 1.5 s or more from the end.
     */
    private boolean endNotified = false;

    /**
     * Order matters: bindListeners uses the views found in initViews, and it creates the renderer
     * that later playback calls need.
     */
    public VrVideoEyeView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context=context;
        initViews(context);
        initAttributes(context, attrs);
        bindListeners();
    }

    public GvrView getGvrView() {
        return gvrView;
    }

    public void setOnStatusListener(OnStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Looks up every child view, then configures both the video view and the GL view before
     * attaching the layout.
     */
    public void initViews(Context context) {
        View playerLayout= LayoutInflater.from(context).inflate(R.layout.layout_view_vr_video_eye,null);
        twoRoundPointLayout=(LinearLayout) playerLayout.findViewById(R.id.two_round_point_ll);
        leftRoundPoint = (ImageView) playerLayout.findViewById(R.id.left_round_point_iv);
        rightRoundPoint = (ImageView) playerLayout.findViewById(R.id.right_round_point_iv);
        leftProgressView = (ArcProgressView) playerLayout.findViewById(R.id.left_apv);
        rightProgressView = (ArcProgressView) playerLayout.findViewById(R.id.right_apv);
        oneRoundPoint=(ImageView) playerLayout.findViewById(R.id.one_round_point_iv);
        oneProgressView = (ArcProgressView) playerLayout.findViewById(R.id.one_apv);
        bottomControls = (RelativeLayout) playerLayout.findViewById(R.id.bottom_btns_rl);
        modeChangeLayout = (RelativeLayout) playerLayout.findViewById(R.id.mode_change_rl);
        modeChangeIcon = (ImageView) playerLayout.findViewById(R.id.mode_change_iv);
        playPauseLayout = (RelativeLayout) playerLayout.findViewById(R.id.play_pause_rl);
        // The tag holds the pause_download string while playing and view_download while paused;
        // the play/pause click handler compares against it to choose a direction.
        playPauseLayout.setTag(context.getString(R.string.pause_download));
        playPauseIcon = (ImageView) playerLayout.findViewById(R.id.play_pause_iv);
        progressBar=(SeekBar) playerLayout.findViewById(R.id.progress_sb);
        timeLabel=(TextView) playerLayout.findViewById(R.id.id_time);
        backButton = (ImageView) playerLayout.findViewById(R.id.id_back);
        videoView = (MyVrVideoView) playerLayout.findViewById(R.id.video_view);
        // Starts in mono and turns off the video view's own buttons and touch tracking, so all
        // control goes through this layout and gaze.
        videoView.setDisplayMode(VrVideoView.DisplayMode.FULLSCREEN_MONO);
        videoView.setFullscreenButtonEnabled(false);
        videoView.setInfoButtonEnabled(false);
        videoView.setStereoModeButtonEnabled(false);
        videoView.setTouchTrackingEnabled(false);
        gvrView=(GvrView)playerLayout.findViewById(R.id.gvr_view);
        try {
            // Make the GL surface translucent and draw it above the video
            Field field= gvrView.getClass().getDeclaredField("cardboardViewApi");
            field.setAccessible(true);
            ((CardboardViewApi)field.get(gvrView)).getGLSurfaceView().getHolder().setFormat(PixelFormat.TRANSLUCENT);
            ((CardboardViewApi)field.get(gvrView)).getGLSurfaceView().setZOrderOnTop(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sustained performance mode is requested only when async reprojection was enabled, and
        // the cast needs an Activity context.
        if (gvrView.setAsyncReprojectionEnabled(true)) {
            AndroidCompat.setSustainedPerformanceMode((Activity) context, true);
        }
        // Eight alpha bits let the GL surface hold the transparent pixels that the translucent
        // format needs, with 16-bit depth and 8-bit stencil.
        gvrView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        gvrView.setAlignmentMarkerEnabled(false);
        gvrView.setSettingsButtonEnabled(false);
        gvrView.setTransitionViewEnabled(false);
        // Starts in mono to match the video view; the mode button switches both together.
        gvrView.setStereoModeEnabled(false);
        gvrView.setDistortionCorrectionEnabled(true);
        // The layout was inflated with no parent, so it is added by hand; clearing first means a
        // repeat call replaces the old layout instead of stacking a second one.
        removeAllViews();
        addView(playerLayout);
    }

    public void initAttributes(Context context, AttributeSet attrs) {

    }

    /**
     * Wires the bar's buttons, the seek bar, playback events and the gaze renderer; the renderer
     * is set on the GL view last, after its listener is in place.
     */
    public void bindListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });
        playPauseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag equal to pause_download means the video is playing, so this branch pauses;
                // any other tag resumes.
                if(context.getString(R.string.pause_download).equals((String)playPauseLayout.getTag())){
                    playPauseLayout.setTag(context.getString(R.string.view_download));
                    playPauseIcon.setImageResource(R.drawable.ic_vr_start);
                    videoView.pauseVideo();
                }else{
                    playPauseLayout.setTag(context.getString(R.string.pause_download));
                    videoView.playVideo();
                    playPauseIcon.setImageResource(R.drawable.ic_vr_pause);
                }
                // Flipped after either branch so the flag, the tag and the renderer stay in step;
                // each press also restarts the 5 s hide timer.
                playing = !playing;
                renderer.setPlaying(playing);
                scheduleHideControls();
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBarListener());
        modeChangeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches on the video view's current mode: mono goes to stereo and anything else
                // goes back to mono, and GL stereo, the ring set and eyeMode follow.
                if(videoView.getDisplayMode() == VrVideoView.DisplayMode.FULLSCREEN_MONO){
                    eyeMode=1;
                    modeChangeIcon.setImageResource(R.drawable.ic_one_eye);
                    videoView.setDisplayMode(VrVideoView.DisplayMode.FULLSCREEN_STEREO);
                    gvrView.setStereoModeEnabled(true);
                    twoRoundPointLayout.setVisibility(VISIBLE);
                    leftRoundPoint.setVisibility(VISIBLE);
                    rightRoundPoint.setVisibility(VISIBLE);
                    oneRoundPoint.setVisibility(GONE);
                    oneProgressView.setVisibility(GONE);
                    oneProgressView.stop();
                }else{
                    eyeMode=0;
                    modeChangeIcon.setImageResource(R.drawable.ic_two_eye);
                    videoView.setDisplayMode(VrVideoView.DisplayMode.FULLSCREEN_MONO);
                    gvrView.setStereoModeEnabled(false);
                    twoRoundPointLayout.setVisibility(GONE);
                    leftRoundPoint.setVisibility(GONE);
                    rightRoundPoint.setVisibility(GONE);
                    oneRoundPoint.setVisibility(VISIBLE);
                    oneProgressView.setVisibility(VISIBLE);
                    leftProgressView.stop();
                    rightProgressView.stop();
                }
                scheduleHideControls();
            }
        });

        videoView.setEventListener(new PlaybackListener());
        // The renderer is built here, so any path that uses it must run after construction.
        renderer = new GvrViewRenderer(context);
        renderer.setListener(new GvrViewRenderer.RendererListener() {
            @Override
            public void onGazeEntered() {
                gvrView.recenterHeadTracker();
            }

            @Override
            public void onCubesDrawn() {
                // Renderer callbacks only build a task and post it, so visibility changes run on
                // the handler's thread.
                showSingleEyeControlsTask=new Runnable() {
                    @Override
                    public void run() {
                        if (eyeMode == 0) {
                            oneRoundPoint.setVisibility(VISIBLE);
                        } else {
                            twoRoundPointLayout.setVisibility(VISIBLE);
                            leftRoundPoint.setVisibility(VISIBLE);
                            rightRoundPoint.setVisibility(VISIBLE);
                        }
                    }
                };
                handler.post(showSingleEyeControlsTask);
            }

            @Override
            public void onCubesHidden() {
                hideSingleEyeControlsTask=new Runnable() {
                    @Override
                    public void run() {
                        if (eyeMode == 0) {
                            oneRoundPoint.setVisibility(GONE);
                        } else {
                            twoRoundPointLayout.setVisibility(GONE);
                            leftRoundPoint.setVisibility(GONE);
                            rightRoundPoint.setVisibility(GONE);
                        }
                    }
                };
                handler.post(hideSingleEyeControlsTask);
            }

            @Override
            public void onGazeUpdated(final GazeResult gazeResult) {
                // When the ring completes, the action depends on the gaze captured at this update:
                // the right cube notifies the status listener, the center cube toggles play/pause, the
                // left cube restarts at 0.
                if (eyeMode == 0) {
                    // Mono: shows and starts the single ring and attaches a completion listener
                    // that holds this update's gaze result.
                    showSingleEyeTask=new Runnable() {
                        @Override
                        public void run() {
                            oneProgressView.setVisibility(VISIBLE);
                            if(oneProgressView.start()){}
                            oneProgressView.setOnProgressStatusListener(new ArcProgressView.ProgressListener() {
                                @Override
                                public void onProgressComplete() {
                                    if (gazeResult.isOnRightCube()) {
                                        if(statusListener!=null){
                                            statusListener.onStatusChanged();
                                        }
                                    } else if (gazeResult.isOnCenterCube()) {
                                        // The same toggle as the play/pause button, but driven by
                                        // the flag rather than the tag.
                                        if(playing){
                                            videoView.pauseVideo();
                                            playPauseLayout.setTag(context.getString(R.string.view_download));
                                            playPauseIcon.setImageResource(R.drawable.ic_vr_start);
                                        }else{
                                            videoView.playVideo();
                                            playPauseLayout.setTag(context.getString(R.string.pause_download));
                                            playPauseIcon.setImageResource(R.drawable.ic_vr_pause);
                                        }
                                        playing=!playing;
                                        renderer.setPlaying(playing);
                                    } else if (gazeResult.isOnLeftCube()) {
                                        // The left cube restarts from 0 ms without changing the
                                        // play state.
                                        videoView.seekTo(0);
                                    }
                                }
                            });
                        }
                    };
                    handler.post(showSingleEyeTask);
                } else {
                    // Stereo: hides the mono ring and starts both eye rings; only the left ring
                    // gets a completion listener, so each completion fires one action while the
                    // right ring is only shown.
                    showTwoEyeTask=new Runnable() {
                        @Override
                        public void run() {
                            oneProgressView.stop();
                            oneProgressView.setVisibility(GONE);
                            leftProgressView.setVisibility(VISIBLE);
                            rightProgressView.setVisibility(VISIBLE);
                            rightProgressView.start();
                            if(leftProgressView.start()){}
                            leftProgressView.setOnProgressStatusListener(new ArcProgressView.ProgressListener() {
                                @Override
                                public void onProgressComplete() {
                                    if (gazeResult.isOnRightCube()) {
                                        if(statusListener!=null){
                                            statusListener.onStatusChanged();
                                        }
                                    } else if (gazeResult.isOnCenterCube()) {
                                        if(playing){
                                            videoView.pauseVideo();
                                            playPauseLayout.setTag(context.getString(R.string.view_download));
                                            playPauseIcon.setImageResource(R.drawable.ic_vr_start);
                                        }else{
                                            videoView.playVideo();
                                            playPauseLayout.setTag(context.getString(R.string.pause_download));
                                            playPauseIcon.setImageResource(R.drawable.ic_vr_pause);
                                        }
                                        playing=!playing;
                                        renderer.setPlaying(playing);
                                    } else if(gazeResult.isOnLeftCube()) {
                                        videoView.seekTo(0);
                                    }
                                }
                            });

                        }
                    };
                    handler.post(showTwoEyeTask);
                }
            }

            @Override
            public void onGazeLost() {
                // eyeMode is read when the callback arrives, not when the posted task runs, so the
                // rings of the mode current at gaze loss are hidden and stopped.
                if (eyeMode == 0) {
                    hideSingleEyeTask=new Runnable() {
                        @Override
                        public void run() {
                            oneProgressView.setVisibility(GONE);
                            oneProgressView.stop();
                        }
                    };
                    handler.post(hideSingleEyeTask);
                } else {
                    hideTwoEyeTask=new Runnable() {
                        @Override
                        public void run() {
                            leftProgressView.setVisibility(GONE);
                            leftProgressView.stop();
                            rightProgressView.setVisibility(GONE);
                            rightProgressView.stop();
                        }
                    };
                    handler.post(hideTwoEyeTask);
                }
            }
        });
        gvrView.setRenderer(renderer);
    }

    /**
     * True while playing; initially true, and set true again by each successful load.
     */
    private boolean playing = true;
    /**
     * The seek target in milliseconds, since the bar's max is the duration in milliseconds.
     */
    private int seekProgress;

    /**
     * Used when a load begins: shows the loading dialog together with the bar, then starts the 5 s
     * hide countdown.
     */
    private void showControls() {
        showLoading();
        bottomControls.setVisibility(VISIBLE);
        scheduleHideControls();
    }

    private void updateTimeText() {
        // Positions are in milliseconds and are divided down to whole seconds, dropping the
        // remainder.
        String current = formatTime((int) (videoView.getCurrentPosition() / 1000));
        String duration = formatTime((int) (videoView.getDuration() / 1000));
        timeLabel.setText(current + " / " + duration);
    }

    /**
     * Splits seconds into hours, minutes and seconds. For 3725, hr = 62 / 60 = 1, min = 62 - 60 =
     * 2 and sec = 5, giving 01:02:05. Hours are not capped, so 360000 gives 100:00:00.
     */
    public String formatTime(int secs) {
        int hr = (secs / 60) / 60;
        int min = (secs / 60) - hr * 60;
        int sec = secs % 60;
        return padTwoDigits(hr) + ":" + padTwoDigits(min)+":"+padTwoDigits(sec);
    }

    /**
     * Adds a leading zero below 10, so 7 becomes 07 and 12 stays 12.
     */
    private String padTwoDigits(int num) {
        return (num < 10) ? "0" + num : "" + num;
    }

    /**
     * Receives load results and per-frame callbacks from the video view, and drives the time
     * label, the seek bar and the end-of-video notice.
     */
    private class PlaybackListener extends VrVideoEventListener {

        @Override
        public void onLoadSuccess() {
            // Cancels any pending fallback so the start sequence does not run a second time.
            handler.removeCallbacks(hideLoadingTask);
            frameCount = 0;
            dismissLoading();
            // The bar's range is the duration in milliseconds, so progress and seek values share
            // that unit.
            progressBar.setMax((int) videoView.getDuration());
            updateTimeText();
            videoView.playVideo();
            playPauseLayout.setTag(context.getString(R.string.pause_download));
            playPauseIcon.setImageResource(R.drawable.ic_vr_pause);
            playing=true;
            renderer.setPlaying(playing);
            // Playback starts and then moves to 0 ms; clearing loadingVideo last lets onNewFrame
            // resume its updates.
            videoView.seekTo(0);
            loadingVideo=false;
        }

        @Override
        public void onLoadError(String errorMessage) {
            // Same cleanup as success, but the playback state is left as it was and the user gets
            // a toast.
            handler.removeCallbacks(hideLoadingTask);
            dismissLoading();
            Toast.makeText(
                    context, context.getString(R.string.video_loading_failed), Toast.LENGTH_SHORT).show();
            loadingVideo=false;
        }

        @Override
        public void onClick() {

        }

        @Override
        public void onNewFrame() {
            // Frames are ignored while a load is in progress.
            if(!loadingVideo){
                frameCount++;
                // Refreshes on frames 1, 4, 7 and so on after a load, so the first frame updates
                // at once.
                if(frameCount%3==1){
                    updateTimeText();
                    progressBar.setProgress((int) videoView.getCurrentPosition());
                }
                // With duration 60000 ms and position 58700 ms, the gap is 1300, which is under
                // 1500, so the end notice runs. It needs a listener and runs once until the gap
                // grows back to 1500 or more.
                if((videoView.getDuration()-videoView.getCurrentPosition())<1500){
                    if(statusListener!=null&&!endNotified){
                        endNotified=true;
                        // Cancels an earlier fallback before a new one is built.
                        handler.removeCallbacks(hideLoadingTask);
                        progressBar.setProgress((int)videoView.getDuration());
                        showEndTimeText();
                        // If the listener starts a new load, loadingVideo becomes true, and the
                        // fallback below depends on that.
                        statusListener.onStatusChanged();
                        // Six seconds later, if a load is still pending, this runs the same start
                        // sequence as onLoadSuccess and clears loadingVideo.
                        hideLoadingTask=new Runnable() {
                            @Override
                            public void run() {
                                if(loadingVideo){
                                    frameCount = 0;
                                    dismissLoading();
                                    progressBar.setMax((int)videoView.getDuration());
                                    updateTimeText();
                                    videoView.playVideo();
                                    playPauseLayout.setTag(context.getString(R.string.pause_download));
                                    playPauseIcon.setImageResource(R.drawable.ic_vr_pause);
                                    playing=true;
                                    renderer.setPlaying(playing);
                                    videoView.seekTo(0);
                                    loadingVideo=false;
                                }
                            }
                        };
                        handler.postDelayed(hideLoadingTask, 6000);
                    }
                }else{
                    endNotified=false;
                }
            }
        }

        // At the end of the video both parts of the label show the full duration
        private void showEndTimeText() {
            String current = formatTime((int) (videoView.getDuration() / 1000));
            String duration = formatTime((int) (videoView.getDuration() / 1000));
            timeLabel.setText(current + " / " + duration);
        }

        @Override
        public void onCompletion() {
        }
    }

    /**
     * Pauses while the thumb is dragged, remembers the user's target, seeks there on release, then
     * resumes.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags count, so the per-frame progress updates are ignored here; each drag
            // step restarts the hide timer.
            if (fromUser) {
                seekProgress = progress;
                scheduleHideControls();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekProgress = seekBar.getProgress();
            videoView.pauseVideo();
            playPauseLayout.setTag(context.getString(R.string.view_download));
            playPauseIcon.setImageResource(R.drawable.ic_vr_start);
            playing=false;
            renderer.setPlaying(playing);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the last recorded position, so a touch with no move seeks to where tracking
            // began.
            videoView.seekTo(seekProgress);
            videoView.playVideo();
            playPauseLayout.setTag(context.getString(R.string.pause_download));
            playPauseIcon.setImageResource(R.drawable.ic_vr_pause);
            playing=true;
            renderer.setPlaying(playing);
        }
    }

    /**
     * Posted 5 s after the last interaction; it hides the bar and plays the exit animation.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            bottomControls.setVisibility(GONE);
            Animation animationOut = AnimationUtils.loadAnimation(context, R.anim.anim_vr_control_bottom_out);
            bottomControls.startAnimation(animationOut);
        }
    };

    /**
     * Does nothing when the dialog was never made or is already closed.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the cancelable dialog on first use and reuses it afterwards.
     */
    private void showLoading() {
        if(loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(context);
            loadingDialog.setMessageRes(R.string.video_loading);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }else{
            loadingDialog.show();
        }
    }

    /**
     * True from a loadVideo call that did not throw until load success, load error or the 6 s
     * fallback clears it.
     */
    private boolean loadingVideo = false;
    /**
     * Hiding also cancels the pending hide task because the bar is already gone; showing starts a
     * fresh 5 s countdown.
     */
    public void toggleControls() {
        if (bottomControls.getVisibility() == VISIBLE) {
            bottomControls.setVisibility(GONE);
            Animation animationOut = AnimationUtils.loadAnimation(context, R.anim.anim_vr_control_bottom_out);
            bottomControls.startAnimation(animationOut);
            handler.removeCallbacks(hideControlsTask);
        } else {
            bottomControls.setVisibility(VISIBLE);
            Animation animationIn = AnimationUtils.loadAnimation(context, R.anim.anim_vr_control_bottom_in);
            bottomControls.startAnimation(animationIn);
            scheduleHideControls();
        }
    }

    /**
     * Unlike the play/pause button, this also pauses the video view's rendering; resumeVideo
     * undoes both.
     */
    public void pauseVideo(){
        videoView.pauseRendering();
        videoView.pauseVideo();
        playPauseLayout.setTag(context.getString(R.string.view_download));
        playPauseIcon.setImageResource(R.drawable.ic_vr_start);
        playing=false;
        renderer.setPlaying(playing);
    }

    public void resumeVideo(){
        videoView.resumeRendering();
        videoView.playVideo();
        playPauseLayout.setTag(context.getString(R.string.pause_download));
        playPauseIcon.setImageResource(R.drawable.ic_vr_pause);
        playing=true;
        renderer.setPlaying(playing);
    }

    /**
     * Shuts the video view down, closes the dialog and cancels every task this view may have
     * posted, so none of them run on the views afterwards.
     */
    public void release(){
        videoView.shutdown();
        dismissLoading();
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(showSingleEyeControlsTask);
        handler.removeCallbacks(hideSingleEyeControlsTask);
        handler.removeCallbacks(showSingleEyeTask);
        handler.removeCallbacks(showTwoEyeTask);
        handler.removeCallbacks(hideSingleEyeTask);
        handler.removeCallbacks(hideTwoEyeTask);
        handler.removeCallbacks(hideLoadingTask);
    }

    /**
     * Null or empty URLs are ignored, and null options default to mono input with the default
     * format.
     */
    public void loadVideo(String videoUrl, VrVideoView.Options videoOptions) {
        if(videoUrl==null||"".equals(videoUrl)){
            return;
        }
        if(videoOptions==null){
            videoOptions = new VrVideoView.Options();
            videoOptions.inputType = VrVideoView.Options.TYPE_MONO;
            videoOptions.inputFormat = VrVideoView.Options.FORMAT_DEFAULT;
        }
        showControls();
        try {
            // The current video is paused before loading; the outcome arrives through
            // PlaybackListener.
            videoView.pauseVideo();
            videoView.loadVideo(Uri.parse(videoUrl), videoOptions);
            // Set only when loadVideo did not throw.
            loadingVideo=true;
        } catch (IOException e) {
            e.printStackTrace();
            // A load that throws at once gets the same dialog dismissal and toast as onLoadError.
            dismissLoading();
            Toast.makeText(
                    context, context.getString(R.string.video_loading_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels before posting, so repeated calls restart the 5 s countdown instead of queuing
     * several hides.
     */
    private void scheduleHideControls() {
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5000);
    }

    /**
     * Called when gaze completes on the right cube and once when playback nears the end.
     */
    public interface OnStatusListener {
        public void onStatusChanged();
    }
}
