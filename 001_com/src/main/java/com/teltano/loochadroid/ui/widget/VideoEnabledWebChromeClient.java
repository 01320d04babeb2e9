package com.teltano.loochadroid.ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A chrome client that plays a page's video full screen: the video's view replaces the page
 * (nonVideoView) inside videoViewContainer until the video leaves full screen or back is pressed.
 */
public class VideoEnabledWebChromeClient extends CampusWebChromeClient {

    /** Told when the video enters or leaves full screen. */
    public interface OnToggledFullscreenListener {
        void onToggledFullscreen(boolean fullscreen);
    }

    protected final Activity activity;
    private final View nonVideoView;
    private final ViewGroup videoViewContainer;
    private final View loadingView;
    protected final WebView webView;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private OnToggledFullscreenListener toggledFullscreenListener;

    public VideoEnabledWebChromeClient(Activity activity, View nonVideoView, ViewGroup videoViewContainer,
                                       View loadingView, WebView webView) {
        super(activity);
        this.activity = activity;
        this.nonVideoView = nonVideoView;
        this.videoViewContainer = videoViewContainer;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(OnToggledFullscreenListener listener) {
        this.toggledFullscreenListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (videoView != null || videoViewContainer == null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        if (nonVideoView != null) {
            nonVideoView.setVisibility(View.INVISIBLE);
        }
        videoViewContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoViewContainer.setVisibility(View.VISIBLE);
        if (toggledFullscreenListener != null) {
            toggledFullscreenListener.onToggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) {
            return;
        }
        videoViewContainer.removeView(videoView);
        videoViewContainer.setVisibility(View.INVISIBLE);
        if (nonVideoView != null) {
            nonVideoView.setVisibility(View.VISIBLE);
        }
        videoView = null;
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
            videoViewCallback = null;
        }
        if (toggledFullscreenListener != null) {
            toggledFullscreenListener.onToggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    /**
     * Leaves full screen when a video is in it; false when there was nothing to leave.
     */
    public boolean onBackPressed() {
        if (videoView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
