/*
 * Feeds raw microphone audio into a software AAC encoder. startEncoding must run first: it stores
 * the muxer, builds a SoftAudioEncoder and keeps its AAC encoder, and until then encodeBuffer
 * drops its input. Byte arrays are copied into a reused direct buffer before encoding.
 * stopEncoding signals end of stream, drains and then releases the encoder.
 */
package com.qiniu.pili.droid.streaming.av.audio.soft;

import android.util.Log;

import com.qiniu.pili.droid.streaming.av.audio.AudioTransfer;
import com.qiniu.pili.droid.streaming.av.encoder.PLAACEncoder;
import com.qiniu.pili.droid.streaming.av.muxer.Muxer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SoftMicrophoneTransfer extends AudioTransfer {
    private ByteBuffer byteBuffer;
    private volatile SoftAudioEncoder softEncoder;
    private PLAACEncoder aacEncoder = null;

    @Override
    public void stopEncoding() {
        Log.i("SoftMicrophoneTransfer", "stopEncoding");
        if (softEncoder != null) {
            softEncoder.signalEndOfStream();
            softEncoder.drain(true);
            softEncoder.release();
        }
    }

    @Override
    public void startEncoding(Muxer muxer) {
        Log.i("SoftMicrophoneTransfer", "startEncoding");
        this.muxer = muxer;
        softEncoder = new SoftAudioEncoder(muxer);
        aacEncoder = softEncoder.getAACEncoder();

    }

    @Override
    public void encodeBuffer(ByteBuffer byteBuffer, int size, long timeUs, boolean isEOS) {
        if (aacEncoder != null) {
            aacEncoder.encode(byteBuffer, size, timeUs);
        }
    }

    @Override
    public void encodeBytes(byte[] audioData, long utcTimeNs, boolean isEOS) {
        // The buffer is reallocated only when it is missing or too small. For example, a 4096-byte
        // array after 2048-byte ones grows it, while a later 1024-byte array reuses it.
        if (byteBuffer == null || byteBuffer.capacity() < audioData.length) {
            byteBuffer = ByteBuffer.allocateDirect(audioData.length);
        }
        ((Buffer) byteBuffer).clear();
        byteBuffer.put(audioData);
        // The size is passed explicitly because the buffer's capacity can exceed the bytes just
        // copied.
        encodeBuffer(byteBuffer, audioData.length, utcTimeNs, isEOS);
    }
}
