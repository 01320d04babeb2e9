/*
 * Hosts the password-change web page in an embedded WebView. The address comes from the
 * "ModifyPasswordURL" preference, or a fixed fallback when that is empty.
 * "?action=modifyPassword&" and the stored "wlanIpName" value are appended. Links open inside the
 * same WebView, and the progress bar shows between page start and finish. The back key first steps
 * back through WebView history. onDestroy blanks, detaches and destroys the WebView.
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
 * 加入修改密码的webview页面
 */
public class GDModifyPasswordActivity extends Activity {
	private Context mContext;
	private ImageView mIvBack;
	private FrameLayout mFrameLayout;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_activity_modify_password);
		mContext = GDModifyPasswordActivity.this;
		mIvBack = (ImageView) findViewById(R.id.iv_modify_password_back);
		mFrameLayout = (FrameLayout) findViewById(R.id.fl_modify_password_web);
		mWebView = (WebView) findViewById(R.id.wv_modify_password);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_modify_password);
		initData();//加载webview
		
		mIvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData(){
		String viewPath = GDPreferencesUtils.getString(mContext, "ModifyPasswordURL", "");
		if(TextUtils.isEmpty(viewPath)){
			GDLogger.write("GDSDKCDCLogs", "GDModifyPasswordActivity url == null");
			viewPath = "http://portal.example/more/modifypassword/index.html";
		}
		final String wlanAcName= GDPreferencesUtils.getString(mContext, "wlanIpName", "");
		String url = viewPath + "?action=modifyPassword&" + wlanAcName;
		GDLogger.write("GDSDKCDCLogs", "GDModifyPasswordActivity url : " + url);
		// 允许js
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 设置DOM Storage缓存空间是否打开，也就是允许数据存储
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		mWebView.setWebViewClient(new WebViewClient() {
			// 点击其他网页不调用系统的浏览器，直接在当前webView加载
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading here and returning true keeps every followed link inside this WebView
				// rather than an external browser.
				view.loadUrl(url);
				return true;
			}
			// 页面开始加载
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(View.VISIBLE);
			}
			// 页面加载完毕
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.INVISIBLE);	
			}

		});
		
		// Default chrome client, with no custom handling of dialogs or progress.
		mWebView.setWebChromeClient(new WebChromeClient());
	
		//执行
		mWebView.loadUrl(url);
	}
	
	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// Loads a blank page and detaches the view from its parent before destroy, so it no
			// longer draws or runs the page.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mFrameLayout.removeView(mWebView);
			mWebView.clearHistory();
			mWebView.clearCache(true);
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first; only when none is left does the default handling
		// close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
