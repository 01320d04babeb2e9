package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ItemSelectPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ShoppingStorePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CharInputView;

/**
 * The gift store: the store's web page ("intent_url", "title") with share and, unless "need_my_tab"
 * is false, my gifts in the head menu.
 */
public class ActShoppingStore extends ActWebViewBase<ItemSelectPresenter<CharInputView>> implements CharInputView {
    private WebView webView;
    private ProgressBar loadingBar;
    private View pageView;
    private ViewGroup videoContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.gift_store);
        setBodyLayout(R.layout.layout_campus_activity_link_page);
        webView = (WebView) findViewById(R.id.id_campus_activity_link_web);
        loadingBar = (ProgressBar) findViewById(R.id.id_campus_activity_link_loading);
        pageView = findViewById(R.id.nonVideoLayout);
        videoContainer = (ViewGroup) findViewById(R.id.videoLayout);
        if (getIntent().getBooleanExtra("need_my_tab", true)) {
            addPopupTextItem(R.id.id_my_order, getString(R.string.str_my_gift_of_store));
        }
        addPopupTextItem(R.id.id_share, getString(R.string.share));
        setPresenter(new ShoppingStorePresenter());
        getPresenter().initWebView(webView, false);
    }

    @Override
    public void onItemSelected(int resId) {
        getPresenter().selectItemAt(resId);
    }

    @Override
    public void showChars(CharSequence charSequence) {
        setTitleText(charSequence);
    }

    @Override
    public void setInputMode(int mode) {
        getWindow().setSoftInputMode(mode);
    }

    @Override
    public WebView getWebView() {
        return webView;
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

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
