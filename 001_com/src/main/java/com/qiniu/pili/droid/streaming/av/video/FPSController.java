/*
 * Throttles frames through one shared instance: when enabled, shouldDropFrame accepts a frame only
 * if at least the minimum interval has passed since the last accepted one, and then restarts the
 * clock. setGofInMs sets that interval and clears the last time, so the next frame after it is
 * accepted.
 */
package com.qiniu.pili.droid.streaming.av.video;

import android.util.Log;

public final class FPSController {

    private boolean mEnabled = false;

    private long mLastFrameTimeMs;
    private int mMinIntervalMs;

    public static FPSController getInstance() {
        return SingletonHolder.instance;
    }

    public void setEnabled(boolean enable) {
        this.mEnabled = enable;
    }

    // Drops frames that arrive sooner than the minimum interval after the last accepted one.
    public boolean shouldDropFrame() {
        boolean shouldDrop = false;
        if (mEnabled) {
            int diff = (int) (System.currentTimeMillis() - mLastFrameTimeMs);
            if (mLastFrameTimeMs == 0 || diff >= mMinIntervalMs) {
                mLastFrameTimeMs = System.currentTimeMillis();
            } else {
                shouldDrop = true;
            }
        }
        return shouldDrop;
    }

    public void setGofInMs(int gofInMs) {
        mLastFrameTimeMs = 0;
        // The interval is 80 percent of the given value; for example, 50 gives 40 ms, so a frame
        // 30 ms after the last accepted one is dropped and one 45 ms after is kept.
        mMinIntervalMs = (int) (0.8f * gofInMs);
        Log.i("FPSController", "mVideoGofInMs:" + mMinIntervalMs);
    }

    private static class SingletonHolder {
        private static final FPSController instance = new FPSController();
    }
}
