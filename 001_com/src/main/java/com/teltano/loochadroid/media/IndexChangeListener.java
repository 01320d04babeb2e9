/*
 * Callback that reports a newly chosen integer index.
 */
package com.teltano.loochadroid.media;

public interface IndexChangeListener {
    void onIndexChanged(int index);
}
