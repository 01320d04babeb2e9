package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IViewDataLoading;

/**
 * Base of the screens that show one web page through a web presenter. The presenter sets the
 * title from the page and shows the page only while it loads without error.
 */
public abstract class ActWebViewBase<P extends IPresenter<? extends Context, ? extends IViewDataLoading>> extends ActSlidingBase<P> {

    /** The page's web view. */
    public abstract WebView getContentWebView();

    public void setTitle(String title) {
        setTitleText(title);
    }

    public void setLoadingVisible(boolean isVisible) {
        WebView webView = getContentWebView();
        if (webView != null) {
            webView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
