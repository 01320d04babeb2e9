/*
 * Decodes one video URL through a native library and reports frames, the end or an error to an
 * IMicroVideoGetter. run only calls the native startFetchVideo, and only when the library loaded;
 * otherwise it returns with no callback at all. The private processVideoPicture, onFetchEnd and
 * handleError are not called from Java in this class; the last two also free the URL in
 * VideoDecoder.
 */
package com.teltano.microvideo;

import android.graphics.Bitmap;

public class VideoDecodeTask implements Runnable {
    private static final String LOG_TAG = VideoDecodeTask.class.getSimpleName();
    private static boolean isSoLoaded = false;
    private String videoUrl;
    private IMicroVideoGetter videoGetter;
    /**
     * Set by cancel, which VideoDecoder.stopDecode calls; Java code here never reads it.
     */
    private boolean cancel = false;
    private int pInputFormatContext;
    private int pVideoCodecContext;
    private int pVideoFrame;
    private int pVideoPicture;
    private int videoStream;
    private int pVideoStream;
    private int preferWidth;
    private int preferHeight;
    static {
        try {
            System.loadLibrary("video");
            isSoLoaded = true;
        } catch (UnsatisfiedLinkError linkError) {
            isSoLoaded = false;
        }
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }

    public void setVideoGetter(IMicroVideoGetter videoGetter) {
        this.videoGetter = videoGetter;
    }

    public IMicroVideoGetter getVideoGetter() {
        return videoGetter;
    }

    public native void closeVideoInputStream();

    /**
     * Closes the native input only when the library is loaded, then frees the URL before telling
     * the getter.
     */
    private void handleError(int errorCode) {
        if (isSoLoaded) {
            closeVideoInputStream();
        }
        VideoDecoder.getInstance().removeTask(videoUrl, this);
        if (videoGetter != null) {
            videoGetter.onError(videoUrl, errorCode);
        }
    }

    @Override
    public void run() {
        if (isSoLoaded) {
            startFetchVideo();
        }
    }

    public native void startFetchVideo();

    public void cancel() {
        this.cancel = true;
    }


    private void processVideoPicture(int data[], int w, int h) {
        // data holds one ARGB int per pixel, at least w*h of them; a 320x240 frame needs 76,800.
        Bitmap videoBitmap = Bitmap.createBitmap(data, w, h, Bitmap.Config.ARGB_8888);
        if (videoGetter != null) {
            videoGetter.onGetFrame(videoBitmap, videoUrl);
        }
    }

    private void onFetchEnd() {
        VideoDecoder.getInstance().removeTask(videoUrl, this);
        if (videoGetter != null) {
            videoGetter.onFinish(videoUrl);
        }
    }

    public void setPreferWidth(int preferWidth) {
        this.preferWidth = preferWidth;
    }

    public int getPreferWidth() {
        return this.preferWidth;
    }

    public void setPreferHeight(int preferHeight) {
        this.preferHeight = preferHeight;
    }

    public int getPreferHeight() {
        return this.preferHeight;
    }
}
