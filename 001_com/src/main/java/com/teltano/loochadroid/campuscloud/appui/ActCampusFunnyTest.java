/*
 * Hosts a web-based fun test in a WebView built in code. The presenter chooses the page by passing
 * its URL to setLoadingText. The page talks back through a script bridge named mobile_Android. The
 * bridge either asks for a toast when no answer is selected or hands the finished result string to
 * the presenter. On destroy, the web view is emptied and released before the activity goes away.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FunnyTestPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FunnyTestPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.TextLoadingView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusWebLink;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppConstants;

/**
 * Description : 趣味测试 H5 页面
 *
 */

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusFunnyTest extends ActSlidingBase<FunnyTestPresenter<TextLoadingView>> implements TextLoadingView {

    private WebView webView;

    final class FunnyTestScriptInterface {

        @JavascriptInterface
        public void onAnswerNoSelect() {
            // Bridge calls arrive on a WebView background thread. The toast is wrapped in a
            // Runnable and posted through a Handler created in this call.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showTextToastWithDuration(ActCampusFunnyTest.this, getResources().getString(R.string.campus_test_with_select_answer), Toast.LENGTH_SHORT, 1);
                }
            });
        }

        @JavascriptInterface
        public void onTestFinished(String datas) {
            // The page's result string reaches the presenter unparsed, still on the bridge thread.
            getPresenter().answer(datas);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The web view is built before the presenter is set, so webView already exists if the
        // presenter loads a page as soon as it is attached.
        setBody(createWebView());
        setTitle(R.string.campus_funny_test);
        this.setPresenter(new FunnyTestPresenter2());
    }

    public WebView createWebView() {
        webView = new WebView(this);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The trailing space keeps the stock user agent separate from the appended app suffix.
        String userAgent = webView.getSettings().getUserAgentString() + " ";
        webView.getSettings().setUserAgentString(userAgent + AppConstants.USER_AGENT_SUFFIX);
        webView.addJavascriptInterface(new FunnyTestScriptInterface(), "mobile_Android");
        webView.setDownloadListener(new ActCampusWebLink.WebDownloadListener());
        return webView;
    }

    @Override
    public void setLoadingText(String content) {
        // The content is treated as a URL and loaded as-is.
        webView.loadUrl(content);
    }

    @Override
    protected void onDestroy() {
        // The page is stopped, cleared and replaced by about:blank before destroy(), so no page
        // content is still loading when the view is released.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.stopLoading();
            webView.clearFormData();
            webView.clearAnimation();
            webView.clearDisappearingChildren();
            webView.clearView();
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.destroyDrawingCache();
            webView.freeMemory();
            webView.destroy();
        }
        System.gc();
        super.onDestroy();
    }
}
