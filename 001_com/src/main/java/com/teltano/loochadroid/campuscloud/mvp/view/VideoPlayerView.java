/*
 * Extends SpaceBaseView for message type E with full-screen, progress and playing setters, and
 * exposes the WebView plus the video region and non-video views.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;

public interface VideoPlayerView<E extends CacheSpaceMessage> extends SpaceBaseView<E> {
    void setFullScreen(boolean isFullScreen);
    void setProgress(int progress);
    void setPlaying(boolean isPlaying);
    WebView getWebView();
    ViewGroup getVideoRegionView();
    View getNonVideoView();
}
