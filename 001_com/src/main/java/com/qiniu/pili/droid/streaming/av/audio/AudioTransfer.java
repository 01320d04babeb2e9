package com.qiniu.pili.droid.streaming.av.audio;

import com.qiniu.pili.droid.streaming.av.muxer.Muxer;

import java.nio.ByteBuffer;

/**
 * Base for pushing captured audio into an encoder; both encode methods do nothing unless a
 * subclass overrides them.
 */
public abstract class AudioTransfer {

    protected Muxer muxer;

    /**
     * Encodes audio data held in a buffer; does nothing by default.
     */
    public void encodeBuffer(ByteBuffer byteBuffer, int size, long timeUs, boolean isEOS) {
    }

    /**
     * Encodes audio data held in a byte array; does nothing by default.
     */
    public void encodeBytes(byte[] audioData, long timeUs, boolean isEOS) {
    }

    public abstract void startEncoding(Muxer aacMuxer);

    public abstract void stopEncoding();

}
