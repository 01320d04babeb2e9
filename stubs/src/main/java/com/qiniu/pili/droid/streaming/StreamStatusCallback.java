// Stand-in for the Qiniu Pili streaming SDK (PLDroidMediaStreaming, not served by any registry).
package com.qiniu.pili.droid.streaming;

public interface StreamStatusCallback {
    void notifyStreamStatusChanged(StreamingProfile.StreamStatus status);
}
