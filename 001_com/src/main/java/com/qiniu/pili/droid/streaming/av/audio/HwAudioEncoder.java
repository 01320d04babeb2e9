/*
 * Sets up a hardware AAC-LC encoder for the audio track. It registers itself with the muxer,
 * builds a MediaFormat from the muxer's audio settings, wraps it in a PLHWEncoder and starts the
 * codec, so the encoder can take input as soon as the constructor returns.
 */
package com.qiniu.pili.droid.streaming.av.audio;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.qiniu.pili.droid.streaming.av.Encoder;
import com.qiniu.pili.droid.streaming.av.encoder.PLHWEncoder;
import com.qiniu.pili.droid.streaming.av.muxer.Muxer;

@TargetApi(16)
public class HwAudioEncoder extends Encoder {

    public HwAudioEncoder(Muxer muxer) {
        super(muxer);
        muxer.registerEncoder(this);

        AudioEncoderConfig audioConfig = muxer.getConfig().getAudioEncoderConfig();
        MediaFormat aacFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", audioConfig.getSampleRate(), audioConfig.getChannelConfig());
        aacFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        aacFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioConfig.getSampleRate());
        // This key replaces the third argument given to createAudioFormat, so the codec uses the
        // count from getChannelCount.
        aacFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioConfig.getChannelCount());
        aacFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioConfig.getBitrate());
        aacFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

        encoder = new PLHWEncoder(aacFormat, "audio/mp4a-latm", false);
        getCodec().start();

        // Audio output goes to muxer track 0.
        trackIndex = 0;
    }
}
