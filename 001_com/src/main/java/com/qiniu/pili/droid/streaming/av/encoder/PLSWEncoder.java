/*
 * Wraps either a software H.264 encoder or a software AAC encoder, chosen by the constructor used,
 * and forwards each call to whichever one exists. Calls that only the video side handles, such as
 * feeding, flushing, polling frames or changing bitrate, do nothing or return null for audio.
 * writeFrame passes encoded output to the muxer: track 1 for the H.264 side and track 0 for the
 * AAC side, adding the track when a codec-config frame arrives.
 */
package com.qiniu.pili.droid.streaming.av.encoder;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.qiniu.pili.droid.streaming.av.common.PLAVFrame;
import com.qiniu.pili.droid.streaming.av.common.PLBufferInfo;
import com.qiniu.pili.droid.streaming.av.muxer.Muxer;

import java.nio.Buffer;

public class PLSWEncoder extends EncoderBase {

    private PLAACEncoder aacEncoder;
    private PLH264Encoder h264Encoder;

    /**
     * The H.264 encoder is configured here but does not run until start().
     */
    public PLSWEncoder(PLH264Encoder.Parameters parameters) {
        h264Encoder = new PLH264Encoder();
        h264Encoder.configure(parameters);
    }

    /**
     * The AAC encoder is only constructed here, and start() does nothing for it.
     */
    public PLSWEncoder(PLAACEncoder.Parameters parameters) {
        aacEncoder = new PLAACEncoder(parameters);
    }

    @Override
    public void start() {
        if (h264Encoder != null) {
            h264Encoder.start();
        }
    }

    @Override
    public Object getEncoder() {
        // Each constructor sets only one of the two fields, so at most one branch applies and null
        // means neither was built.
        if (h264Encoder != null) {
            return h264Encoder;
        } else if (aacEncoder != null) {
            return aacEncoder;
        }

        return null;
    }

    @Override
    public void encodeFrame(PLAVFrame plavFrame, int sequenceNum) {
        /**
         * Reset the frame buffer before handing it to the encoder.
         */
        ((Buffer) plavFrame.mBuffer).limit(0);
        ((Buffer) plavFrame.mBuffer).clear();

        if (h264Encoder != null) {
            h264Encoder.encode(plavFrame);
        } else if (aacEncoder != null) {
            aacEncoder.encode(plavFrame);
        }
    }

    @Override
    public void setOutputListener(EncoderOutputListener listener) {
        if (h264Encoder != null) {
            h264Encoder.setOutputListener(listener);
        } else if (aacEncoder != null) {
            aacEncoder.setOutputListener(listener);
        }
    }

    @Override
    public void feedFrame(PLAVFrame plavFrame) {
        if (h264Encoder != null) {
            h264Encoder.feedFrame(plavFrame);
        }
    }

    @Override
    public void flushFrame(PLAVFrame plavFrame) {
        if (h264Encoder != null) {
            h264Encoder.flushFrame(plavFrame, true);
        }
    }

    @Override
    public PLAVFrame pollFrame(int index) {
        PLAVFrame plavFrame = null;

        if (h264Encoder != null) {
            plavFrame = h264Encoder.pollFrame(index);
        }

        return plavFrame;
    }

    // Track 1 carries the video stream, track 0 the audio stream.
    @Override
    public void writeFrame(Muxer muxer, PLAVFrame plavFrame, PLBufferInfo bufferInfo, boolean isVideo) {
        if (h264Encoder != null) {
            if (isVideo) {
                // A null frame here finishes the muxer. Any other frame gets the end-of-stream
                // flag added to its bufferInfo before it is written.
                if (plavFrame == null) {
                    muxer.finish();
                } else {
                    bufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    muxer.writeSampleData(1, plavFrame.mSize, plavFrame, bufferInfo);
                }
            } else {
                // A codec-config frame registers the track with the muxer before its sample is
                // written, so the track exists before any of its data.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    muxer.addTrack(1);
                }

                muxer.writeSampleData(1, plavFrame.mSize, plavFrame, bufferInfo);
            }

        } else if (aacEncoder != null) {
            if (isVideo) {
                if (plavFrame == null) {
                    muxer.finish();
                } else {
                    bufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    muxer.writeSampleData(0, plavFrame.mSize, plavFrame, bufferInfo);

                }
            } else {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    muxer.addTrack(0);
                }
                muxer.writeSampleData(0, plavFrame.mSize, plavFrame, bufferInfo);
            }
        }
    }

    @Override
    public void signalEndOfStream() {
        // Only logs. The muxer is finished through writeFrame with a null frame or through
        // finishMuxer.
        Log.i("PLSWEncoder", "signalEndOfStream");
    }

    @Override
    public void release() {
        if (h264Encoder != null) {
            h264Encoder.release();
        } else if (aacEncoder != null) {
            aacEncoder.release();
        }
    }

    @Override
    public void setBitrate(int bitrateBps) {
        if (h264Encoder != null) {
            h264Encoder.setBitrate(bitrateBps);
        }
    }


    @Override
    public void finishMuxer(Muxer muxer, boolean isAudio) {
        if (isAudio) {
            muxer.finish();
        }
    }

    @Override
    public Surface getInputSurface() {
        // No input surface, because frames are passed in as PLAVFrame objects instead.
        return null;
    }

}
