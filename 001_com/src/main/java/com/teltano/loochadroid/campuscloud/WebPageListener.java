package com.teltano.loochadroid.campuscloud;

import android.webkit.WebView;

/**
 * Follows one page load of a web view (through WeakWebViewClient): started, finished or failed.
 */
public interface WebPageListener {
    void onPageStarted(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onPageError(WebView view, int errorCode, String description, String failingUrl);
}
