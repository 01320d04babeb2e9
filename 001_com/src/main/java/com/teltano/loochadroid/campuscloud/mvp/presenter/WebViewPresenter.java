/*
 * Data-loading presenter contract for a WebContentView that receives the WebView to set up
 * together with a saveScreen flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.webkit.WebView;

import com.teltano.loochadroid.campuscloud.mvp.view.WebContentView;
import com.teltano.mvp.presenter.DataLoadingPresenter;

public interface WebViewPresenter<V extends WebContentView> extends DataLoadingPresenter<V> {
    public void initWebView(WebView webView, boolean saveScreen);
}
