/*
 * Shows an account or package query page in a WebView and signs the user in to it with stored
 * preference values. loadUrl opens the stored query address (or a fixed fallback) with the domain
 * appended, shows a spinner and starts a 40-second timer thread. When the one page checked for in
 * onPageFinished finishes loading, DoJs calls the page's GD_SSO function with area, uid@domain and
 * password. The page reports back through the "external" interface; QueryResult sets isok and
 * posts message 603 to reveal the WebView. If isok is still false when the timer ends, message 604
 * replaces the page with an error text.
 */
package com.zalvilio.xjhui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.util.GDLogger;
import com.zalvilio.utils.GDPreferencesUtils;
import com.example.portalgd_gd_lib.R;

import java.lang.ref.WeakReference;

public class GDAccountDataActivity extends Activity {
	private LinearLayout wechat_linear;
	private ImageView account_query_back_iv;
	private WebView webView=null;
	private Context mContext;
	/**
	 * Written by the JavaScript callback and read by the timer thread to decide whether the
	 * timeout message is still needed.
	 */
	private boolean isok=false;
	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there; it is the only path the timer thread and the JavaScript callback use to touch views.
	 */
	MHandler handler=new MHandler(this);
	private ProgressDialog progressDialog;
	private Thread thead=null;
	TextView test_error;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_account_query);
		mContext=this;
		wechat_linear=(LinearLayout)findViewById(R.id.wechat_linear);
		account_query_back_iv = (ImageView) findViewById(R.id.account_query_back_iv);
		test_error = (TextView) findViewById(R.id.test_error);
		initWebView();
		loadUrl();
		backpage();
	}
	/**
	 * Exposed to the page as window.external; the page calls QueryResult once it has its result.
	 */
	class MyObject{
		@JavascriptInterface
		public void QueryResult(int result){
			isok=true;
			hideLoading();
			Message msg=handler.obtainMessage();
			// The view change is posted as a message because methods of a JavaScript interface run
			// off the UI thread.
			msg.what=603;
			handler.sendMessage(msg);
		}
	}
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	@SuppressWarnings("deprecation")
	private void initWebView(){
		webView=(WebView)findViewById(R.id.account_query_webview);
		WebSettings settings = webView.getSettings(); 
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new MyObject(), "external"); 
		webView.requestFocus();
		settings.setAllowFileAccess(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);  
		String abspath=getFilesDir().getAbsolutePath();
		String webcachePath = abspath+java.io.File.separator+"webCache";
		webView.getSettings().setAppCachePath(webcachePath);
		webView.getSettings().setAppCacheEnabled(true);
		// Every navigation is loaded into this same WebView instead of being handed to another
		// app.
		webView.setWebViewClient(new WebViewClient(){
			  @Override
			  public boolean shouldOverrideUrlLoading(WebView view, String url) {
				   view.loadUrl(url);
				   return true;
			  }
			  @Override
			  public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			  }
			  @Override
			  public void onPageFinished(WebView view, String url) {
			  	super.onPageFinished(view, url);
				// Credentials are injected only when this exact address finishes loading, so the
				// redirect page and any other page are skipped.
				if(url.equals("http://portal.example/TS/xykd/Package_GD.htm")){
					DoJs();
				}
			  }});
	}
	private void loadUrl(){
		String accoubtUrl=GDPreferencesUtils.getString(mContext, "PackageQueryURL", "");
		if(TextUtils.isEmpty(accoubtUrl)){
			GDLogger.write("GDSDKCDCLogs","GDAccountDataActivity url == null");
			accoubtUrl="http://eduapp.example/GDTC/PackRedirect.html";
		}
		GDLogger.write("GDSDKCDCLogs","GDAccountDataActivity do");
		String domain=GDPreferencesUtils.getString(this, "domain", "");
		// With domain "abc" the request becomes the stored address plus "?domain=abc"; an empty
		// domain still gives "?domain=".
		final String loadurl = accoubtUrl+"?domain="+domain;
		webView.loadUrl(loadurl);
		// The spinner stays up until QueryResult, setnulldata or the 604 timeout hides it.
		showProgress();
		waittime();
	}
	private void DoJs(){
		String area=GDPreferencesUtils.getString(this, "area", "");
		String uid=GDPreferencesUtils.getString(this, "UID", "");
		String password=GDPreferencesUtils.getString(this, "portal_user_password", "");
		// A stored PID is used as the password when no portal password is stored.
		if("".equals(password)){
			password=GDPreferencesUtils.getString(this, "PID", "");
		}
		// Checked in the order area, password, uid; the first empty one shows a toast and the
		// error text, and GD_SSO is not called.
		if("".equals(area)){
			Toast.makeText(this, "参数获取失败，请重新登录", Toast.LENGTH_SHORT).show();
			setnulldata();
		}else if("".equals(password)){
			Toast.makeText(this, "参数获取失败，请重新登录", Toast.LENGTH_SHORT).show();
			setnulldata();
		}else if("".equals(uid)){
			Toast.makeText(this, "参数获取失败，请重新登录", Toast.LENGTH_SHORT).show();
			setnulldata();
		}else{
			String domain=GDPreferencesUtils.getString(this, "domain", "");
			String uid_domain=uid+"@"+domain;
			// With area "a", uid "u", domain "d" and password "p'q", this runs
			// GD_SSO('a','u@d','p\'q').
			final String loadjs = "javascript:GD_SSO('"+escapeJs(area)+"','"+escapeJs(uid_domain)+"','"+escapeJs(password)+"')";
			webView.loadUrl(loadjs);
		}
	}
	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value){
		if(value==null){
			return null;
		}
		// Backslashes are doubled before quotes are escaped: "it's" becomes "it\'s". In the
		// reverse order, the backslash added for the quote would be doubled again ("it\\'s"),
		// ending the literal early.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	private void waittime(){
		thead=new Thread(){
			@Override
			public void run() {
				try {
					// An interrupt from onDestroy ends the sleep early; control goes to the catch
					// block, so no 604 message is posted.
					Thread.sleep(40000);
					if(!isok){
						Message msgs=handler.obtainMessage();
						msgs.what=604;
						handler.sendMessage(msgs);
					}
				} catch (InterruptedException e) {
					GDLogger.write("GDSDKCDCLogs","AccountDataActivity waittime InterruptedException");
					GDLogger.write("GDSDKCDCLogs",GDLogger.getStackElement(e));
				}
			}
		};
		thead.start();
	}
	static class MHandler extends Handler {
		WeakReference<GDAccountDataActivity> reference;
		MHandler(GDAccountDataActivity activity) {
			reference = new WeakReference<GDAccountDataActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			GDAccountDataActivity activity = reference.get();
			// Messages that arrive after the activity is gone or finishing are dropped, so
			// destroyed views are never touched.
			if (activity == null || activity.isFinishing())
				return;
			if(msg.what==603){
				activity.webView.setVisibility(View.VISIBLE);
			}else if(msg.what==604){
				activity.hideLoading();
				activity.webView.setVisibility(View.GONE);
				activity.test_error.setText("加载失败，请重新进入该功能");
				activity.test_error.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	}
	private void setnulldata(){
		hideLoading();
		webView.setVisibility(View.GONE);
		test_error.setText("参数获取失败，请重新登录");
		test_error.setVisibility(View.VISIBLE);
	}
	private void backpage(){
		findViewById(R.id.account_query_back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	public static boolean isNullOrEmpty(String str) {
		if (str == null || str.equals(""))
			return true;
		return false;
	}
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent before it is destroyed.
		wechat_linear.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		// The interrupt wakes the sleeping timer so it exits without posting the timeout message.
		if(thead!=null){
			thead.interrupt();
			if(thead.isAlive()&&!(thead.isInterrupted())){
				thead.interrupt();
			}
			thead=null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is routed through onBackPressed, so web history is walked before the
			// activity closes.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	private void showProgress(){
		try{
			loading();
		}catch(Exception e){
			GDLogger.write("GDSDKCDCLogs"," showProgress : "+e.toString());
		}
	}
	private void loading(){
		// The dialog is created once and reused on later calls.
		if (progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("通讯中，请稍后...");
		}
		progressDialog.show();
	}
}
