/*
 * Hosts a WebView and a progress bar for a main-page tab. The constructor inflates the layout,
 * hands the WebView to a WebPresenterImpl, and hides the page. Through the WebPageView methods,
 * the presenter can then show and update the progress bar and reveal the page. The three page
 * callbacks are empty, and no video views are provided.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.WebPresenterBase;
import com.teltano.loochadroid.college.mvp.presenter.impl.WebPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.WebPageView;
import com.teltano.loochadroid.ui.view.BaseLayout;

public class MainPageWebView extends BaseLayout<WebPresenterBase<WebPageView>> implements WebPageView {

	private WebView webView;
	private ProgressBar progressBar;
	private View backgroundView;

	public MainPageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.layout_main_page_webview, this);
		webView = (WebView) findViewById(R.id.webview_body);
		progressBar = (ProgressBar) findViewById(R.id.loading);
		backgroundView = findViewById(R.id.id_background_view);
		setPresenter(new WebPresenterImpl());
		// The presenter sets up the WebView first with the flag true, and the view is then hidden
		// until setWebViewVisible(true) is called.
		getPresenter().initWebView(webView, true);
		setWebViewVisible(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touch coordinates are relative to this view. A point inside its bounds tells parents not
		// to intercept, so the gesture stays with the page. A point outside, such as x equal to a
		// width of 1080, allows interception again.
		int x = (int) event.getX();
		int y = (int) event.getY();
		requestDisallowInterceptTouchEvent(x >= 0 && x < getWidth() && y >= 0 && y < getHeight());
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onPageStarted(String url) {

	}

	@Override
	public void onPageFinished(String url) {

	}

	@Override
	public void onPageError() {

	}

	@Override
	public WebView getWebView() {
		return webView;
	}

	@Override
	public void setLoadingVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden bar takes no space.
		int visibility = visible ? View.VISIBLE : View.GONE;
		progressBar.setVisibility(visibility);
	}

	@Override
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	@Override
	public void setWebViewVisible(boolean visible) {
		if (visible) {
			webView.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	/**
	 * Both video hooks return null, so no fullscreen video region is offered.
	 */
	@Override
	public View getNonVideoView() {
		return null;
	}

	@Override
	public ViewGroup getVideoRegionView() {
		return null;
	}
}
