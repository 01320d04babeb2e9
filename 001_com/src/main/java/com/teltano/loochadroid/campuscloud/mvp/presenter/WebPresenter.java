package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import android.webkit.WebView;

public interface WebPresenter<V extends IView> extends BaseViewPresenter<V> {
    void initWebView(WebView webView, boolean isTraffic);
}
