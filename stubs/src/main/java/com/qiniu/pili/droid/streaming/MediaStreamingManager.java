// Stand-in for the Qiniu Pili streaming SDK (PLDroidMediaStreaming, not served by any registry).
// The capture and RTMP engine is not rebuilt: this manager keeps the settings and walks the states
// the app listens for (READY after resume, STREAMING while started, SHUTDOWN when stopped), sending nothing.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

public class MediaStreamingManager {

    private final Context context;
    private AVCodecType encodingType;
    private CameraStreamingSetting cameraSetting;
    private MicrophoneStreamingSetting microphoneSetting;
    private StreamingProfile profile;
    private StreamingStateChangedListener stateListener;
    private SurfaceTextureCallback surfaceTextureCallback;
    private StreamingSessionListener sessionListener;
    private StreamStatusCallback statusCallback;
    private StreamingPreviewCallback previewCallback;
    private boolean nativeLoggingEnabled;
    private StreamingState state;
    private boolean lightOn;
    private boolean muted;

    public MediaStreamingManager(Context context, AspectFrameLayout frame, GLSurfaceView preview, AVCodecType encodingType) {
        this.context = context;
        this.encodingType = encodingType;
    }

    public boolean prepare(CameraStreamingSetting cameraSetting, MicrophoneStreamingSetting microphoneSetting,
                           Object watermarkSetting, StreamingProfile profile) {
        this.cameraSetting = cameraSetting;
        this.microphoneSetting = microphoneSetting;
        this.profile = profile;
        return true;
    }

    public StreamingProfile getStreamingProfile() {
        return profile;
    }

    // Takes the profile's publish url for the next start; false when it has none.
    public boolean refreshUrl() {
        return profile != null && profile.getPublishUrl() != null;
    }

    public void updateEncodingType(AVCodecType type) {
        encodingType = type;
    }

    // Opens the preview once prepared; the session is then READY.
    public boolean resume() {
        if (profile == null) {
            return false;
        }
        if (state == null || state == StreamingState.SHUTDOWN) {
            setState(StreamingState.READY);
        }
        return true;
    }

    public void pause() {
        stopStreaming();
        state = null;
    }

    public void destroy() {
        pause();
        stateListener = null;
        surfaceTextureCallback = null;
        sessionListener = null;
        statusCallback = null;
        previewCallback = null;
    }

    // Starts only from READY (or again while STREAMING) and with a publish url.
    public boolean startStreaming() {
        if (state != StreamingState.READY && state != StreamingState.STREAMING) {
            return false;
        }
        if (profile.getPublishUrl() == null) {
            setState(StreamingState.IOERROR);
            return false;
        }
        setState(StreamingState.STREAMING);
        return true;
    }

    public boolean stopStreaming() {
        if (state != StreamingState.STREAMING) {
            return false;
        }
        setState(StreamingState.SHUTDOWN);
        setState(StreamingState.READY);
        return true;
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID id) {
        if (cameraSetting == null || !CameraStreamingSetting.hasCameraFacing(id)) {
            return false;
        }
        cameraSetting.setCameraFacingId(id);
        return true;
    }

    public boolean turnLightOn() {
        lightOn = true;
        return true;
    }

    public boolean turnLightOff() {
        lightOn = false;
        return true;
    }

    // Focus is the camera's: there is none here.
    public void doSingleTapUp(int x, int y) {
    }

    public void updateFaceBeautySetting(CameraStreamingSetting.FaceBeautySetting setting) {
        if (cameraSetting != null) {
            cameraSetting.setFaceBeautySetting(setting);
        }
    }

    public void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
        if (cameraSetting != null) {
            cameraSetting.setVideoFilter(type);
        }
    }

    public void mute(boolean mute) {
        muted = mute;
    }

    public void setNativeLoggingEnabled(boolean enabled) {
        nativeLoggingEnabled = enabled;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        surfaceTextureCallback = callback;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
        sessionListener = listener;
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
        statusCallback = callback;
    }

    public void setStreamingPreviewCallback(StreamingPreviewCallback callback) {
        previewCallback = callback;
    }

    private void setState(StreamingState newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChanged(newState, null);
        }
    }
}
