/*
 * Loads a password-reset web page in a WebView, building its address from stored preferences.
 * initData starts from the saved "ForgotPasswordUrl" or a built-in default, then appends an
 * action=reset flag, the raw "wlanIpName" value and "schoolid". Every clicked link is loaded in
 * the same WebView. The back key steps through that history before leaving, and onDestroy empties,
 * detaches and destroys the WebView.
 */
package com.zalvilio.xjhui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.zalvilio.utils.GDPreferencesUtils;
import com.example.portalgd_gd_lib.R;

/**
 * 
 * 工具-找回密码
 * 
 * 
 */
public class GDRetrievePasswordActivity extends Activity {

	private ImageView mIvBack;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private Context mContext;
	private FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_activity_retrieve_password);
		mContext = this;
		mIvBack = (ImageView) findViewById(R.id.iv_retrieve_password_back);
		mFrameLayout = (FrameLayout) findViewById(R.id.fl_retrieve_password_web);
		mWebView = (WebView) findViewById(R.id.wv_retrieve_password);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_retrieve_password);
		initData();
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// A missing or empty preference falls back to the built-in address, so there is always a
		// base URL.
		String url = GDPreferencesUtils.getString(mContext, "ForgotPasswordUrl", "");
		if (TextUtils.isEmpty(url)) {
            GDLogger.write("GDSDKCDCLogs", "GDRetrievePasswordActivity url == null");
			url = "http://portal.example/more/retrievepassword/index.html";
		}

		String schoolId = GDPreferencesUtils.getString(mContext, "schoolid", "");
		String wlanIpName = GDPreferencesUtils.getString(mContext, "wlanIpName", "");
	    // wlanIpName is appended as-is, with no key of its own, so it must already read as
	    // key=value. For example, base ".../index.html" with wlanIpName "a=1" and schoolid "7"
	    // gives ".../index.html?action=reset&a=1&schoolid=7". No value is URL-encoded.
	    url = url+"?action=reset&"+wlanIpName+"&schoolid="+schoolId;
		GDLogger.write("GDSDKCDCLogs", "GDRetrievePasswordActivity url : "+url);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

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
		});
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.loadUrl(url);

	}

	@Override
	protected void onDestroy() {
		// The order is: blank the page, clear history and cache, detach from the frame layout,
		// then destroy. The field is then nulled so nothing touches a destroyed WebView, and the
		// null check skips the block if it has already run.
		if (mWebView != null) {
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mWebView.clearHistory();
			mWebView.clearCache(true);
			mFrameLayout.removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	/**
	 * 
	 * 点击返回按钮时，返回上一页
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only while the WebView has history. Otherwise default handling runs,
		// which finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
