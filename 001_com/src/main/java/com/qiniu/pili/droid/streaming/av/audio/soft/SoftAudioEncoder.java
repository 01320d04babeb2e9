/*
 * Software AAC encoder for the audio track. It builds a PLSWEncoder from the muxer's audio
 * settings, starts it and registers itself as that encoder's output listener, so each encoded
 * frame returns through onFrame and is written to the muxer.
 */
package com.qiniu.pili.droid.streaming.av.audio.soft;

import com.qiniu.pili.droid.streaming.av.Encoder;
import com.qiniu.pili.droid.streaming.av.audio.AudioEncoderConfig;
import com.qiniu.pili.droid.streaming.av.common.PLAVFrame;
import com.qiniu.pili.droid.streaming.av.common.PLBufferInfo;
import com.qiniu.pili.droid.streaming.av.encoder.EncoderOutputListener;
import com.qiniu.pili.droid.streaming.av.encoder.PLAACEncoder;
import com.qiniu.pili.droid.streaming.av.encoder.PLSWEncoder;
import com.qiniu.pili.droid.streaming.av.muxer.Muxer;

public class SoftAudioEncoder extends Encoder implements EncoderOutputListener {

    public SoftAudioEncoder(Muxer muxer) {
        super(muxer);
        muxer.registerEncoder(this);

        AudioEncoderConfig audioConfig = muxer.getConfig().getAudioEncoderConfig();
        PLAACEncoder.Parameters parameters =
                new PLAACEncoder.Parameters(audioConfig.getBitrate(), audioConfig.getChannelCount(), audioConfig.getSampleRate(), 16);

        encoder = new PLSWEncoder(parameters);
        encoder.start();
        encoder.setOutputListener(this);
        trackIndex = 0;
    }

    @Override
    public void onFrame(PLAVFrame plavFrame, PLBufferInfo plBufferInfo) {
        // With isVideo false and only the AAC encoder set, PLSWEncoder adds track 0 when a
        // codec-config frame arrives, then writes the sample to track 0.
        encoder.writeFrame(muxer, plavFrame, plBufferInfo, false);
    }
}
