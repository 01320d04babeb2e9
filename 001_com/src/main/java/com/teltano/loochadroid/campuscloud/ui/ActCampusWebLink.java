package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * A screen that shows one web page, the one getWebUrl names; links inside it stay in the page
 * and downloads go to the system.
 */
public abstract class ActCampusWebLink extends ActCampusThirdParent {
    protected WebView webView;

    /** The full URL of the page. */
    protected abstract String getWebUrl();

    @Override
    protected void initContent() {
        if (webView == null) {
            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.setDownloadListener(new WebDownloadListener());
            setBodyContent(webView);
            webView.loadUrl(getWebUrl());
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /** Hands a download to whatever app views its URL. */
    public static class WebDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CampusActivityManager.launchIntent(LoochaApplication.getInstance(), intent);
        }
    }
}
