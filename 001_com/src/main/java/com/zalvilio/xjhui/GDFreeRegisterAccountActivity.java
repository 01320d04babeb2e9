/*
 * Opens a registration web page inside a WebView and closes when the back arrow is tapped. The
 * page address is built from the stored account, school id, domain and area preference values,
 * plus the app version code, the ip and the client id from GDLoginParams. Those values are logged
 * before loading. When the screen is destroyed, it clears the static registerisopen flag on
 * GDMainUiActivity.
 */
package com.zalvilio.xjhui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDMyTools;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.utils.Logger;
import com.zalvilio.xjhui.loginUtils.GDLoginParams;
import com.example.portalgd_gd_lib.R;

@SuppressLint("InlinedApi")
public class GDFreeRegisterAccountActivity extends Activity {
	private ImageView free_back_iv;
	private ProgressBar mProgressBar;
	private WebView mWebView2 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_free_account_query);
		free_back_iv = (ImageView) findViewById(R.id.free_back_iv);
		// free_back_iv is looked up on the line above because initback attaches its click listener
		// straight away.
		initback();
		findViewById();
	}

	
	@SuppressLint("NewApi")
	private void findViewById(){
		mWebView2 = (WebView) findViewById(R.id.fraa_mWebView2);
		WebSettings mwebSetting=mWebView2.getSettings();
		mwebSetting.setJavaScriptEnabled(true);//允许使用js
		mwebSetting.setDisplayZoomControls(false);//不显示WebView缩放按钮
		// Every link the page follows is loaded back into this same WebView, and returning true
		// stops the system from handing it elsewhere. The progress bar is shown when each page
		// starts and made INVISIBLE (keeping its layout space) when it finishes.
		mWebView2.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(View.VISIBLE);//显示进度条
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.INVISIBLE);//隐藏进度条
			}
		});
		mWebView2.setWebChromeClient(new WebChromeClient());
		
		// A missing preference gives an empty string, so each key still appears in the query, e.g.
		// "schoolid=&versions=...".
		String account = GDPreferencesUtils.getString(this, "UID", "");
		String schoolid=GDPreferencesUtils.getString(this, "schoolid", "");
		String domain = GDPreferencesUtils.getString(this, "domain", "");
		// The int version code becomes a string by concatenation with "".
		String versions=GDMyTools.getAppVersionCode(this)+"";
		String area=GDPreferencesUtils.getString(this, GDConstant.AREA, "");//用户地区
		String ip=GDLoginParams.getip(this);
		String clientid=GDLoginParams.getClientId(this);
		writelog(account, schoolid, domain, versions, area, ip, clientid);
		String url ="http://signup.example/More/Registration/Phone/Registration.html?" +
				"schoolid="+schoolid+"&versions="+versions+"&area="+area+"&clientid="+clientid+"&ip="+ip+"&account="+account+"&domain="+domain;
		Logger.write("GDSDKCDCLogs", " FreeRegisterAccountActivity 替换后url : "+url);
		mWebView2.loadUrl(url);
		
		mProgressBar = (ProgressBar) findViewById(R.id.fraa_mProgressBar);
	}
	
	private void initback() {
		free_back_iv.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				GDFreeRegisterAccountActivity.this.finish();
			}
		});
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs however the screen closes, whether by the back arrow or by the system, so the
		// shared flag is reset each time.
		GDMainUiActivity.registerisopen=false;
	}


	private void writelog(String account, String schoolid, String domain,
			String versions, String area, String ip, String clientid) {
		Logger.write("GDSDKCDCLogs", " FreeRegisterAccountActivity account : "+account);
		Logger.write("GDSDKCDCLogs", " FreeRegisterAccountActivity schoolid : "+schoolid);
		Logger.write("GDSDKCDCLogs", " FreeRegisterAccountActivity domain : "+domain);
		Logger.write("GDSDKCDCLogs", " FreeRegisterAccountActivity versions : "+versions);
		Logger.write("GDSDKCDCLogs", " FreeRegisterAccountActivity area : "+area);
		// The ip is written bare, with no label, unlike the other values.
		Logger.write("GDSDKCDCLogs", ip);
		Logger.write("GDSDKCDCLogs", " FreeRegisterAccountActivity clientid : "+clientid);
	}
}
