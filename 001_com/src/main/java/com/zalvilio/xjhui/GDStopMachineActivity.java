/*
 * Loads a web page in a WebView whose address carries account details read from stored
 * preferences: school, area, domain, the "UID" value sent as account, and the user IP. initData
 * picks the saved "toolStopMachineUrl" or a built-in default, appends those values as query
 * parameters, and sets up the WebView for no caching and zoomable, fit-to-width display. Every
 * clicked link stays in the same WebView, and the back key walks its history before leaving.
 * onDestroy empties, detaches and destroys the WebView.
 */
package com.zalvilio.xjhui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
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
 * 工具 - 自助停复机
 * 
 */
public class GDStopMachineActivity extends Activity {

	private ImageView mIvBack;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private Context mContext;
	private FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_activity_stop_machine);
		mContext = this;
		mIvBack = (ImageView) findViewById(R.id.iv_stop_machine_back);
		mFrameLayout = (FrameLayout) findViewById(R.id.fl_stop_machine_web);
		mWebView = (WebView) findViewById(R.id.wv_stop_machine);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_stop_machine);
		initData();
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// An empty or missing preference falls back to the built-in address.
		String url = GDPreferencesUtils.getString(mContext, "toolStopMachineUrl", "");
		if (TextUtils.isEmpty(url)) {
            GDLogger.write("GDSDKCDCLogs", "GDStopMachineActivityy url == null");
			url = "http://portal.example/more/stopmachine/index.html";
		}

		String schoolId = GDPreferencesUtils.getString(mContext, "schoolid", "");
        String area = GDPreferencesUtils.getString(mContext, "area", "");
        String domain = GDPreferencesUtils.getString(mContext, "domain", "");
        String UID = GDPreferencesUtils.getString(mContext, "UID", "");
        String wlanuserip = GDPreferencesUtils.getString(mContext, "wlanuserip", "");
        
        // Parameters go in a fixed order, and a missing preference becomes an empty value. For
        // example, schoolid "7" with nothing else stored yields
        // "?schoolid=7&area=&domain=&account=&wlanuserip=&ostype=android". None of the values are
        // URL-encoded.
        url = url+"?schoolid="+schoolId+"&area="+area+"&domain="+domain+"&account="+UID+"&wlanuserip="+wlanuserip+"&ostype=android";
		GDLogger.write("GDSDKCDCLogs", "GDStopMachineActivity url : "+url);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		// Zoom is handled by the built-in mechanism, so pinch gestures work. On API 11 and above
		// the on-screen zoom buttons are hidden; setDisplayZoomControls does not exist below that
		// level, hence the version check.
		webSettings.setSupportZoom(true);  
		webSettings.setBuiltInZoomControls(true);  
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  
	        webSettings.setDisplayZoomControls(false);  
	    // A wide viewport combined with overview mode lays the page out at its declared width and
	    // then zooms out so it fits the screen.
	    webSettings.setUseWideViewPort(true);  
	    webSettings.setLoadWithOverviewMode(true);  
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
		// Teardown runs in this order: blank the page, clear history and cache, remove the view
		// from its frame, destroy it, then null the field so it is not used again.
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
		// Back is consumed only while the WebView can go back. Otherwise the default handling
		// finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
