/*
 * Records a portrait micro video of at most ten seconds while the user holds a touch area, using
 * the legacy Camera and MediaRecorder APIs. A press in the idle state opens and configures the
 * camera if needed, then starts the recorder and a progress timer. Letting go after the first two
 * seconds stops the take, releases the camera and hands the recorded path, a second output path
 * and the rotation code to the presenter. Letting go sooner marks the take too short, and a task
 * posted at the start decides at the two-second mark whether to drop it, restart or exit. The int
 * state, the isRecording flag, the camera and the recorder are shared by the touch handler, the
 * timer, that task, the call listener and the lifecycle callbacks.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CountPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.VideoThumbnailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IndexedView;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.RoundProgressBar;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.OrientationListener;

import java.io.IOException;
import java.util.List;

/**
 * Acts as the camera surface callback, recorder info listener, touch handler for the record area,
 * click handler for the cover buttons and the IndexedView that the presenter drives.
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActRecordVideo extends ActSlidingBase<CountPresenter<IndexedView>> implements MediaRecorder.OnInfoListener, SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, IndexedView {

    /**
     * Target width-to-height ratio that configureCamera prefers when choosing a size; 3 / 2 gives
     * 1.5f.
     */
    private final static int[] ASPECT_RATIO = {3, 2};

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private int cameraFacing;
    /**
     * Rotation code for the active camera: 1 for the back camera, 3 for the front one. It is
     * passed to SyncFile.getRotationDegree for the recorder and to the presenter with each
     * finished take.
     */
    int cameraRotation = 1;
    private static final int PREVIEW_WIDTH = 480;
    private static final int PREVIEW_HEIGHT = 320;
    private int cameraCount;
    private int previewWidth = PREVIEW_WIDTH, previewHeight = PREVIEW_HEIGHT;
    private int videoWidth, videoHeight;
    /**
     * Counts down the full 10000 ms in 100 ms ticks, so its length matches MAX_DURATION and the
     * recorder's max duration.
     */
    RecordTimer recordTimer = new RecordTimer(10000L, 100l);
    private static final float MAX_DURATION = 10 * 1000.0f;

    private View touchView;
    private int cameraId = 0;
    /**
     * True only during the first two seconds of a take, between startRecording and the delayed
     * task it posts, so it marks "too early to keep" rather than "recorder running".
     */
    Boolean isRecording = false;
    RoundProgressBar progressBar;
    View roundProgressTag, customProgressTag;
    TextView countText;
    private View recordLayout;
    private View coverView;
    private View giveUpView;
    private View continueView;

    /**
     * Distance from PREVIEW_WIDTH of the last non-3:2 size stored by configureCamera; 0 means none
     * stored yet.
     */
    private int widthDiff;

    private OrientationListener orientationListener;

    private CallStateListener callStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.str_micro_video));
        LoginNoticeProcessor.getInstance().registerActivityClassName(ActRecordVideo.class.getName());
        setBodyLayout(R.layout.layout_record_video);
        initViews();
        registerPhoneListener();
        setPresenter(createPresenter());
        // Without external storage nothing can be recorded, so a dialog that cannot be dismissed
        // any other way closes the screen when OK is pressed.
        if (!FileUtils.hasStorage(true)) {
            CustomDialog dialog = new CustomDialog.Builder(this).setTextContentRes(R.string.no_sdcard_cannot_take_micro_video).setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).build();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    protected CountPresenter<IndexedView> createPresenter() {
        return new VideoThumbnailPresenter();
    }

    @Override
    public String getPageId() {
        return "P_13_6";
    }

    private void initViews() {
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        roundProgressTag = findViewById(R.id.id_round_progress_bar_tag);
        customProgressTag = findViewById(R.id.id_custom_progress_bar_tag);
        touchView = findViewById(R.id.id_touch);
        countText = (TextView) findViewById(R.id.id_count);
        surfaceView = (SurfaceView) findViewById(R.id.id_surface_video);
        recordLayout = findViewById(R.id.id_record_layout);
        coverView = findViewById(R.id.id_cover);
        giveUpView = coverView.findViewById(R.id.id_give_up);
        continueView = coverView.findViewById(R.id.id_continue);
        coverView.setOnClickListener(this);
        giveUpView.setOnClickListener(this);
        continueView.setOnClickListener(this);
        // The preview is 1.5 times the screen width tall, a 3:2 portrait frame that matches the
        // landscape camera size turned 90 degrees; a 1080 px wide screen gives 1620 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(LoochaApplication.getScreenWidth() * 1.5f));
        surfaceView.setLayoutParams(lp);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The record controls start three quarters of a screen width down (810 px for 1080), so
        // they sit over the lower part of the preview.
        lp.setMargins(0, Math.round(LoochaApplication.getScreenWidth() * 0.75f), 0, 0);
        recordLayout.setLayoutParams(lp);

        touchView.setOnTouchListener(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        cameraCount = Camera.getNumberOfCameras();
        // A single camera leaves nothing to switch to, so the title menu is hidden; otherwise the
        // switch icon is added, which onItemSelected handles.
        if (cameraCount == 1) {
            hideTitleMenu();
        } else {
            addPopupIconItem(R.id.id_switch_camera, "", R.drawable.ic_switch_camera, 0);
        }

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers are required for camera preview on older Android releases; newer ones
        // ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraRotation = 1;

        // Used by startRecording to post the two-second check, so initViews must run before the
        // first touch.
        handler = new Handler();
    }

    public void registerPhoneListener() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        manager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press and release drive the state machine. A press in IDLE starts a take and a release
        // in RECORDING ends it. A new press while a too-short take is still winding down becomes
        // PAUSED, which the two-second task turns into a fresh take. Releasing again before then
        // goes back to TOO_SHORT. Returning true keeps the gesture so the matching up event
        // arrives.
        if (event.getAction() == MotionEvent.ACTION_DOWN && STATE_IDLE == state) {
            startRecording();
        } else if (event.getAction() == MotionEvent.ACTION_UP && STATE_RECORDING == state) {
            stopRecording();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && STATE_TOO_SHORT == state) {
            state = STATE_PAUSED;
        } else if (event.getAction() == MotionEvent.ACTION_UP && STATE_PAUSED == state) {
            state = STATE_TOO_SHORT;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRecording();
        }
        return true;
    }

    public void startRecording() {
        // The body runs only when no take is inside its first two seconds, so repeated presses
        // cannot start a second recorder during that window.
        synchronized (isRecording) {
            if (!isRecording) {
                startRecord();
                // startRecord leaves camera null when it cannot open one, and then nothing else
                // starts and the state stays as it was.
                if (camera != null) {
                    recordTimer.start();
                    isRecording = true;
                    // At the two-second mark the flag is cleared. If the user already let go
                    // (TOO_SHORT), the recorder is stopped but the camera is kept for the next
                    // try. If the user pressed again (PAUSED), a new take starts. If back was
                    // pressed meanwhile (EXITING), the screen closes. In RECORDING the take just
                    // goes on.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRecording = false;
                            if (STATE_TOO_SHORT == state) {
                                stopRecord(false);
                                state = STATE_IDLE;
                            } else if (STATE_PAUSED == state) {
                                startRecording();
                            } else if (STATE_EXITING == state) {
                                stopRecord(false);
                                handleExit();
                            }
                        }
                    }, 2000);
                    state = STATE_RECORDING;
                }
            }
        }
    }

    /**
     * Ends a take on release. Before the two-second mark only the progress is reset and the state
     * set to TOO_SHORT; the recorder keeps running until the posted task stops it. After that mark
     * the recorder and camera are released, the progress is frozen at the elapsed time and the
     * file is handed to the presenter.
     */
    public void stopRecording() {
        if (camera != null) {
            if (isRecording) {
                recordTimer.finishRecording(true);
                state = STATE_TOO_SHORT;
                ToastHelper.showTextToastWithDuration(getPresenter().getContext(), getPresenter().getContext().getString(R.string.micro_video_record_too_short), Toast.LENGTH_SHORT, 1);
            } else {
                stopRecord(true);
                recordTimer.finishRecording(false);
                state = STATE_IDLE;
                // Passes the file just written with the orig_ prefix and a new trans_ path; each
                // getOutputPath call makes a new timestamped name.
                getPresenter().updateCount(outputPath, getOutputPath(false), cameraRotation);
                isRecording = false;
            }
        }
    }

    private void startRecord() {
        Log.d("ActRecordVideo", "startRecord");
        // The camera can be null here after switchCamera failed, after onStop or after a finished
        // take released it, so it is reopened and configured before the recorder needs it.
        if (camera == null) {
            //打开相机设备
            openCamera(cameraId);
            if (camera == null) {
                ToastHelper.showTextToastWithDuration(getPresenter().getContext(), getPresenter().getContext().getString(R.string.no_camera_permission), Toast.LENGTH_SHORT, 1);
                return;
            }
        }
        startMediaRecorder();
    }

    /**
     * Any open camera is released first, because only one handle to it can be held. Opening or
     * configuring failures are logged and leave camera null, which callers check.
     */
    private void openCamera(int cameraId) {
        if (camera != null) {
            releaseCamera();
        }
        try {
            camera = Camera.open(cameraId);
            configureCamera();
        } catch (Exception e) {
            releaseCamera();
            e.printStackTrace();
        }
    }

    /**
     * The orientation listener holds the camera, so it is disabled and dropped before the camera
     * is released. Setting camera to null is what the rest of the class uses to tell that no
     * camera is open.
     */
    private void releaseCamera() {
        if (camera != null) {
            if (orientationListener != null) {
                orientationListener.disable();
                orientationListener = null;
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Chooses a preview size, uses it as the recording size, starts the preview in portrait and
     * attaches an orientation listener. It runs from openCamera and from surfaceChanged.
     */
    @SuppressLint("NewApi")
    private void configureCamera() throws IOException {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                params.setRecordingHint(true);
            }
            // The -1 values mean "no size chosen yet" and later steps test for them. A stale size
            // from the other camera must not carry over into this one.
            previewWidth = -1;
            previewHeight = -1;
            videoWidth = -1;
            videoHeight = -1;
            widthDiff = 0;
            List<Camera.Size> sizes = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Supported video sizes are preferred. Some cameras report none, which returns
                // null, and then the preview sizes are searched.
                sizes = params.getSupportedVideoSizes();
            }
            if (null == sizes) {
                sizes = params.getSupportedPreviewSizes();
            }

            if (null != sizes) {
                float current = 1.0f * ASPECT_RATIO[0] / ASPECT_RATIO[1];
                // The exact 480x320 size wins at once. Among 3:2 sizes (ratio 1.5f, such as
                // 720x480) the largest is kept. Square sizes are skipped. Any other size is taken
                // only if its width is at least PREVIEW_WIDTH. widthDiff skips sizes no closer to
                // that width than the last one stored.
                for (Camera.Size size : sizes) {
                    Log.d("ActRecordVideo", "width: " + size.width + " height: " + size.height);
                    if (size.width == PREVIEW_WIDTH && size.height == PREVIEW_HEIGHT) {
                        previewWidth = size.width;
                        previewHeight = size.height;
                        break;
                    } else if (current == size.width * 1.0f / size.height) {
                        if (previewWidth < size.width && previewHeight < size.height) {
                            previewWidth = size.width;
                            previewHeight = size.height;
                        }
                    } else if (size.width * 1.0f / size.height == 1.0f) {

                    } else {
                        int diff = Math.abs(size.width - PREVIEW_WIDTH);
                        // Because the check needs widthDiff to be non-zero, the first such size is
                        // never skipped. An exact 480 px width stores a diff of 0, so it does not
                        // block later sizes either. Example with 1280x720, 720x480, 640x480:
                        // 1280x720 is stored with diff 800; 720x480 is 3:2 but not larger than
                        // 1280x720, so it is ignored; 640x480 has diff 160 and replaces it, so
                        // 640x480 is used.
                        if (widthDiff != 0) {
                            if (diff >= widthDiff) {
                                continue;
                            }
                        }
                        if (size.width >= PREVIEW_WIDTH) {
                            previewWidth = size.width;
                            previewHeight = size.height;
                            widthDiff = diff;
                        }
                    }
                }
            }
            // The recorder uses the chosen size only when the search found one; the fallbacks
            // below change just the preview and leave the video size at -1.
            videoWidth = previewWidth;
            videoHeight = previewHeight;
            // When no size matched, a 480x320 preview is used, except on two listed models, which
            // get 176x144.
            if (previewWidth == -1 || previewHeight == -1) {//如果没有，则确定为默认的，除非华为手机
                if (!"HUAWEI P6-C00".equals(Build.MODEL) && !"HUAWEI A199".equals(Build.MODEL)) {
                    previewWidth = PREVIEW_WIDTH;
                    previewHeight = PREVIEW_HEIGHT;
                } else {
                    previewWidth = 176;
                    previewHeight = 144;
                }
            }
            Log.d("ActRecordVideo", "final preivew width: " + previewWidth + " height: " + previewHeight);
            params.setPreviewSize(previewWidth, previewHeight);
            params.setPreviewFrameRate(15);
            camera.setParameters(params);
            // The sensor is landscape and the screen is locked to portrait, so the preview is
            // turned 90 degrees.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

            String deviceModel = DeviceUtils.getDeviceInfo().url;
            // Two listed device models get no orientation listener.
            if (!TextUtils.equals(deviceModel, "HM 1SW") && !TextUtils.equals(deviceModel, "MI 4C")) {
                orientationListener = new OrientationListener(this, camera);
            }
        }
    }

    /**
     * The camera is only opened and attached to the surface here; sizes are set and the preview
     * starts in surfaceChanged through configureCamera.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                releaseCamera();
                e.printStackTrace();
            }
        }
    }

    /**
     * Each surface change reconfigures the open camera, which also restarts its preview. A failure
     * releases the camera so that the next take reopens it.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            try {

                configureCamera();
            } catch (Exception e) {
                releaseCamera();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemSelected(int menuId) {
        switch (menuId) {
            case R.id.id_switch_camera:
                // Switching happens only when idle, so a running recorder never loses its camera.
                if (STATE_IDLE == state) {
                    switchCamera();
                }
                break;
        }
    }

    /**
     * Flips between the back camera (rotation 1) and the front camera (rotation 3), then opens the
     * first camera that reports that facing. If none does, cameraId keeps its old value and that
     * camera is opened again with the new rotation.
     */
    private void switchCamera() {
        if (camera != null) {
            releaseCamera();
        }

        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
            cameraRotation = 1;
        } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            cameraRotation = 3;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                cameraId = i;
                break;
            }
        }

        openCamera(cameraId);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview is stopped; the camera stays open until onStop, a finished take or a
        // failure releases it.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Builds a new recorder on the open camera, writes to a new orig_ file and starts it. Any
     * earlier recorder is released first.
     */
    @SuppressLint("NewApi")
    private void startMediaRecorder() {
        if (mediaRecorder != null) {
            releaseMediaRecorder();
        }

        if (camera != null) {
            Log.d("ActRecordVideo", "configAndStartMediaRecorder - unlock camera");
            // The camera must be unlocked before MediaRecorder can use it; releaseMediaRecorder
            // locks it again with reconnect.
            camera.unlock();
        }

        mediaRecorder = new MediaRecorder();

        mediaRecorder.setCamera(camera);
        // The sources are set before setProfile, as MediaRecorder requires. Microphone audio means
        // the app must hold audio-recording permission.
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        //设置视频源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        //设置音频源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // Starts from the low-quality profile and uses the 480p profile if this camera has one.
        // Only the container, codecs, bit rates and frame size below are changed.
        int cameraQuality = CamcorderProfile.QUALITY_LOW;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
            cameraQuality = CamcorderProfile.QUALITY_480P;
        }
        //设置输出文件格式
        CamcorderProfile profile = CamcorderProfile.get(cameraId, cameraQuality);
        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        // AMR_NB is used on releases older than Gingerbread MR1, and AAC from that release on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            profile.audioCodec = MediaRecorder.AudioEncoder.AMR_NB;
        } else {
            profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 16 * 1024 gives an audio bit rate of 16384 bits per second.
            profile.audioBitRate = 16 * 1024;
            profile.audioSampleRate = 15;
        }

        // The size found by configureCamera replaces the profile's own frame size unless none was
        // found or the device is the listed model.
        if (videoWidth != -1 && videoHeight != -1 && !"H60-L02".equals(Build.MODEL)) {
            profile.videoFrameWidth = videoWidth;
            profile.videoFrameHeight = videoHeight;
        }

        // 600 * 1024 gives a video bit rate of 614400 bits per second, whatever profile was
        // chosen.
        profile.videoBitRate = 600 * 1024;

        mediaRecorder.setProfile(profile);

        mediaRecorder.setOrientationHint(SyncFile.getRotationDegree(cameraRotation));

        // 10000 ms. On reaching it the recorder calls onInfo, and the timer's onFinish ends the
        // take at about the same time.
        mediaRecorder.setMaxDuration(Math.round(MAX_DURATION));
        mediaRecorder.setOnInfoListener(this);
        outputPath = getOutputPath(true);
        mediaRecorder.setOutputFile(outputPath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Throwable e) {
            e.printStackTrace();
            // If prepare or start fails, both recorder and camera are released, so the next take
            // opens the camera again.
            stopRecord(true);
        }
    }

    /**
     * Stops and frees the recorder, then locks the camera back with reconnect. MediaRecorder.stop
     * throws when it is called too soon after start; in that case the stop, reset and release are
     * tried again 50 ms later on a saved reference.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
                final MediaRecorder recorder = mediaRecorder;
                recordLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            try {
                                recorder.stop();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            recorder.reset();
                            recorder.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            } finally {
                // The field is cleared in every case, so the class no longer sees a recorder even
                // while the deferred retry still holds one.
                mediaRecorder = null;
                try {
                    if (camera != null) {
                        Log.d("ActRecordVideo", "lock camera");
                        camera.reconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // Only the max-duration event is handled; stopping here does not change state, which
        // RecordTimer.onFinish handles.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecord(true);
        }
    }

    /**
     * Drives the count text, the round progress bar and two animated markers during a take, and
     * pins them at a fixed spot when a take ends or the screen resumes.
     */
    class RecordTimer extends CountDownTimer {
        RotateAnimation rotateAnimation;
        ScaleAnimation scaleAnimation;
        long elapsedMillis;
        boolean needsAnimation = true;

        public RecordTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time is MAX_DURATION minus the time left; with 5650 ms left, 4350 ms have
            // passed.
            long temp = (long) MAX_DURATION - millisUntilFinished;
            elapsedMillis = temp;
            // The full ten-second animations start on the first tick of each take; finishRecording
            // and onFinish set the flag again for the next take.
            if (needsAnimation) {
                startAnimation();
            }
            // Integer division shows whole seconds already passed: 4350 ms shows 4.
            countText.setText(String.valueOf(Math.round(temp / 1000)));
            // The bar's scale is 0 to 1000; 4350 ms gives 435.0.
            progressBar.setProgress(temp * 1000 / MAX_DURATION);
        }

        /**
         * The rotate marker turns 360 degrees around a point centred across the view and 74.5 dp
         * down. The bar marker grows from zero width to full width, anchored at its left edge.
         * Both run linearly over the whole ten seconds and keep their end position.
         */
        public void startAnimation() {
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f
                    , Animation.ABSOLUTE, CommonTextUtils.dpToPxFloat(ActRecordVideo.this, 74.5f));
            rotateAnimation.setDuration((long) MAX_DURATION);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);

            roundProgressTag.clearAnimation();
            roundProgressTag.startAnimation(rotateAnimation);

            scaleAnimation = new ScaleAnimation(0, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration((long) MAX_DURATION);
            scaleAnimation.setInterpolator(new LinearInterpolator());
            scaleAnimation.setFillAfter(true);
            customProgressTag.clearAnimation();
            customProgressTag.setVisibility(View.VISIBLE);
            customProgressTag.startAnimation(scaleAnimation);

            needsAnimation = false;
        }


        /**
         * A too-short take resets all progress to zero; a kept take freezes it at the last elapsed
         * time. Cancelling stops further ticks, so onFinish does not run for this take.
         */
        public void finishRecording(boolean isTooShort) {
            if (isTooShort) {
                updateProgress(0);
            } else {
                updateProgress(elapsedMillis);
            }
            needsAnimation = true;
            this.cancel();
        }

        /**
         * Runs when the full ten seconds pass without a cancel. The markers and bar are set to
         * full. If still RECORDING, the take ends and goes to the presenter, just as a late
         * release in stopRecording does.
         */
        @Override
        public void onFinish() {
            countText.setText(String.valueOf(Math.round(MAX_DURATION / 1000)));
            progressBar.setProgress(1 * 1000);
            updateProgress((long) MAX_DURATION);
            needsAnimation = true;
            if (STATE_RECORDING == state) {
                stopRecord(true);
                state = STATE_IDLE;
                getPresenter().updateCount(outputPath, getOutputPath(false), cameraRotation);
            }
        }

        /**
         * Zero-length animations that keep their end state are used to pin the markers at a fixed
         * spot.
         */
        private void updateProgress(long elapsed) {

            // 2500 ms gives 90 degrees and a width scale of 0.25; 0 ms puts both at the start.
            float degrees = 360 * elapsed / MAX_DURATION;
            rotateAnimation = new RotateAnimation(degrees, degrees, Animation.RELATIVE_TO_SELF, 0.5f
                    , Animation.ABSOLUTE, CommonTextUtils.dpToPxFloat(ActRecordVideo.this, 74.5f));
            rotateAnimation.setDuration(0);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);
            roundProgressTag.clearAnimation();
            roundProgressTag.startAnimation(rotateAnimation);

            float scale = 1.0f * elapsed / MAX_DURATION;
            scaleAnimation = new ScaleAnimation(scale, scale, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(0);
            scaleAnimation.setInterpolator(new LinearInterpolator());
            scaleAnimation.setFillAfter(true);
            customProgressTag.clearAnimation();
            // The bar marker is brought to the front so it stays visible over its siblings.
            customProgressTag.bringToFront();
            customProgressTag.startAnimation(scaleAnimation);
            countText.setText(String.valueOf(Math.round(elapsed / 1000)));
            progressBar.setProgress(elapsed * 1000 / MAX_DURATION);
        }

        public void resetProgress() {
            updateProgress(0);
        }
    }

    /**
     * A ringing or answered call during a take ends it early and keeps what was recorded, as a
     * late release in stopRecording does. Other call states are ignored.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // The outer class's state is named in full here, because the int state
                    // parameter hides it.
                    if (STATE_RECORDING == ActRecordVideo.this.state) {
                        stopRecord(true);
                        recordTimer.finishRecording(false);
                        ActRecordVideo.this.state = STATE_IDLE;
                        getPresenter().updateCount(outputPath, getOutputPath(false), cameraRotation);
                    }
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Passing false keeps the camera open for the next take; stopRecord(true) frees both. Each
     * step checks for null, so repeated calls do nothing more.
     */
    void stopRecord(boolean releaseCamera) {
        Log.d("ActRecordVideo", "stopRecord");
        releaseMediaRecorder();
        if (releaseCamera) {
            releaseCamera();
        }
    }

    Handler handler;

    @Override
    protected void onResume() {
        super.onResume();
        // The markers and bar go back to zero each time the screen comes to the front.
        recordTimer.resetProgress();
    }

    @Override
    protected void onStop() {
        // The camera and recorder are freed whenever the screen is no longer visible, so other
        // apps can use the camera; startRecord and surfaceCreated reopen it.
        stopRecord(true);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stopRecord(true);
        if (callStateListener != null) {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The call listener is removed here, since registerPhoneListener added it in onCreate.
            manager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    String outputPath;

    /**
     * Builds a path in the temp directory from a prefix, a fixed name part and the current time,
     * ending in .mp4. true gives the recorder's orig_ file and false the trans_ path handed to the
     * presenter.
     */
    String getOutputPath(boolean needsOrientation) {
        return LoochaCookie.tmpDir + (needsOrientation ? "orig_" : "trans_") + "mini_video_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Clicks on the cover outside its two buttons match neither id. Its listener still makes the
     * cover clickable, so it takes those touches instead of the views beneath it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_give_up) {
            finish();
        } else if (v.getId() == R.id.id_continue) {
            showIndex(View.GONE);
        }
    }

    /**
     * The index is applied directly as the cover's visibility, for example View.GONE from the
     * continue button.
     */
    @Override
    public void showIndex(int index) {
        coverView.setVisibility(index);
    }

    /**
     * When a take is too short, back only sets EXITING, and the two-second task stops the recorder
     * and closes the screen. When idle the screen closes now. During recording or PAUSED, back is
     * ignored.
     */
    @Override
    public void onBackPressed() {
        if (STATE_TOO_SHORT == state) {
            state = STATE_EXITING;
        } else if (state == STATE_IDLE) {
            handleExit();
        }
    }

    /**
     * The screen closes only while the cover is hidden; otherwise back has no effect.
     */
    public void handleExit() {
        if (!coverView.isShown()) {
            super.onBackPressed();
        }
    }

    /**
     * States of the touch-driven machine. PAUSED means a new press came during a too-short take,
     * and EXITING means back was pressed during one.
     */
    static int STATE_IDLE = 0;
    static int STATE_RECORDING = 1;
    static int STATE_TOO_SHORT = 2;
    static int STATE_PAUSED = 3;
    static int STATE_EXITING = 4;

    int state = STATE_IDLE;
}
