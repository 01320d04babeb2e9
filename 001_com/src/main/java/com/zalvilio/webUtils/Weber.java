/*
 * Configures a WebView for a host Activity and offers thin loaders for URLs, asset files and HTML
 * strings. initWebView turns on JavaScript and registers a JSInterface named androidJs that shares
 * the caller's Handler. It also installs a chrome client that drives the window progress bar,
 * posts a message when loading reaches 100 and copies the page title into the Activity title. The
 * same Handler therefore receives messages both from page script and from load progress.
 */
package com.zalvilio.webUtils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Weber {
	@SuppressWarnings("deprecation")
	public static void initWebView(final Activity activity, WebView webview,
			final Handler handler) {
		// 设置属性
		WebSettings webSettings = webview.getSettings();
		webSettings.setSaveFormData(true);// 保存表单数据
		webSettings.setJavaScriptEnabled(true);// 启用 JavaScript
		webview.addJavascriptInterface(new JSInterface(activity, webview,
				handler), "androidJs");
		// 滚动条覆盖在内容之上
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Passing true also deletes disk cache files, so each initialisation starts without cached
		// pages.
		webview.clearCache(true);
		// 获取焦点
		webview.requestFocus();
		webview.setWebViewClient(new WebClient(handler));
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {// 加载进度
				// Window progress runs from 0 to 10000, so the 0 to 100 value is scaled by 100,
				// e.g. 45 becomes 4500. The bar only shows if the Activity requested
				// FEATURE_PROGRESS before setting its content.
				activity.getWindow().setFeatureInt(
						Window.FEATURE_PROGRESS, newProgress * 100);
				if (newProgress == 100) {// 加载完成
					// The completion message carries what 0 and no obj.
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {// js弹出的错误信息
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {// 设置标题
				activity.setTitle(title);
				super.onReceivedTitle(view, title);
			}
		});

	}

	/**
	 * 通过http形式加载
	 * 
	 * @param webview
	 * @param httpurl
	 */
	public static void loadUrl(WebView webview, String httpurl) {
		webview.loadUrl(httpurl);
	}

	/**
	 * 加载本地网页
	 * 
	 * @param webview
	 * @param file
	 */
	public static void loadFile(WebView webview, String file) {
		webview.loadUrl("file:///android_asset/" + file);
	}

	/**
	 * 加载HTML页面字符串
	 * 
	 * @param webview
	 * @param HTML
	 */
	public static void loadHTML(WebView webview, String HTML) {
		// loadData renders the string directly as text/html, with no base URL.
		webview.loadData(HTML, "text/html", "utf-8");
	}

	/**
	 * 加载HTML页面字符串，可以设置编码格式
	 * 
	 * @param webview
	 * @param html
	 * @param encode
	 */
	public static void loadHTML(WebView webview, String html, String encode) {
		webview.loadData(html, "text/html", encode);
	}

}
