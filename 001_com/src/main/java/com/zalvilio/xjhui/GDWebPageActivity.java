package com.zalvilio.xjhui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalvilio.util.GDLogger;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.xjhui.portal.other.GDEveryThingsUtils;

/**
 * Base of the portal's pages that show a web page, as the password and stop-machine pages do: a
 * back button, the web view (in its frame) and a progress bar while a page loads. Links stay in
 * the view and the back key walks its history.
 */
public abstract class GDWebPageActivity extends Activity {
	protected WebView mWebView;
	private FrameLayout mFrameLayout;
	private ProgressBar mProgressBar;

	/** Sets the layout and joins its views; the frame and the progress bar may be 0. */
	protected void initPage(int layout, int backId, int frameId, int webId, int progressId) {
		setContentView(layout);
		mFrameLayout = frameId == 0 ? null : (FrameLayout) findViewById(frameId);
		mWebView = (WebView) findViewById(webId);
		mProgressBar = progressId == 0 ? null : (ProgressBar) findViewById(progressId);
		findViewById(backId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * Loads the portal page whose address the portal's config stored under key, with the query.
	 * With none stored yet the portal's config is fetched first, as the login does; with none
	 * then (no portal found) the page stays empty.
	 */
	protected void loadStored(final String key, final String query) {
		if (!TextUtils.isEmpty(GDPreferencesUtils.getString(this, key, ""))) {
			load(key, query);
			return;
		}
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				GDEveryThingsUtils.getUsefulUrl(GDWebPageActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (mWebView != null) {
					load(key, query);
				}
			}
		}.executeOnExecutor(GDMainUiActivity.gExecutorService);
	}

	private void load(String key, String query) {
		String url = GDPreferencesUtils.getString(this, key, "");
		GDLogger.write("GDSDKCDCLogs", getClass().getSimpleName() + " url : " + url + query);
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url + query);
		}
	}

	/** The account and school query that the portal's account pages take, as the stop-machine page sends it. */
	protected String accountQuery() {
		return "?schoolid=" + GDPreferencesUtils.getString(this, "schoolid", "")
				+ "&area=" + GDPreferencesUtils.getString(this, "area", "")
				+ "&domain=" + GDPreferencesUtils.getString(this, "domain", "")
				+ "&account=" + GDPreferencesUtils.getString(this, "UID", "")
				+ "&wlanuserip=" + GDPreferencesUtils.getString(this, "wlanuserip", "") + "&ostype=android";
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			if (mFrameLayout != null) {
				mFrameLayout.removeView(mWebView);
			}
			mWebView.clearHistory();
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
