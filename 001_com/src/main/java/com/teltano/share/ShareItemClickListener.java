package com.teltano.share;

/**
 * Told when the share dialog's content is ready, so a pending share target can be shared.
 */
public abstract class ShareItemClickListener {
    public abstract void onReady();
}
