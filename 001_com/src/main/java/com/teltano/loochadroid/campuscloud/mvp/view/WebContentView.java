/*
 * Declares a web page screen contract: set the title from text or a resource id, toggle loading
 * and toolbar visibility, and expose the container, WebView and content view.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.teltano.mvp.view.IViewDataLoading;

public interface WebContentView extends IViewDataLoading {
    void setTitle(String title);
    void setLoadingVisible(boolean isVisible);
    void setTitleRes(int titleRes);
    void setToolbarVisible(boolean isVisible);
    ViewGroup getContainer();
    WebView getContentWebView();
    View getContentView();
}
