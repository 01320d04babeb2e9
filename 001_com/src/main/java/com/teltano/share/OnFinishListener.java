package com.teltano.share;

/**
 * Told when a share dialog has finished.
 */
public abstract class OnFinishListener {
    public abstract void onFinish();
}
