/*
 * Runs its own encoder thread with a Looper that turns camera textures into I420 frames and feeds
 * them to a hardware or software video encoder. Callers on other threads post messages through
 * EncoderHandler. Start builds the encoder and the GL objects. Each available frame is rotated or
 * drawn to the encode size, overlaid, read back as I420, passed to the optional preview callback
 * and encoded. Stop drains and releases everything before quit ends the loop. The shared lock
 * guards the ready and running flags, which run sets and clears together with the handler field.
 */
package com.qiniu.pili.droid.streaming.av.video;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qiniu.pili.droid.streaming.PreviewAppearance;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.av.Encoder;
import com.qiniu.pili.droid.streaming.av.common.PLAVFrame;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;
import com.qiniu.pili.droid.streaming.av.gles.EglCore;
import com.qiniu.pili.droid.streaming.av.gles.GlSync;
import com.qiniu.pili.droid.streaming.av.gles.WindowSurface;
import com.qiniu.pili.droid.streaming.av.video.soft.PLSoftVideoEncoderCore;
import com.qiniu.pili.droid.streaming.cam.tex.OverlayDrawer;
import com.qiniu.pili.droid.streaming.cam.tex.PreviewDrawer;
import com.qiniu.pili.droid.streaming.cam.tex.TextureI420Reader;
import com.qiniu.pili.droid.streaming.cam.tex.TextureRotator;
import com.qiniu.pili.droid.streaming.common.CameraStreamingUtil;
import com.qiniu.pili.droid.streaming.common.Size;
import com.qiniu.pili.droid.streaming.core.StreamingManager;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class RGBDataTransfer extends VideoTransfer {
    private static final String TAG = "RGBDataTransfer";
    /**
     * A 2x2 surface made current right after creation, so GL calls on the encoder thread have a
     * context. When it is null, handleFrameAvailable skips the frame.
     */
    private WindowSurface inputWindowSurface;
    private Encoder encoder;
    private EncoderConfig encoderConfig;
    private PreviewDrawer previewDrawer;
    private TextureRotator textureRotator;
    private OverlayDrawer overlayDrawer;
    private TextureI420Reader textureI420Reader;
    private EglCore eglCore;
    /**
     * Volatile because run writes it on the encoder thread and caller threads read it. It is null
     * until run has created it and again after the loop exits.
     */
    private volatile EncoderHandler encoderHandler;

    private StreamingPreviewCallback previewCallback;

    @Override
    public void setOrientation(int orientation) {
    }

    @Override
    public void setPreviewCallback(StreamingPreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * Tells the video recorder to start recording.  (Call from non-encoder thread.)
     * <p>
     * Starts the encoder thread and hands it the provided configuration.
     */
    @Override
    public void startRecording2(Object config) {
        if (encoderHandler != null) {
            encoderHandler.removeCallbacksAndMessages(null);
        }
        Log.d(TAG, "Encoder: startRecording()");
        startEncoderThread("TextureEncoder");

        if (encoderHandler != null) {
            encoderHandler.sendMessage(encoderHandler.obtainMessage(EncoderHandler.MSG_START_RECORDING, config));
        }
    }

    /**
     * Tells the video recorder to stop recording and the encoder thread to quit.
     * (Call from non-encoder thread.)
     * <p>
     * Returns immediately; the encoder may not yet be finished.
     */
    @Override
    public void stopEncoding() {
        Log.i(TAG, "stopEncoding +");
        synchronized (lock) {
            if (!running) {
                Log.i(TAG, "stopEncoding as not Running-");
                return;
            }
        }
        if (encoderHandler != null) {
            encoderHandler.removeCallbacksAndMessages(null);
            encoderHandler.sendMessage(encoderHandler.obtainMessage(EncoderHandler.MSG_STOP_RECORDING));
            encoderHandler.sendMessage(encoderHandler.obtainMessage(EncoderHandler.MSG_QUIT));
        }
        Log.i(TAG, "stopEncoding -");
    }

    /**
     * Notifies the encoder thread that a new frame is available.
     */
    @TargetApi(14)
    @Override
    public void onFrameAvailable(int textureId, SurfaceTexture transform, boolean flip) {
        synchronized (lock) {
            if (!ready) {
                return;
            }

            // frameCount counts frames since start. When alternate-frame dropping is on, every
            // even count is dropped: of frames 1 to 4, only 1 and 3 are posted. Each drop is
            // recorded in the session.
            frameCount++;
            if (CameraStreamingUtil.shouldDropAlternateFrames() && frameCount % 2 == 0) {
                Log.d(TAG, "Drop the in frame");
                if (encoderConfig != null) {
                    encoderConfig.session.dropFrameCount();
                }
                return;
            }

            // The timestamp becomes the frame's presentation time in handleFrameAvailable, so a
            // zero one is rejected.
            if (transform.getTimestamp() == 0) {
                Log.w(TAG, "HEY: got SurfaceTexture with timestamp of zero");
                return;
            }

            // Posting happens under the lock that run holds while it clears ready and the handler,
            // so a post never reaches a handler already cleared. The texture id travels in arg1
            // and the flip flag as 1 or 0 in arg2.
            encoderHandler.sendMessage(encoderHandler.obtainMessage(EncoderHandler.MSG_FRAME_AVAILABLE,
                    textureId, flip ? 1 : 0, transform));
        }
    }

    /**
     * Encoder thread entry point.  Establishes Looper/Handler and waits for messages.
     */
    @Override
    public void run() {
        // Establish a Looper for this thread, and define a Handler for it.
        Looper.prepare();
        // The handler and ready are published under the lock with notify, so a thread waiting on
        // the lock can go on once messages can be posted.
        synchronized (lock) {
            encoderHandler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        Looper.loop();

        Log.d(TAG, "Encoder thread exiting");
        // Reached after quit. Clearing ready under the lock makes onFrameAvailable stop posting,
        // and the listener learns the encoder has stopped.
        synchronized (lock) {
            running = false;
            ready = false;
            encoderHandler.removeCallbacksAndMessages(null);
            encoderHandler = null;
            if (stateListener != null) {
                stateListener.onEncoderStopped();
            }
        }
    }

    /**
     * Starts recording.
     */
    private void startEncoding(EncoderConfig config) {
        // Reset so that alternate-frame dropping starts its count anew in each session.
        frameCount = 0;
        encoderConfig = config;
        initEncoder(config);
        if (stateListener != null) {
            stateListener.onEncoderStarted();
        }
    }

    /**
     * Handles notification of an available frame.
     * <p>
     * The texture is drawn, read back as I420 data and handed to the encoder.
     * <p>
     * @param textureId The texture object that received the frame.
     * @param st        The texture, from which we can get the timestamp.
     * @param invert    Whether or not the frame should be flipped.
     */
    @TargetApi(14)
    public void handleFrameAvailable(int textureId, SurfaceTexture st, boolean invert) {
        // initEncoder only logs its exceptions, so some of these stay null after a partial setup
        // or after release, and the frame is then skipped.
        if (textureI420Reader == null || inputWindowSurface == null || encoderConfig == null) {
            Log.i(TAG, "ERROR. handleFrameAvailable mTextureI420Reader:" + textureI420Reader
                    + ",mInputWindowSurface:" + inputWindowSurface + ",mEncoderConfig:" + encoderConfig);
            return;
        }

        // The frame has encoderConfig.frameSize bytes; if the encoder gives back null, the texture
        // is not processed at all.
        PLAVFrame frame = encoder.obtainFrame(encoderConfig.frameSize);
        if (frame == null) {
            Log.w(TAG, "frame is null");
            return;
        }

        long begin = System.currentTimeMillis();
        int texId = textureId;
        // Only the first GL pass runs under GlSync.LOCK. With a rotator, the camera texture is
        // rotated inside the lock and drawn to the output size afterwards. Without one, it is
        // drawn directly inside the lock.
        synchronized (GlSync.LOCK) {
            if (textureRotator != null) {
                texId = textureRotator.rotate(textureId);
            } else {
                texId = previewDrawer.drawToTexture(0, texId);
            }
        }
        if (textureRotator != null) {
            texId = previewDrawer.drawToTexture(0, texId);
        }
        if (overlayDrawer != null) {
            overlayDrawer.draw(texId);
        }
        ByteBuffer[] i420byteBuffers = textureI420Reader.read(texId);
        if (StreamingManager.getInstance().isDebugMode()) {
            Log.i(TAG, "process cost:" + (System.currentTimeMillis() - begin));
        }
        if (i420byteBuffers != null) {
            frame.fillFrame(i420byteBuffers, st.getTimestamp());
        }
        // finishRead runs before the null check, so the reader is finished after every read,
        // whether or not data came back.
        textureI420Reader.finishRead();
        if (i420byteBuffers == null) {
            Log.w(TAG, "read returned no data, skipping frame");
            return;
        }

        // The callback gets the filled frame buffer in I420 with the drawer's output size,
        // rotation 0 and the frame's presentation time.
        if (previewCallback != null) {
            previewCallback.onPreviewFrame(frame.mBuffer.array(), previewDrawer.getOutputWidth(),
                    previewDrawer.getOutputHeight(), 0, PLFourCC.FOURCC_I420, frame.mPresentationTimeUs);
        }

        // 我们等到帧被处理完，送去编码
        if (encoderConfig.useSoftEncoder) {
            encoder.queueFrame(frame);
        } else {
            encoder.encodeFrameWithConfig(frame, encoderConfig);
        }

    }

    /**
     * Stops the encoder and releases the resources used for encoding.
     */
    private void handleStopRecording() {
        Log.d(TAG, "handleStopRecording");
        // Frames still queued are removed, so none is processed after the encoder stops.
        if (encoderHandler != null) {
            encoderHandler.removeMessages(EncoderHandler.MSG_FRAME_AVAILABLE);
        }
        frameCount = 0;
        // The encoder is stopped, drained and then released together with the GL objects, so
        // pending output is flushed before its resources go away.
        encoder.stop();
        encoder.drain(true);
        releaseEncoder();
    }

    /**
     * Creates the encoder and the GL objects used to convert frames.
     */
    private void initEncoder(EncoderConfig config) {
        if (config.useSoftEncoder) {
            encoder = new PLSoftVideoEncoderCore(config);
        } else {
            encoder = new VideoEncoderCore(config);
        }
        try {
            // The context shares config.sharedContext, so the camera texture ids posted in
            // messages can be used on this thread.
            eglCore = new EglCore(config.sharedContext, 0);
            inputWindowSurface = new WindowSurface(eglCore, 2, 2);
            inputWindowSurface.makeCurrent();

            Size previewSize = config.session.getCameraSettings().getPreviewSize();
            int previewWidth = previewSize.getWidth();
            int previewHeight = previewSize.getHeight();
            int encodeWidth = config.width;
            int encodeHeight = config.height;
            // For 90 or 270 degrees, width and height swap: a 1280x720 config gives a 720x1280
            // encode size for the rotator, drawer and reader.
            if (config.rotation == 90 || config.rotation == 270) {
                encodeWidth = config.height;
                encodeHeight = config.width;
            }

            if (config.needsRotation) {
                textureRotator = new TextureRotator();
                textureRotator.setup(encodeWidth, encodeHeight);
            }

            previewDrawer = new PreviewDrawer();
            previewDrawer.init(previewWidth, previewHeight, true);
            PreviewAppearance previewAppearance = config.previewAppearance;
            if (previewAppearance != null) {
                previewDrawer.setupOutput(encodeWidth, encodeHeight,
                        previewAppearance.x, previewAppearance.y,
                        previewAppearance.w, previewAppearance.h,
                        previewAppearance.scaleType);
            } else {
                // With no appearance, the output covers the whole area from 0,0 with width and
                // height 1.0 and scale type FULL.
                previewDrawer.setupOutput(encodeWidth, encodeHeight, 0f, 0f, 1.0f, 1.0f,
                        PreviewAppearance.ScaleType.FULL);
            }

            // Overlay placement uses the preview size, with the appearance rectangle when there is
            // one.
            if (config.overlay != null) {
                overlayDrawer = new OverlayDrawer();
                if (previewAppearance != null) {
                    overlayDrawer.setupWithAppearance(previewWidth, previewHeight, previewAppearance.x,
                            previewAppearance.y, previewAppearance.w, previewAppearance.h, config.overlay);
                } else {
                    overlayDrawer.setup(previewWidth, previewHeight, config.overlay);
                }
            }
            textureI420Reader = new TextureI420Reader();
            textureI420Reader.setup(encodeWidth, encodeHeight);
        } catch (Exception e) {
            Log.w(TAG, "exception:" + e.getMessage());
        }
    }

    /**
     * Releases encoder resources.
     */
    private void releaseEncoder() {
        Log.i(TAG, "releaseEncoder");
        // Calls encoder without a null check, so initEncoder must have run. The GL objects are
        // released before eglCore, which comes last.
        encoder.release();
        // The preview callback is cleared, so it must be set again for a later session to get
        // frames.
        previewCallback = null;
        if (inputWindowSurface != null) {
            inputWindowSurface.release();
            inputWindowSurface = null;
        }
        if (textureRotator != null) {
            textureRotator.release();
            textureRotator = null;
        }
        if (overlayDrawer != null) {
            overlayDrawer.release();
            overlayDrawer = null;
        }
        if (previewDrawer != null) {
            previewDrawer.release();
            previewDrawer = null;
        }
        if (textureI420Reader != null) {
            textureI420Reader.release();
            textureI420Reader = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    /**
     * Runs on the encoder thread for frames posted by encodeFrame. Unlike handleFrameAvailable,
     * the hardware path here encodes without the config.
     */
    void handleEncodedFrame(PLAVFrame frame) {
        if (encoderConfig.useSoftEncoder) {
            encoder.queueFrame(frame);
        } else {
            encoder.encodeFrame(frame);
        }
    }

    @Override
    public void encodeFrame(ByteBuffer data, int srcFormat, long pts) {
        if (encoder == null || data == null) {
            return;
        }
        PLAVFrame frame = encoder.obtainFrame(data.capacity());
        if (frame == null) {
            return;
        }
        frame.fillFrame(data, data.capacity(), pts);
        if (encoderHandler != null) {
            encoderHandler.sendMessage(encoderHandler.obtainMessage(EncoderHandler.MSG_ENCODED_FRAME_AVAILABLE, frame));
        }
    }

    /**
     * Handler for RGBDataTransfer.  Runs on the encoder thread and dispatches its messages.
     */
    public static class EncoderHandler extends Handler {
        public static final int MSG_START_RECORDING = 0;
        public static final int MSG_STOP_RECORDING = 1;
        public static final int MSG_FRAME_AVAILABLE = 2;
        public static final int MSG_ENCODED_FRAME_AVAILABLE = 3;

        public static final int MSG_QUIT = 5;

        private WeakReference<RGBDataTransfer> transferRef;

        /**
         * Constructor.  Instantiate object in encoder thread.
         */
        public EncoderHandler(RGBDataTransfer et) {
            transferRef = new WeakReference<>(et);
        }

        /**
         * Handles encoder state change requests.  The handler is created on the encoder thread.
         */
        @Override
        public void handleMessage(Message inputMsg) {
            int what = inputMsg.what;
            Object obj = inputMsg.obj;
            RGBDataTransfer transfer = transferRef.get();
            if (transfer == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_START_RECORDING:
                    transfer.startEncoding((EncoderConfig) obj);
                    break;
                case MSG_STOP_RECORDING:
                    transfer.handleStopRecording();
                    break;
                case MSG_FRAME_AVAILABLE:
                    transfer.handleFrameAvailable(inputMsg.arg1, (SurfaceTexture) obj, (inputMsg.arg2 == 1));
                    break;
                case MSG_ENCODED_FRAME_AVAILABLE:
                    transfer.handleEncodedFrame((PLAVFrame) obj);
                    break;
                case MSG_QUIT:
                    // Quitting the Looper makes run return from loop and clear the thread's state.
                    Looper.myLooper().quit();
                    break;
                default:
                    // Any what value not listed here is treated as an error.
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }
}
