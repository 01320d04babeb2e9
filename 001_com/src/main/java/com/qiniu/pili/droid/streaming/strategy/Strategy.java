/*
 * Decides, on each call with a stream's encoding config, whether to raise, lower or keep video
 * quality for adaptive bitrate streaming. One shared instance keeps state across calls: the last
 * predicted TCP send time, a bitrate trend counter, a call counter and per-direction step offsets.
 * adjustQuality reads the stream status and picks a step of +1 or -1 from the predictor's quality
 * shift, the trend and send-time thresholds. applyOffset then enlarges the step when the same
 * direction repeats, and the profile is told to change quality. Nothing changes unless
 * setEnabled(true) was called.
 */
package com.qiniu.pili.droid.streaming.strategy;

import android.util.Log;

import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.av.EncodingConfig;
import com.qiniu.pili.droid.streaming.strategy.predictor.NetworkQualityPredictor;

public final class Strategy {

    /**
     * Holder-class initialization creates the single instance lazily and thread-safely under JVM
     * class-loading rules.
     */
    private static class SingletonHolder {
        private static final Strategy INSTANCE = new Strategy();
    }

    public static Strategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public enum QualityAdjustment {
        NONE, INCREASE, DECREASE
    }

    /**
     * Last value returned by predictor.predict for the mean send time; set to -1 by reset.
     */
    private float predictedValue;
    /**
     * Rises on calls where totalAVBitrate is at least totalAVBitrateProduce and falls otherwise;
     * zeroed whenever the shift or trend rule picks a step.
     */
    private int trendCounter;
    private int callCount;

    /**
     * callCount at the latest increase or decrease, used by applyOffset to see whether a repeat
     * falls within 5 calls.
     */
    private int lastIncreaseIndex;
    private int lastDecreaseIndex;

    private double increaseOffset;
    private double decreaseOffset;

    private double baseScale;
    private boolean enabled = false;
    private NetworkQualityPredictor predictor;

    /**
     * The predictor reference is kept, so a later call does not seed it again.
     */
    public void reset() {
        predictedValue = -1;
        baseScale = 1;
        trendCounter = 0;
        callCount = 0;

        lastDecreaseIndex = 0;
        lastIncreaseIndex = 0;
        increaseOffset = 0;
        decreaseOffset = 0;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
    }

    public QualityAdjustment adjustQuality(EncodingConfig encodingConfig) {
        QualityAdjustment adjustment = QualityAdjustment.NONE;
        if (encodingConfig == null) {
            return adjustment;
        }
        if (!enabled) {
            return adjustment;
        }
        StreamingProfile profile = encodingConfig.getStreamingProfile();
        if (profile == null) {
            return adjustment;
        }
        if (!profile.isAdaptiveBitrateEnabled()) {
            return adjustment;
        }
        StreamingProfile.StreamStatus streamStatus = profile.getStreamStatus();
        Log.i("Strategy", "StreamStatus :" + streamStatus);
        if (streamStatus == null) {
            return adjustment;
        }
        // A zero produced bitrate or zero send time gives no usable sample; this return also skips
        // the callCount increment.
        if (streamStatus.totalAVBitrateProduce == 0 || streamStatus.meanTcpSendTimeInMilliseconds == 0) {
            return adjustment;
        }
        float stcsMs = streamStatus.meanTcpSendTimeInMilliseconds;
        double bitrateSurplus = (double) streamStatus.totalAVBitrate - streamStatus.totalAVBitrateProduce;
        // Seeded once with the first valid send time.
        if (predictor == null) {
            predictor = NetworkQualityPredictor.getInstance();
            predictor.setInitialValue(stcsMs);
        }
        int adjustmentStep = 0;
        if (predictedValue > 0) {
            float tcsDiff = stcsMs - predictedValue;
        }
        predictedValue = predictor.predict(stcsMs);
        if (bitrateSurplus >= 0) {
            ++trendCounter;
        } else {
            --trendCounter;
        }


        Log.i("Strategy", "PLNetworkQualityShift :" + predictor.getQualityShift());
        if (predictor.getQualityShift() == NetworkQualityPredictor.NetworkQualityShift.PLNetworkQualityShiftTrendingUp) {
            if (streamStatus.videoFps > 13) {
                trendCounter = 0;
                adjustmentStep = 1;
            }
        } else if (predictor.getQualityShift() == NetworkQualityPredictor.NetworkQualityShift.PLNetworkQualityShiftTrendingDown) {
            trendCounter = 0;
            adjustmentStep = -1;
        }

        Log.i("Strategy", "a1 :" + predictedValue);
        // E.g. three straight calls with a bitrate surplus bring trendCounter to 3; with a
        // predicted value below 3 and more than 13 fps, the step becomes +1.
        if (trendCounter >= 3 && predictedValue < 3 && streamStatus.videoFps > 13) {
            trendCounter = 0;
            adjustmentStep = 1;
        }

        Log.i("Strategy", "var5 :" + stcsMs);
        // Checked last so a slow send overrides any increase: 16 ms alone, or 12 ms with many
        // queued frames, forces -1.
        if (stcsMs > 15 || (stcsMs > 10 && encodingConfig.getState() == EncodingConfig.EncodingConfigState.FRAME_QUEUE_HAS_MANY_ELEMENTS)) {
            adjustmentStep = -1;
        }


        Log.i("Strategy", "var12 :" + adjustmentStep);
        if (adjustmentStep != 0) {
            if (adjustmentStep > 0) {
                adjustment = QualityAdjustment.INCREASE;
            } else {
                adjustment = QualityAdjustment.DECREASE;
            }
            adjustmentStep = applyOffset(adjustmentStep);
            Log.i("Strategy", "var14 :" + adjustmentStep);
            if (adjustmentStep != 0) {
                if (adjustment == QualityAdjustment.DECREASE) {
                    Log.i("Strategy", "reduceVideoQuality :" + Math.abs(adjustmentStep));
                    profile.reduceVideoQuality(Math.abs(adjustmentStep));
                } else if (adjustment == QualityAdjustment.INCREASE) {
                    Log.i("Strategy", "improveVideoQuality :" + Math.abs(adjustmentStep));
                    profile.improveVideoQuality(Math.abs(adjustmentStep));
                }
                // Set only after the profile has been told to change quality.
                encodingConfig.setState(EncodingConfig.EncodingConfigState.ADJUST_BITRATE, null);
            } else {
                resetOffsets();
            }
        }
        // Counts only calls that passed every early return, so applyOffset's window is measured in
        // evaluated samples.
        ++callCount;
        return adjustment;
    }

    // Consecutive adjustments in the same direction within 5 calls accumulate a growing offset.
    private int applyOffset(int baseValue) {
        int result = baseValue;
        double withinWindow;
        if (baseValue > 0) {
            withinWindow = callCount - lastIncreaseIndex > 5 ? 0.0 : 1.0;
            if (withinWindow != 0.0) {
                increaseOffset += 0.2f;
            } else {
                increaseOffset = 0.0;
            }

            // E.g. increases at calls 0 to 4 raise the offset to 0.2, 0.4, 0.6, 0.8 and just over
            // 1.0, because 0.2f widens slightly above 0.2. The steps are 1, 1, 1, 1, 2. A gap of
            // more than 5 calls drops the offset to 0.
            result = (int) (baseValue + increaseOffset);
            lastIncreaseIndex = callCount;
            // Changing direction clears the other offset, so its growth starts over.
            decreaseOffset = 0.0;
        } else if (baseValue < 0) {
            withinWindow = callCount - lastDecreaseIndex > 5 ? 0.0 : 1.0;
            if (withinWindow != 0.0) {
                decreaseOffset -= 0.2f;
            } else {
                decreaseOffset = 0.0;
            }

            // The int cast truncates toward zero, so -1.2 gives -1; only the fifth close repeat
            // gives -2.
            result = (int) (baseValue + decreaseOffset);
            lastDecreaseIndex = callCount;
            increaseOffset = 0.0;
        }

        return result;
    }

    private void resetOffsets() {
        increaseOffset = 0.0;
        decreaseOffset = 0.0;
    }
}
