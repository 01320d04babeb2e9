// Stand-in for the Qiniu Pili streaming SDK (PLDroidMediaStreaming, not served by any registry).
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
