/*
 * Shows an issue page as a web view under a header view. initViews links the header and the web
 * view both ways and installs ManPresenter with the header's presenter as a sub-presenter. It then
 * has the presenter set up the web view. The presenter later calls setCover with the issue data
 * and setCoverUrl with the page to load.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.MyWebView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.HsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ManPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CoverView2;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.loochadroid.ui.view.ManHeadView;
import com.teltano.loochadroid.utils.CommonTextUtils;

/*
 * man 的页
 */
public class ActMan extends ActWebViewBase<HsPresenter<CoverView2>> implements CoverView2 {

    private MyWebView webView;
    private ManHeadView headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_man);
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);
        initViews();
    }

    @Override
    public String getPageName() {
        return "P_19_2";
    }

    private void initViews() {
        webView = (MyWebView) findViewById(R.id.id_web_view);
        headView = (ManHeadView) findViewById(R.id.id_head_view);
        // The header photo is given a size of 320 by 256.
        headView.setPhotoSize(320, 256);
        headView.setBody(webView);
        webView.setHeadView(headView);
        setPresenter(new ManPresenter());
        getPresenter().addSubPresenter(headView.getPresenter());
        getPresenter().initWebView(webView, true);
    }

    @Override
    public void setCover(CoverInfo coverInfo) {
        if (null != coverInfo) {
            // The issue number is turned into a string and converted to Chinese numerals for the
            // title.
            setTitleText(getString(R.string.man_title, CommonTextUtils.toChineseWithoutLeadingYi(String.valueOf(coverInfo.issue))));
            // Only gender 2 picks the girl colour. Any other value, including 0, falls back to the
            // boy colour.
            if (coverInfo.gender == 2) {//女生man
                setHeadBackgroundResource(R.color.cover_figure_color_girl);
            } else {
                setHeadBackgroundResource(R.color.cover_figure_color_boy);
            }
            headView.setCoverInfo(coverInfo);
            // Without cover text the presenter is told to submit. Otherwise the text becomes its
            // keyword.
            if (TextUtils.isEmpty(coverInfo.text)) {
                getPresenter().onSubmit();
            } else {
                getPresenter().setKeyword(coverInfo.text);
            }
        }
    }

    @Override
    public void setCoverUrl(String coverUrl) {
        // A null or empty URL is ignored and the current page stays.
        if (!TextUtils.isEmpty(coverUrl)) {
            webView.loadUrl(coverUrl);
        }
    }

    @Override
    public WebView getContentWebView() {
        return webView;
    }

    /**
     * This view interface method has no effect on this screen. getContentView and getContainer
     * below return null.
     */
    @Override
    public void setToolbarVisible(boolean visible) {

    }

    @Override
    public void setTitleRes(int titleRes) {

    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
