/*
 * Shows the signed-in user's used-time page in a WebView. onCreate inflates the layout, makes the
 * back image finish the activity, and then calls the private no-argument findViewById, which
 * configures and loads the WebView. JavaScript and DOM storage are on, caching is off, zoom
 * controls are hidden, and links open inside the same WebView. A progress bar is visible from page
 * start until page finish. The page address is the used-time URL followed by a query built from
 * the saved UID and domain. The hardware back key walks back through the WebView history before it
 * leaves the activity.
 */
package com.zalvilio.xjhui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalvilio.http.GDData;
import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.utils.Logger;
import com.example.portalgd_gd_lib.R;

@SuppressLint("JavascriptInterface")
public class GDQueryTimeActivity extends Activity {
	private WebView qtWebView;
	private ProgressBar qtProgressBar;
	private ImageView qt_back_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_querytime_app);
		qt_back_iv=(ImageView) findViewById(R.id.qt_back_iv);
		// qt_back_iv must be assigned on the line above first, because initback attaches its click
		// listener to that view.
		initback();
		
	    // This calls the class's own no-argument overload, which sets up and loads the WebView,
	    // not Activity's id lookup.
	    findViewById();
		
	}

	@SuppressLint( { "SetJavaScriptEnabled", "NewApi" })
	private void findViewById() {
		qtWebView = (WebView) findViewById(R.id.qt_mWebView2);
		// 浏览进度条
		qtProgressBar = (ProgressBar) findViewById(R.id.qt_mProgressBar);
		WebSettings webSettings = qtWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		//设置保存历史记录局部存储
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAppCachePath(appCachePath);
		webSettings.setBuiltInZoomControls(false); 
		webSettings.setSupportZoom(false);
		
		// setDisplayZoomControls only exists from API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			webSettings.setDisplayZoomControls(false);
			} 
		webSettings.setLoadWithOverviewMode(true);
		// 设置的缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Together with LOAD_NO_CACHE, clearing the cache makes each visit fetch the page from the
		// network rather than show stale usage figures.
		qtWebView.clearCache(true);
		// 更改WebView的key监听，让Webview可支持返回键
		qtWebView.setFocusable(true);
		qtWebView.setFocusableInTouchMode(true);
		qtWebView.setOnKeyListener(backKeyListener);
		
		qtWebView.setWebViewClient(new WebViewClient(){
			// Loading the URL here and returning true keeps every navigation inside this WebView,
			// which builds the history that the back key steps through.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				qtProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				qtProgressBar.setVisibility(View.INVISIBLE);
			}
		});
		qtWebView.setWebChromeClient(new WebChromeClient());
		// Missing preferences come back as empty strings and are passed to useRedtimeRequestUrl
		// unchanged.
		String uid=GDPreferencesUtils.getString(this, "UID", "");
		String domain=GDPreferencesUtils.getString(this, "domain", "");
		// This overwrites a shared static, so any other code that reads GDConstant.GetUseredTime
		// afterwards sees this address: the one the portal's config gave, else the fixed one.
		String usedTimeUrl=GDPreferencesUtils.getString(this, "UsedTimeURL", "");
		GDConstant.GetUseredTime=usedTimeUrl.isEmpty() ? "http://queryapp.example/EsurfingClient/Other/GetUseredTime.aspx" : usedTimeUrl;
		String getUseredTime_url=GDConstant.GetUseredTime+"?"+new GDData().useRedtimeRequestUrl(uid, domain);
		Logger.write("GDSDKCDCLogs", "var domain = "+domain);
		Logger.write("GDSDKCDCLogs", "var getUseredTime_url = "+getUseredTime_url);
		qtWebView.loadUrl(getUseredTime_url);
	
	}
	private void initback() {
		qt_back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GDQueryTimeActivity.this.finish();
			}
		});
	}

		private View.OnKeyListener backKeyListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled. Key-up and every other key return false, and so does
				// back when there is no history, which lets the activity's default back handling
				// close it.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && qtWebView.canGoBack()) {
						qtWebView.goBack(); // goBack()表示返回WebView的上一页面
						return true;
					} 
				}
				return false;
			}
		};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
