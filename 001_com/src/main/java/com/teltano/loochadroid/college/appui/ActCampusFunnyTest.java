/*
 * Shows a funny test as a web page in a WebView, loading whatever URL the presenter passes to
 * setLoadingText. The page calls back into the app through a JavaScript bridge named
 * "mobile_Android": a finished test hands its result to the presenter, and a question left
 * unanswered shows a toast. When the activity is destroyed the WebView is stopped, cleared and
 * destroyed before the base class is torn down.
 */
package com.teltano.loochadroid.college.appui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.view.TextLoadingView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FunnyTestPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FunnyTestPresenter2;
import com.teltano.loochadroid.campuscloud.ui.ActCampusWebLink;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.AppConstants;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusFunnyTest extends ActSlidingBase<FunnyTestPresenter<TextLoadingView>> implements TextLoadingView {
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBody(createWebView());
		setTitleResource(R.string.campus_funny_test);
		attachPresenter(new FunnyTestPresenter2());
	}

	/**
	 * Builds the WebView that becomes the body. onCreate calls it before attaching the presenter,
	 * so webView is set by the time setLoadingText can run.
	 */
	public WebView createWebView() {
		webView = new WebView(this);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.parseColor("#f6f6f6"));
		//设置WebView属性
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		String ua = webView.getSettings().getUserAgentString();
		// A space goes between the default user agent and the app suffix, so the two stay separate
		// tokens.
		ua += " ";
		webView.getSettings().setUserAgentString(ua+ AppConstants.userAgentSuffix);

		// Pages reach the methods below as mobile_Android.onTestFinished(result) and
		// mobile_Android.onAnswerNoSelect().
		webView.addJavascriptInterface(new FunnyTestScriptInterface(), "mobile_Android");
		ActCampusWebLink.WebDownloadListener webDownloadListener = new ActCampusWebLink.WebDownloadListener();
		webView.setDownloadListener(webDownloadListener);
		return webView;
	}

	@Override
	public void setLoadingText(String url) {
		webView.loadUrl(url);
	}

	final class FunnyTestScriptInterface {
		@JavascriptInterface
		public void onTestFinished(String result) {
			// Hands the raw result string from the page to the presenter, unchanged.
			getPresenter().answer(result);
		}

		@JavascriptInterface
		public void onAnswerNoSelect() {
			// The toast is posted through a Handler instead of being shown inside the bridge call
			// itself.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					String message = getResources().getString(R.string.campus_test_with_select_answer);
					ToastUtil.show(ActCampusFunnyTest.this, message, 0, 1);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			webView.stopLoading();
			webView.clearFormData();
			webView.clearAnimation();
			webView.clearDisappearingChildren();
			webView.clearView();
			// Loading a blank page replaces the test page's content before the history is cleared
			// and the view is destroyed.
			webView.loadUrl("about:blank");
			webView.clearHistory();
			webView.destroyDrawingCache();
			webView.freeMemory();
			webView.destroy();
		}
		System.gc();

		// The base class is torn down only after the WebView has been released.
		super.onDestroy();
	}
}
