/*
 * Runs the broadcaster's side of a live stream: it captures the camera and microphone and
 * publishes them to an RTMP URL through the pili streaming library's MediaStreamingManager.
 * onCreate builds the audio, video and sending profiles and the camera and microphone settings,
 * picks hardware or software encoding, and prepares the manager. When the manager reports READY,
 * inflatePublishView posts MSG_START to a main-looper handler, which starts streaming on a pool
 * thread; the exit dialog leads through stopStreamingDelayed to MSG_EXIT. The flags streamReady,
 * streamingActive, endShown, stoppedInBackground and firstResume tie this flow to onResume, onStop
 * and onDestroy. In follow mode a start view is shown first, and the URL and callbacks arrive
 * later through launchIntent.
 */
package com.teltano.loochadroid.live.appui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.qiniu.pili.droid.streaming.core.ui.CameraPreviewFrameView;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.appui.view.LiveStartView;
import com.teltano.loochadroid.campuscloud.appui.view.ShareSelectView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.mvp.presenter.LiveRoomPresenter;
import com.teltano.loochadroid.live.mvp.presenter.impl.LiveStartPresenter;
import com.teltano.loochadroid.live.mvp.presenter.impl.LiveStreamPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveRoomView;
import com.teltano.loochadroid.live.mvp.view.impl.CampusStartLiveView;
import com.teltano.loochadroid.live.ratecontrol.LiveSizeCalculator;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.ThreadPools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the streaming library's callback interfaces itself. The manager built in
 * setupStreaming therefore reports state, status, surface, preview and session events back to this
 * same instance once bindStreamingCallbacks registers them.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
/**
 * 发布直播， 使用七牛的推流库
 */
public class ActCampusLiveOnOfQiniuSDK extends ActCampusLiveOnBase implements View.OnLayoutChangeListener, AudioSourceCallback,
        StreamStatusCallback, StreamingPreviewCallback, StreamingSessionListener, StreamingStateChangedListener,
        SurfaceTextureCallback, CameraPreviewFrameView.Listener, LiveStartView.CountDownListener, ShareSelectView.OnShareListener,
        LiveStartPresenter.LiveSwitchCallback {
    private static final String TAG = ActCampusLiveOnOfQiniuSDK.class.getSimpleName();
    private CameraPreviewFrameView previewView;
    /**
     * Facing in use now. It is set in onCreate from chooseCameraFacing and changed by onCapture,
     * and the flash and mirror controls check it before acting.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID cameraFacingId;
    /**
     * True from the READY state until the next onStop. It gates tap-to-focus and automatic
     * restarts, and while it is false onResume schedules a resume of the manager.
     */
    protected boolean streamReady = false;
    protected MediaStreamingManager streamingManager;
    protected MicrophoneStreamingSetting microphoneSetting;
    protected StreamingProfile streamingProfile;
    protected CameraStreamingSetting cameraSetting;
    private StreamingProfile.AudioProfile audioProfile;
    private StreamingProfile.VideoProfile videoProfile;
    private StreamingProfile.AVProfile avProfile;
    LiveStartView countDownView;
    String pushUrl;

    @Override
    protected void initLayout() {
        // Same layout resource that getPublishLayoutRes returns.
        setBodyLayout(R.layout.layout_live_publish_contain_qiniu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked before the preview frame is sized to the screen in setupStreaming.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 为 MobileStreamingManager 设置音频级的配置信息
        // 配置44100Hz的采样率
        audioProfile = new StreamingProfile.AudioProfile(
                44100,
                LiveSizeCalculator.audioBitrate*1024
        );

        // 为 MobileStreamingManager 设置视频级的配置信息
        // 关键帧间隔为两秒
        videoProfile = new StreamingProfile.VideoProfile(
                LiveSizeCalculator.fps,
                LiveSizeCalculator.videoBitrate*1024,
                LiveSizeCalculator.fps*2
        );

        // 聚合音频、视频级的配置信息
        avProfile = new StreamingProfile.AVProfile(videoProfile, audioProfile);

        // 为 mobileStreamingManager 设置其他配置信息
        streamingProfile = new StreamingProfile();
        // In follow mode the publish URL is not set here; reloadPublishUrl sets it later from the
        // intent passed to launchIntent. A malformed rtmp_url only prints the stack trace and
        // leaves the profile without a URL.
        if (!getPresenter().isFollowing()){
            try {
                String pushUrl= getIntent().getStringExtra("rtmp_url");
                streamingProfile.setPublishUrl(pushUrl);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        // Encoding size, bitrates and fps all come from LiveSizeCalculator. With adaptive bitrate
        // and fps control on, the library may lower the rates, and notifyStreamStatusChanged
        // reacts to the rates it then reports.
        streamingProfile.setVideoQuality(11)
                .setAudioQuality(11)
                .setEncodingSizeLevel(1)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                .setAVProfile(avProfile)
                .setAdaptiveBitrateEnable(true)
                .setFpsControllerEnable(true)
                .setDnsManager(createDnsManager())
                .setPreferredVideoEncodingSize(LiveSizeCalculator.width, LiveSizeCalculator.height)
                .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3))
                .setSendingBufferProfile(
                        new StreamingProfile.SendingBufferProfile(
                                0.8f,
                                1.0f,
                                5.0f,
                                60 * 1000
                        )
                );

        //为 MobileStreamingManager 设置 camera 的配置信息

        CameraStreamingSetting.CAMERA_FACING_ID cameraFacingId = chooseCameraFacing();
        this.cameraFacingId = cameraFacingId;
        // The flash control is enabled only for the back camera, which matches the check in
        // onFlashToggle.
        commentView.setFlashState(cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK, true);
        // onCapture cycles this index modulo the camera count and maps it back to a facing by
        // ordinal, so it starts at the chosen facing's ordinal.
        cameraIndex = cameraFacingId.ordinal();
        this.cameraSetting = new CameraStreamingSetting();
        // The face-beauty values 0.8, 0.8 and 0 set here are the same ones onBeautyToggle restores
        // when beauty is switched back on.
        cameraSetting.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setContinuousFocusModeEnabled(false)
                .setRecordingHint(true)
                .setFrontCameraMirror(true)
                .setCameraFacingId(cameraFacingId)
                .setBuiltInFaceBeautyEnabled(true)
                .setResetTouchFocusDelayInMs(3000)
                .setPreviewSizeOptimize(true)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_4_3)
                .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(0.8f, 0.8f, 0.0f)) //磨皮,美白,红润
                .setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);  /* 视频美颜 */
        // MSG_BEAUTY flips this flag and applies the filter it yields, so the first MSG_BEAUTY
        // selects VIDEO_FILTER_BEAUTY again.
        beautyFilterOn = false;

        //为 MobileStreamingManager 设置麦克风采集的配置信息
        microphoneSetting = new MicrophoneStreamingSetting();
        microphoneSetting.setBluetoothSCOEnabled(false);

        // The live_sw_encoder flag is set by notifyStreamStatusChanged and forces software
        // encoding on later launches. Without it, API 18 and up uses hardware and API 15 to 17
        // uses software; below ICE_CREAM_SANDWICH_MR1 neither branch calls setupStreaming.
        if(ApplicationUtil.getLoochaBoolean(LoochaApplication.getInstance(), "live_sw_encoder")){
            //直接使用软编
            setupStreaming(false);
        }else{
            // 根据系统版本选择硬编或软编
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setupStreaming(true);
            }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                setupStreaming(false);
            }
        }

        // The monitor view exists only in debug builds, and notifyStreamStatusChanged writes to
        // streamStatusText only under the same flag.
        if (LoochaApplication.IS_DEBUG) {
            ViewStub stub = (ViewStub) findViewById(R.id.id_live_monitor_group);
            stub.setLayoutResource(R.layout.layout_live_monitor_view);
            View parent = stub.inflate();
            streamStatusText = (TextView) parent.findViewById(R.id.stream_status);
        }
        countDownView = (LiveStartView) findViewById(R.id.id_live_start_count_down);
        countDownView.setCountDownListener(this);
        // Clears every notification posted through NotifyManager before the broadcast UI is set
        // up.
        NotifyManager.getInstance().cancelAll();
        startLiveView = (CampusStartLiveView) findViewById(R.id.id_live_start_view);
        // In follow mode the cover stays hidden and the start view's presenter is wired to this
        // activity: its switch callback lands in onSwitch and it joins the room presenter as a
        // sub-presenter. Otherwise the start view is hidden at once.
        if(getPresenter().isFollowing()){
            coverGroup = findViewById(R.id.id_live_cover_group);
            coverGroup.setVisibility(View.GONE);
            LiveStartPresenter presenter = (LiveStartPresenter) startLiveView.getPresenter();
            presenter.setSwitchCallback(this);
            getPresenter().addSubPresenter(presenter);
        }else{
            startLiveView.setVisibility(View.GONE);
        }
    }

    /**
     * Called on READY and from reloadPublishUrl. It clears endShown, marks streaming active and
     * drops any queued message, such as a pending MSG_EXIT, before posting MSG_START 50 ms later.
     */
    protected void inflatePublishView() {
        endShown = false;
        streamingActive = true;
        streamingHandler.removeCallbacksAndMessages(null);
        streamingHandler.sendMessageDelayed(streamingHandler.obtainMessage(MSG_START), 50);
    }

    /**
     * Runs when the exit dialog is confirmed. MSG_EXIT is skipped once the end screen is shown,
     * because showUserInfo has already paused and destroyed the manager.
     */
    protected void stopStreamingDelayed() {
        streamingActive = false;
        streamingHandler.removeCallbacksAndMessages(null);
        if (!endShown) {
            streamingHandler.sendMessageDelayed(streamingHandler.obtainMessage(MSG_EXIT), 50);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cover hides the preview until onSurfaceCreated runs after the return from
        // background.
        if (!firstResume && stoppedInBackground) {
            showCoverImage();
        }
        // streamReady is cleared in onStop, so this runs on every return from background. The
        // first resume always resumes the manager. Later resumes do so only after a background
        // stop while streaming is active and the end screen is not shown.
        if (!streamReady) {
            // Resume runs on a pool thread, and firstResume is volatile because this runnable
            // writes it while the main thread reads it.
            ThreadPools.getHighInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (!firstResume) {
                        // On returns from background this ping is called on the same worker thread
                        // before any resume.
                        NetworkUtils.pingHost("203.0.113.97", 2, 2);
                    }
                    if (firstResume) {
                        streamingManager.resume();
                    } else if (stoppedInBackground) {
                        if (streamingActive && !endShown) {
                            streamingManager.resume();
                        }
                    }
                    firstResume = false;
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public MediaStreamingManager getStreamingManager() {
        return streamingManager;
    }


    /**
     * A null intent falls back to the launching intent. The URL is refreshed only when the manager
     * has a profile; a malformed URL is printed and ignored. Either way the callbacks that
     * setupStreaming skipped in follow mode are bound, and MSG_START is posted.
     */
    private void reloadPublishUrl(Intent intent) {
        try {
            if(null==intent){
                intent =getIntent();
            }
            String pushUrl= intent.getStringExtra("rtmp_url");
            StreamingProfile pro=streamingManager.getStreamingProfile();
            if(null!=pro){
                pro.setPublishUrl(pushUrl);
                streamingManager.refreshUrl();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        bindStreamingCallbacks(true);
        inflatePublishView();
    }

    /**
     * Builds a resolver chain in a fixed order: the HTTP DNS resolver, the system resolver, then a
     * resolver at a fixed address. InetAddress.getByName on a numeric literal does no lookup. If
     * it throws anyway, a null is left as the third array entry.
     */
    public static DnsManager createDnsManager() {
        IResolver httpResolver = new DnspodFree();
        IResolver localResolver = AndroidDnsServer.defaultResolver();
        Resolver publicResolver;
        try {
            publicResolver = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException e) {
            e.printStackTrace();
            publicResolver = null;
        }
        return new DnsManager(NetworkInfo.normal,
                new IResolver[]{
                        httpResolver,
                        localResolver,
                        publicResolver
                });
    }

    @Override
    public void onClick(View v) {
        // The back button on the end screen closes the activity; every other view goes to the base
        // handler.
        if (v.getId() == R.id.id_end_back) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onShareSelected(String text) {
        // Called by the end screen's ShareSelectView; the selected text is handed to the presenter
        // as a room id change.
        getPresenter().onRoomIdChanged(text);
    }

    @Override
    public void showGiftResult(String propId, String userAvatar, int state, String userName) {
        super.showGiftResult(propId, userAvatar, state, userName);
        this.pushUrl = userName;
    }
    @Override
    public void showRoomInfo(String audienceNum, String coinNum, String tvName) {

    }

    @Override
    public void showCover(Uri uri) {

    }

    @Override
    protected LiveRoomPresenter<LiveRoomView> createPresenter() {
        // The base class reaches this presenter through getPresenter, for example for isFollowing
        // in onCreate.
        return new LiveStreamPresenter();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    @Override
    public void notifyStreamStatusChanged(final StreamingProfile.StreamStatus streamStatus) {
        // The library reports bits per second; integer division by 1024 gives kbps, so a video
        // rate of 40960 becomes 40.
        final int totalKbps = streamStatus.totalAVBitrate/ 1024;
        final int audioBKbps=streamStatus.audioBitrate/ 1024;
        final int videoBKbps=streamStatus.videoBitrate/ 1024;
        // Video between 1 and 79 kbps counts as weak. The fourth report in a row triggers the
        // toast, and every further one repeats it until a normal report resets the count.
        if (videoBKbps < 80 && videoBKbps>0) {
            if (weakNetworkCount.incrementAndGet() > 3){
                ToastHelper.showToast(this, R.string.live_network_weak_tip, Toast.LENGTH_SHORT);
            }
        } else if(audioBKbps >0 && videoBKbps==0){
            if (weakNetworkCount.incrementAndGet() > 3){
                ToastHelper.showToast(this, R.string.live_hw_encoder_video_error, Toast.LENGTH_SHORT);
                // The software-encoder flag is written once per activity instance. It is read in
                // onCreate and when audio recording fails, not by the current stream otherwise.
                if(!hwEncoderFallback) {
                    ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "live_sw_encoder", true);
                    hwEncoderFallback = true;
                }
            }
        }else{
            // Any other report, including one with both rates at zero, resets the streak.
            weakNetworkCount.set(0);
        }
        if (LoochaApplication.IS_DEBUG) {
            // This callback may arrive off the main thread, so the text view is updated through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    streamStatusText.setText("bitrate:" + totalKbps + " kbps" + "\n audio_birate:" +audioBKbps+"kbps"+"\n video_birate:"+videoBKbps+"kbps"
                            + "\naudio:" + streamStatus.audioFps + " fps" + "\nvideo:" + streamStatus.videoFps + " fps");
                }
            });
        }
    }
    /**
     * Counts consecutive low-rate status reports. It is atomic because the status callback
     * increments it.
     */
    private AtomicInteger weakNetworkCount = new AtomicInteger(0);
    /**
     * Ensures the software-encoder preference is written at most once per activity instance.
     */
    private boolean hwEncoderFallback=false;

    /**
     * Unlike setupStreaming, which uses combined audio-and-video codec types, this path switches
     * to the video-only types HW_VIDEO_CODEC or SW_VIDEO_CODEC.
     */
    @Override
    public boolean onRecordAudioFailedHandled(int code) {
        try {
            // The codec is re-chosen as onCreate chooses it, and any failure is ignored.
            // Streaming restarts either way, and true reports the failure as handled.
            if(ApplicationUtil.getLoochaBoolean(LoochaApplication.getInstance(), "live_sw_encoder")){
                streamingManager.updateEncodingType(AVCodecType.SW_VIDEO_CODEC);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                streamingManager.updateEncodingType(AVCodecType.HW_VIDEO_CODEC);
            }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                streamingManager.updateEncodingType(AVCodecType.SW_VIDEO_CODEC);
            }
        }catch (Exception e){}
        streamingManager.startStreaming();
        return true;
    }

    // 停止推流后网络自动恢复时，自动重新启动推流
    @Override
    public boolean onRestartStreamingHandled(int code) {
        // Declines the restart after MSG_EXIT has set stopRequested, or after onStop has cleared
        // streamReady.
        if(stopRequested || !streamReady){
            return false;
        }
        try {
            // Waits two seconds on the callback's thread before retrying; the return value is
            // whatever startStreaming reports.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return streamingManager.startStreaming();
    }

    // 选择第一个高度不小于480的预览分辨率
    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        // The list is scanned in its given order. For example, [320x240, 640x480, 1280x720] yields
        // 640x480, and a list with no height of at least 480 yields null.
        if(list == null || list.isEmpty()){
            return null;
        }
        for (Camera.Size size : list) {
            if(size.height >= 480){
                return size;
            }
        }
        return null;
    }

    @Override
    public void onStateChanged(StreamingState state, Object extra) {
        // Once the base class has requested an exit, state changes are ignored, so READY cannot
        // restart streaming.
        if (exitRequested) return;
        switch (state) {
            case READY:
                streamReady = true;
                inflatePublishView();
                break;
            case IOERROR:
                // Marks a restart as wanted. MSG_START and MSG_RESTART clear this flag on a
                // successful start, and MSG_RESTART reschedules itself only while it is set.
                restartPending = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onSurfaceCreated() {
        if(cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT) {
        }
        if (stoppedInBackground) {
            // hide cover once the surface is recreated after returning from background
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCoverImage();
                }
            });
        }
        // Cleared only here, so onResume's cover logic and resume branch apply only between an
        // onStop and the next surface creation.
        stoppedInBackground = false;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        if(cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT) {
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        if(cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT) {
        }
    }

    @Override
    public int onDrawFrame(int texId, int width, int height, float[] floats) {
        if(cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT) {
            if(beautyOn){

            }
        }
        // The camera texture is returned unchanged, so frames are encoded as the library delivers
        // them.
        return texId;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Before READY the tap is not consumed; after it, focus is requested at the tap point in
        // view pixels.
        if (streamReady) {
            resetFocusIndicator();
            streamingManager.doSingleTapUp((int) e.getX(), (int) e.getY());
            return true;
        }
        return false;
    }

    @Override
    public boolean onZoomValueChanged(float v) {
        return false;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Touches on the preview are forwarded to the activity's own onTouchEvent.
        return onTouchEvent(event);
    }

    private void setupStreaming(boolean ifEncoder) {
        // The preview frame is stretched to the full screen size in FULL show mode.
        AspectFrameLayout afl = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        ViewGroup.LayoutParams lp = afl.getLayoutParams();
        lp.width = LoochaApplication.getScreenWidth();
        lp.height = LoochaApplication.getScreenHeight();
        previewView = (CameraPreviewFrameView) findViewById(R.id.cameraPreview_surfaceView);
        previewView.setListener(this);

        if(ifEncoder) {
            // The boolean chooses between combined hardware and combined software codec types for
            // both video and audio.
            streamingManager = new MediaStreamingManager(this, afl, previewView, AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC);
        }else{
            streamingManager = new MediaStreamingManager(this, afl, previewView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
        }

        // This needs the settings and profile built earlier in onCreate, so setupStreaming must
        // run after them.
        streamingManager.prepare(cameraSetting, microphoneSetting, null, streamingProfile);
        // In follow mode no callbacks are bound yet, so READY and the status reports only arrive
        // after reloadPublishUrl binds them.
        bindStreamingCallbacks(!getPresenter().isFollowing());


        resetFocusIndicator();
    }
    /**
     * Passing false does nothing; it never unregisters callbacks that are already set.
     */
    private void bindStreamingCallbacks(boolean bind){
        if(bind){
            streamingManager.setStreamingStateListener(this);
            streamingManager.setSurfaceTextureCallback(this);
            streamingManager.setStreamingSessionListener(this);
            streamingManager.setNativeLoggingEnabled(LoochaApplication.IS_DEBUG);
            streamingManager.setStreamStatusCallback(this);
            streamingManager.setStreamingPreviewCallback(this);
        }
    }

    @Override
    protected int getPublishLayoutRes() {
        return R.layout.layout_live_publish_contain_qiniu;
    }

    protected void resetFocusIndicator() {
    }

    /**
     * Prefers a third camera, then the front camera, then falls back to the back camera without
     * checking for it.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID chooseCameraFacing() {
        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        }
        return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }
    // 切换摄像头
    @Override
    public void onCapture() {
        // With two cameras the index alternates between 0 and 1, and each value maps to the facing
        // whose ordinal matches. An index that matches neither back nor front maps to the third
        // camera.
        cameraIndex = (cameraIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
        if(cameraIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()){
            cameraFacingId= CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        }else if(cameraIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()){
            cameraFacingId= CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        }else{
            cameraFacingId= CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        streamingManager.switchCamera(cameraFacingId);
        commentView.setFlashState(cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK, false);
    }
    // 切换前置摄像头镜像，两次切换至少间隔一秒
    private boolean mirrorEnabled=true;
    /**
     * Starts at 0, so the first call always passes the one-second check.
     */
    private long lastSwitchTime=0;
    @Override
    public void onMirror() {
        long t=System.currentTimeMillis();
        // For example, a call at 5000 ms followed by one at 5600 ms drops the second. The
        // timestamp is updated even when the back camera is in use.
        if (t-lastSwitchTime<1000){
            return;
        }
        lastSwitchTime=t;
        if(cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT) {
            mirrorEnabled=!mirrorEnabled;
            cameraSetting.setFrontCameraMirror(mirrorEnabled);
            // The changed mirror setting is applied by switching to the same facing again.
            streamingManager.switchCamera(cameraFacingId);
            if(mirrorEnabled){
                ToastHelper.showToast(this, R.string.live_push_mirror_true, Toast.LENGTH_SHORT);
            }else {
                ToastHelper.showToast(this, R.string.live_push_mirror_false, Toast.LENGTH_SHORT);
            }
        }
    }
    private boolean torchOn = false;
    /**
     * Toggles run on pool threads; the lock keeps each read, call and flip of torchOn together
     * when taps overlap.
     */
    private final Object torchLock = new Object();

    // 后置摄像头时切换闪光灯
    @Override
    public void onFlashToggle() {

        if (cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK) {
            ThreadPools.getHighInstance().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (torchLock) {
                        if (!torchOn) {
                            streamingManager.turnLightOn();
                        } else {
                            streamingManager.turnLightOff();
                        }
                        torchOn = !torchOn;
                    }
                }
            });
        } else {
            // On the front or third camera the light is not touched, and an error toast is shown
            // instead.
            ToastHelper.showToast(this, R.string.live_push_error_8, Toast.LENGTH_SHORT);
        }
    }

    //开启和关闭美颜
    private boolean beautyOn=true;
    @Override
    public void onBeautyToggle(boolean on) {
        beautyOn=on;
        // Edits the FaceBeautySetting object held by cameraSetting and passes it back; turning it
        // on restores the onCreate values.
        CameraStreamingSetting.FaceBeautySetting fs =cameraSetting.getFaceBeautySetting();
        if(!on){
            fs.beautyLevel=0;
            fs.whiten=0;
            fs.redden=0;
        }else{
            fs.beautyLevel=0.8f;
            fs.whiten=0.8f;
            fs.redden=0f;
        }
        streamingManager.updateFaceBeautySetting(fs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any queued handler message, including a MSG_START or MSG_EXIT posted less than 50
        // ms earlier.
        streamingHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // These two flags drive the cover and the resume that onResume schedules on the next
        // return.
        stoppedInBackground = true;
        streamReady = false;
        // Skips the pause once the end screen has destroyed the manager or after the user has
        // stopped.
        if (!endShown && streamingActive) {
            streamingManager.pause();
        }
    }

    private int cameraIndex;

    @Override
    protected void onDestroy() {
        streamingHandler.removeCallbacksAndMessages(null);
        // showUserInfo has already destroyed the manager when endShown is set, so it is destroyed
        // here only otherwise.
        if (!endShown) {
            streamingManager.destroy();
        }
        if (previewView != null) {
            // Detaches the preview view from its own surface holder before the reference is
            // dropped.
            if(previewView.getHolder()!=null){
                previewView.getHolder().removeCallback(previewView);
            }
            previewView = null;
        }
        super.onDestroy();
    }

    private static final int MSG_START = 0;
    private static final int MSG_EXIT = 1;
    /**
     * Set by the IOERROR state and cleared when a start succeeds; MSG_RESTART keeps retrying while
     * it is true.
     */
    private boolean restartPending = false;
    private static final int MSG_MUTE = 3;
    private static final int MSG_BEAUTY = 4;
    private static final int MSG_START2 = 5;
    private static final int MSG_RESTART_FAILED = 6;
    private static final int MSG_RESTART = 7;
    /**
     * Set by MSG_EXIT; it stops automatic restarts and makes onBackPressed finish without the
     * dialog.
     */
    private boolean stopRequested = false;
    /**
     * Runs on the main looper. Blocking start and stop calls are moved to the high-priority pool,
     * while mute and filter toggles run directly on the main thread.
     */
    protected Handler streamingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    ThreadPools.getHighInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean result=streamingManager.startStreaming();
                            if(!result){
                                // A failed first start becomes MSG_RESTART_FAILED, which shows a
                                // toast, stops streaming and closes the activity.
                                streamingHandler.sendEmptyMessage(MSG_RESTART_FAILED);
                            }else{
                                restartPending=false;
                            }
                        }
                    });
                    break;
                case MSG_EXIT:
                    ThreadPools.getHighInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            streamingManager.stopStreaming();
                        }
                    });
                    // Stop runs on a pool thread while stopRequested and requestExit take effect
                    // at once on the main thread.
                    stopRequested = true;
                    requestExit();
                    break;
                case MSG_MUTE:
                    // Each MSG_MUTE flips the mute state, so two messages cancel out.
                    muted = !muted;
                    streamingManager.mute(muted);
                    break;
                case MSG_BEAUTY:
                    beautyFilterOn = !beautyFilterOn;
                    streamingManager.setVideoFilterType(beautyFilterOn ? CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY : CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE);
                    break;
                case MSG_START2:
                    ThreadPools.getHighInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike MSG_START, the result is ignored and no failure path follows.
                            streamingManager.startStreaming();
                        }
                    });

                    break;
                case MSG_RESTART:
                    ThreadPools.getHighInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = streamingManager.startStreaming();
                            if (!result) {
                                // While restartPending is set, failed attempts repeat every 4
                                // seconds with no limit on the count.
                                if(restartPending) {
                                    streamingHandler.sendEmptyMessageDelayed(MSG_RESTART, 4000);
                                }
                            } else {
                                restartPending = false;
                            }
                        }
                    });
                    break;
                case MSG_RESTART_FAILED:
                    // Runs on the main thread, so the toast and finish need no thread switch.
                    ToastHelper.showToast(ActCampusLiveOnOfQiniuSDK.this, R.string.live_push_error_10, Toast.LENGTH_SHORT);
                    ThreadPools.getHighInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            streamingManager.stopStreaming();
                        }
                    });
                    finish();
                    break;
            }
        }
    };

    private boolean muted = false;
    private boolean beautyFilterOn = false;
    /**
     * Volatile because the resume runnable on a pool thread writes it.
     */
    private volatile boolean firstResume = true;
    private boolean stoppedInBackground = false;

    /**
     * True once the end screen is shown and the manager destroyed; inflatePublishView resets it.
     */
    private boolean endShown = false;

    /**
     * True from inflatePublishView until the exit is confirmed; it decides whether back shows the
     * exit dialog.
     */
    private boolean streamingActive = false;


    @Override
    public void onAudioSourceAvailable(ByteBuffer byteBuffer, int i, long l, boolean b) {
    }

    @Override
    public boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int fmt, long tsInNanoTime) {
        return true;
    }

    @Override
    public void onBack() {
        // While streaming, the exit dialog is built once and reused, and it is not shown again
        // while already visible.
        if(!streamingActive){
            super.onBack();
        }
        else if((exitDialog != null && !exitDialog.isShowing()) || exitDialog == null) {
            if(exitDialog == null){
                exitDialog = new CustomDialog.Builder(this).setTextContentRes(R.string.sure_to_leave_live_room).setPositiveButtonRes(com.teltano.loochadroid.vr.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming stops through the handler so the stop call stays off the main
                        // thread.
                        stopStreamingDelayed();
                    }
                }).setNegativeButtonRes(R.string.string_campus_cancel, null).setCancelable(false).build();
            }

            if(exitDialog != null){
                exitDialog.show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Logs the back-press event before any other handling.
        StatisticsAgentUtil.onEvent(this, "E_39_2_11");
        // An open comment panel is closed first, and the press goes no further.
        if (commentView.isPanelShown()) {
            commentView.hidePanels();
        } else {
            if(!stopRequested && streamingActive){
                if((exitDialog != null && !exitDialog.isShowing()) || exitDialog == null) {
                    if(exitDialog == null){
                        exitDialog = new CustomDialog.Builder(this).setTextContentRes(R.string.sure_to_leave_live_room).setPositiveButtonRes(com.teltano.loochadroid.vr.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopStreamingDelayed();
                            }
                        }).setNegativeButtonRes(R.string.string_campus_cancel, null).setCancelable(false).build();
                    }
                    exitDialog.show();
                }
            }else{
                // Once stopping has begun or streaming is inactive, the activity simply finishes.
                streamingActive = true;
                finish();
            }
        }
    }


    @Override
    public void onCountDownFinished() {
        // Only calls collectMemory on the countdown view once its countdown ends.
        countDownView.collectMemory();
    }

    private CampusStartLiveView startLiveView;
    private View coverGroup;
    /**
     * Starts the host broadcast in follow mode. coverGroup is assigned only in that mode. The
     * presenter handles the intent before reloadPublishUrl reads rtmp_url from it, binds the
     * callbacks and posts MSG_START, and then the countdown starts.
     */
    @Override
    public void launchIntent(Intent intent) {
        setHost(true);
        startLiveView.setVisibility(View.GONE);
        coverGroup.setVisibility(View.VISIBLE);
        getPresenter().handleIntent(intent);
        reloadPublishUrl(intent);
        countDownView.start();
    }

    /**
     * The end view is inflated only while the stub can still be found. Either way the manager is
     * paused and destroyed, and endShown makes onStop, onDestroy and stopStreamingDelayed skip it
     * from then on.
     */
    @Override
    public void showUserInfo(String seeCount, String earnMoney) {
        commentView.hidePanels();
        ViewStub stub = (ViewStub) findViewById(R.id.id_end_cover);
        if (stub != null) {
            stub.setLayoutResource(R.layout.layout_live_end_cover_view);
            View view = stub.inflate();
            stub.setVisibility(View.VISIBLE);
            endImageView = (ImageView) view.findViewById(R.id.id_end_image);
            seeCountView = (TextView) view.findViewById(R.id.id_see_count);
            moneyView = (TextView) view.findViewById(R.id.id_get_money);
            shareSelectView = (ShareSelectView) view.findViewById(R.id.id_share_select_view);
            shareSelectView.clearSelection();
            endImageView.setOnClickListener(this);
            findViewById(R.id.id_end_back).setOnClickListener(this);
            shareSelectView.setShareImmediately(true);
            shareSelectView.setShareListener(this);
            seeCountView.setText(seeCount);
            moneyView.setText(getString(R.string.str_num_cloudcoin, earnMoney));
        }
        endShown = true;
        if(endShown){
            streamingManager.pause();
            streamingManager.destroy();
        }
    }

    private ImageView endImageView;
    private TextView seeCountView;
    private TextView moneyView;
    private TextView streamStatusText;
    private ShareSelectView shareSelectView;

    /**
     * Posts the camera switch from the start view's callback to the UI thread.
     */
    @Override
    public void onSwitch() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCapture();
            }
        });
    }
}
