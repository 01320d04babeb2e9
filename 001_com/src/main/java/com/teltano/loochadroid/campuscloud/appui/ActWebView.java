package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WebPagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WebViewLinkPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WebViewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.TextPromptView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The in-app web page. It loads intent_url; with use_link_activity it shows an activity's link,
 * fetched by activity_id and intent_link_type when no URL is given. Back steps through the page
 * history before it closes the screen.
 */
public class ActWebView extends ActWebViewBase<WebPagePresenter<TextPromptView>> implements TextPromptView {
    private WebView webView;
    private ProgressBar loadingBar;
    private View pageView;
    private ViewGroup videoContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_campus_activity_link_page);
        webView = (WebView) findViewById(R.id.id_campus_activity_link_web);
        loadingBar = (ProgressBar) findViewById(R.id.id_campus_activity_link_loading);
        pageView = findViewById(R.id.nonVideoLayout);
        videoContainer = (ViewGroup) findViewById(R.id.videoLayout);
        if (getIntent().getBooleanExtra("use_link_activity", false)) {
            setPresenter(new WebViewLinkPresenter());
        } else {
            setPresenter(new WebViewPresenter());
        }
        getPresenter().initWebView(webView, false);
    }

    @Override
    public void setPromptText(CharSequence text) {
        setTitleText(text);
    }

    @Override
    public void setTitleRes(int titleRes) {
        if (titleRes != 0) {
            setTitleResource(titleRes);
        }
    }

    /** The progress strip shows while a page loads. */
    @Override
    public void setToolbarVisible(boolean isVisible) {
        loadingBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public ViewGroup getContainer() {
        return videoContainer;
    }

    @Override
    public WebView getContentWebView() {
        return webView;
    }

    @Override
    public View getContentView() {
        return pageView;
    }

    @Override
    public void onBackPressed() {
        if (getPresenter().getChromeClient() != null && getPresenter().getChromeClient().onBackPressed()) {
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** The subscriber index names this class's own method; the exit event closes the page. */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        super.onMessageEvent(event);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
