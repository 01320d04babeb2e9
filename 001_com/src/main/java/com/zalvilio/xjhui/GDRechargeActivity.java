/*
 * Shows a web page in a WebView, taking its address from the "url" string of the "args" bundle
 * extra in the launching intent. onCreate stores that address in the url field and then calls
 * findViewById, which sets up the WebView, starts loading, and wires the back button through
 * setListener. Links that are not http or https are handed to other apps as ACTION_VIEW intents,
 * while web links stay in the WebView. A progress bar is shown when a page starts and hidden when
 * it finishes.
 */
package com.zalvilio.xjhui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalvilio.util.GDLogger;
import com.example.portalgd_gd_lib.R;

/**
 * 
 * 充值WebView
 *
 */
public class GDRechargeActivity extends Activity {
	
	private WebView mWebView2;
	private ProgressBar mProgressBar;
	String url;
	Bundle args;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_activity_recharge);
		Intent intent = getIntent();
		// The url field is set here because findViewById reads it for both logging and loading, so
		// this must run before that call.
		args = intent.getBundleExtra("args");
		url = args.getString("url");
		findViewById();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@SuppressLint("NewApi")
	private void findViewById()
	{
		iv_back = (ImageView) findViewById(R.id.iv_recharge_back);
		mWebView2 = (WebView) findViewById(R.id.mWebView2);
		GDLogger.write("GDSDKCDCLogs", " RechargeActivity : "+url);
		WebSettings ws = mWebView2.getSettings();
		ws.setJavaScriptEnabled(true);// 设置webview支持javascript脚本
		ws.setDisplayZoomControls(false);// 去掉放大缩小按钮
		mWebView2.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isOverriden = false;

				// 非 http/https 的链接交给系统中能处理该协议的应用打开
				if (!(url.startsWith("http:") || url.startsWith("https:"))) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.w("RechargeActivity", "No app handles " + url, e);
					}
					isOverriden = true;
				}
				return isOverriden;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i("RechargeActivity", url);
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		});
		mWebView2.setWebChromeClient(new WebChromeClient());
		mWebView2.loadUrl(url);
		
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		setListener();
	}
	
	private void setListener()
	{
		iv_back.setOnClickListener(clickListener);
	}
	/**
	 * The activity finishes only when the clicked view is the back image; any other view given
	 * this listener is ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_recharge_back) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
