/*
 * Shows a web page in an in-app smtt SDK WebView inside a sliding-frame screen, driven by three
 * intent extras: "intent_url" (page to load), "title" (fixed head title) and "back" (skip web
 * history on back). onCreate reads the extras and then calls initWebView, which wires the head
 * buttons and popup items, installs the page and chrome clients, applies settings and loads the
 * URL. The url field feeds both popup actions and changes only in onCreate and onNewIntent, not
 * when the user follows links inside the page. The back arrow and the system back key share
 * onBackPressed, which steps back through web history before leaving the screen.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.WebContentUtil;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class ActX5WebView extends ActSlidingBase{
	private WebView webView;
	/**
	 * Holds the last URL passed in by an intent; pages reached by tapping links do not update it,
	 * so copy and open act on this value.
	 */
	private String url;
	String title;
	/**
	 * When true, back leaves the screen even if the WebView has history to go back to.
	 */
	private boolean backInHistory;
	private ProgressBar loadingBar;
	/** The head's regular right area; the page shows its own hidden-menu button instead. */
	private View navigationRightView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		try {
			// Parsing the SDK string can throw; the catch lets onCreate go on, leaving the window
			// without the hardware-acceleration flag.
			int currentapiVersion = Integer.parseInt(Build.VERSION.SDK);
			if (currentapiVersion >= 11) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setBodyLayout(R.layout.layout_activity_x5_web_view);
		url = getIntent().getStringExtra("intent_url");
		title = getIntent().getStringExtra("title");
		backInHistory = getIntent().getBooleanExtra("back", false);
		// With no title extra, the head title is instead taken from each page as it finishes
		// loading.
		if(!TextUtils.isEmpty(title))
			setTitleText(title);
		// Must run after setBodyLayout, because it looks up the WebView, loading bar and head
		// views in that layout.
		initWebView();
	}

	private void initWebView(){
		findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
		findViewById(R.id.navigation_right_hidden).setVisibility(View.VISIBLE);
		navigationRightView = findViewById(R.id.head_right_area);
		navigationRightView.setVisibility(View.GONE);
		findViewById(R.id.navigation_left_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through onBackPressed so the arrow steps back in web history first, while
				// the close button finishes the screen at once.
				onBackPressed();
			}
		});
		findViewById(R.id.navigation_left_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// These ids are the ones onItemSelected checks to copy or open the current url.
		addPopupTextItem(R.id.id_copy_from_webview, getString(R.string.copy_url));
		addPopupTextItem(R.id.id_jumps_from_webview, getString(R.string.str_jump_to_third_webview));
		webView = (WebView)findViewById(R.id.x5_webview);
		loadingBar = (ProgressBar)findViewById(R.id.id_campus_activity_link_loading);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView not to load the link itself; false lets it load
				// the link as usual.
				return WebContentUtil.openLink(url);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
				return super.shouldInterceptRequest(webView, webResourceRequest);
			}

			@Override
			public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
				super.onPageStarted(webView, s, bitmap);
				// The bar stays visible from page start until onPageFinished hides it, and
				// onProgressChanged moves it through 0 to 100 in between.
				loadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
				if(TextUtils.isEmpty(title)){
					// Runs after every finished page, so with no title extra the head follows the
					// page title as the user navigates.
					setTitleText(webView.getTitle());
				}
				loadingBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
				return super.onJsConfirm(webView, s, s1, jsResult);
			}

			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {

			}

			@Override
			public void onProgressChanged(WebView webView, int i) {
				super.onProgressChanged(webView, i);
				loadingBar.setProgress(i);
			}

			@Override
			public void onHideCustomView() {

			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
				return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {

			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(null, url, message, result);
			}

			@Override
			public void onReceivedTitle(WebView webView, String s) {
				super.onReceivedTitle(webView,s);
			}
		});
		WebSettings webSetting = webView.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		// getDir with mode 0 creates each folder if it is absent, giving the cache, database and
		// geolocation stores their own private directories.
		webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
		webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webView.loadUrl(url);
		// createInstance has to come before getInstance, which needs the manager to exist before
		// it can sync cookies.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected int getFrameLayoutResId() {
		return R.layout.layout_sliding_frame_foregroundpane_new;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Lets this screen take a new URL; a null intent or an empty or missing URL keeps the
		// current page, and the title extra is not read again.
		if(intent != null){
			String newUrl = intent.getStringExtra("intent_url");
			if(webView != null && !TextUtils.isEmpty(newUrl)){
				url = newUrl;
				webView.loadUrl(url);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Releases the WebView before the activity tears down its views.
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onItemSelected(int itemId) {
		// With no URL, neither popup item does anything.
		if (!TextUtils.isEmpty(url)) {
			if (itemId == R.id.id_copy_from_webview) {
				ClipboardManager cmb = (ClipboardManager) ActX5WebView.this.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData data = ClipData.newPlainText(null, url);
				cmb.setPrimaryClip(data);
				ToastHelper.showToastWithDuration(ActX5WebView.this, R.string.copy_url_clipboard, Toast.LENGTH_SHORT, 1);
			} else if (itemId == R.id.id_jumps_from_webview) {
				// ACTION_VIEW with the parsed URL lets another app that handles the link open it.
				Uri uri = Uri.parse(url);
				Intent jIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(jIntent);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View view = findViewById(60);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Example: with "back" false and two pages visited, the first back returns to the first
		// page and the second closes the screen; with "back" true, the first back closes it.
		if(webView != null && (webView.canGoBack() && !backInHistory)){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}
}
