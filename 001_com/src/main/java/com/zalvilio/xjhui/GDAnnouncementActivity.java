/*
 * Shows an announcement page, given by the "url" intent extra, in a WebView. A progress bar is
 * visible from the start of a page load until it finishes or fails. A "more" button appears only
 * when a non-empty "moreurl" extra is present, and it opens that address through an ACTION_VIEW
 * intent. Back first walks the WebView history. On destroy the WebView is blanked, cleared and
 * destroyed.
 */
package com.zalvilio.xjhui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalvilio.util.GDLogger;
import com.example.portalgd_gd_lib.R;

public class GDAnnouncementActivity extends Activity implements View.OnClickListener {
	private ImageView mIvBack;
	private ImageView mIvMore;
	private WebView mWebView;
	private FrameLayout mFrameLayout;
	private ProgressBar mProgressBar;
	/**
	 * Set from the "moreurl" extra in initData; it is read only when the "more" button is tapped.
	 */
	private String moreurl=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_announcement);
		mIvBack = (ImageView) findViewById(R.id.iv_announcement_back);
		mIvMore = (ImageView) findViewById(R.id.iv_announcement_more);
		mFrameLayout = (FrameLayout) findViewById(R.id.fl_announcement_web);
		mWebView = (WebView) findViewById(R.id.wv_announcement);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_announcement);
		initData();
		mIvBack.setOnClickListener(this);
		mIvMore.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_announcement_back) {
			finish();
		}
		// The button is hidden unless moreurl is non-empty. Failures such as no app being able to
		// handle the address are caught and logged.
		if (v.getId() == R.id.iv_announcement_more) {
			try {
				Intent location_intent = new Intent();
				location_intent.setAction("android.intent.action.VIEW");
				Uri location_Uri = Uri.parse(moreurl);
				location_intent.setData(location_Uri);
				startActivity(location_intent);
			} catch (Exception e) {
				GDLogger.write("GDSDKCDCLogs", e,"AnnouncementActivity mIvMore Exception");
			}
		}
	}
	private void initData() {
		// Expects extras carrying "url" and optionally "moreurl".
		Bundle bundle=getIntent().getExtras();
		String url=bundle.getString("url");
		moreurl=bundle.getString("moreurl");
		if(!TextUtils.isEmpty(moreurl)){
			mIvMore.setVisibility(View.VISIBLE);
		}else{
			mIvMore.setVisibility(View.GONE);
		}
		initWebView(url);
	}
	private void initWebView(String url) {
		// With an empty or missing url nothing is loaded, but the settings and clients below are
		// still applied.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		// LOAD_NO_CACHE makes each announcement load from the network rather than from cache.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Hiding the bar here too keeps it from spinning forever when a load fails.
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient());
	}
	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// A blank page is loaded and history and cache are cleared before the view is detached
			// and destroyed. The field is nulled and super.onDestroy runs last.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mWebView.clearHistory();
			mWebView.clearCache(true);
			mFrameLayout.removeView(mWebView);
			mWebView.destroy();
			mWebView=null;
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
