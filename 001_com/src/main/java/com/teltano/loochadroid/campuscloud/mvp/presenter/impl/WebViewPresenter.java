/*
 * Shows a web page in the view's WebView and builds share actions from it. initUIData loads the
 * intent's url through HttpClient2.buildUrl and shows the intent's title. On each onStop, a
 * one-thread executor polls for up to 3 seconds whether the app went to the background and, if it
 * did, sets needReload. onStart stops that poller and reloads the page once when both
 * refreshOnStart and needReload are true. When a page finishes, its title and URL are copied into
 * the JS interface, and setProgress copies, opens or shares that URL. needReload is shared between
 * the UI thread and the poller thread, and both touch it under the presenter's monitor.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WebPagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.TextPromptView;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppConstants;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class WebViewPresenter extends BaseWebPresenter<TextPromptView> implements WebPagePresenter<TextPromptView> {
	private static final String TAG = WebViewPresenter.class.getSimpleName();
    private String url;
	private String title;
	/**
	 * The poller thread writes this flag, so it is read and written through the synchronized
	 * accessors below.
	 */
	public boolean needReload = false;
	/**
	 * Comes from the "need_refresh_on_start" extra, which defaults to true. A value of false turns
	 * off the reload in onStart.
	 */
	public boolean refreshOnStart = true;


	public synchronized boolean isNeedReload(){
		return needReload;
	}

	public synchronized void setNeedReload(boolean flag){
		needReload = flag;
	}

	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if (null != intent) {
			title = intent.getStringExtra("title");
			url = intent.getStringExtra("intent_url");
			refreshOnStart = intent.getBooleanExtra("need_refresh_on_start", true);
		}

		if (!TextUtils.isEmpty(url)) {
			String accessURLStr = HttpClient2.buildUrl(url);
			getView().getContentWebView().loadUrl(accessURLStr);
		}
		if (!TextUtils.isEmpty(title)) {
			getView().setPromptText(title);
		}

		// 初始化时不reload，除非明确为处于请求reload的状态下
		setNeedReload(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The poller is stopped before the flag is read. stopBackgroundCheck holds the presenter's
		// lock while it interrupts the thread, so once it returns the poller's interrupted check
		// fails and cannot set the flag late.
		stopBackgroundCheck();
		if (refreshOnStart && null != getView().getContentWebView() && isNeedReload()) {
			getView().getContentWebView().reload();
			setNeedReload(false);
		}
	}

	/**
	 * Created lazily in onStop and set back to null by stopBackgroundCheck, so each stop and start
	 * cycle gets a fresh executor.
	 */
	private ScheduledExecutorService backgroundExecutor = null;
	private Runnable backgroundChecker = null;

	@Override
	public void onStop() {
		super.onStop();

		// If onStop runs twice without an onStart in between, the existing executor is reused and
		// a second check is queued on it.
		if (backgroundExecutor == null) {
			backgroundExecutor = Executors.newScheduledThreadPool(1);

			// Polls for up to 3 seconds whether the app went to the background
			backgroundChecker = new Runnable() {
				@Override
				public void run() {
					long start = System.currentTimeMillis();
					boolean quit = false;
					// The loop polls without pausing. It ends when the app is found in the
					// background, when more than 3000 ms have passed, or when shutdownNow
					// interrupts the thread.
					while (!quit && !Thread.currentThread().isInterrupted()) {
						if (LoochaApplication.isBackground()) {
							// This uses the same monitor as stopBackgroundCheck, so checking the
							// interrupt and setting the flag happen as one step with respect to
							// shutdown.
							synchronized (WebViewPresenter.this) {
								if (!Thread.currentThread().isInterrupted()) {
									setNeedReload(true);
								}
							}
							quit = true;
						}

						if (System.currentTimeMillis() - start > 3000) {
							quit = true;
						}
					}
				}
			};
		}
		backgroundExecutor.execute(backgroundChecker);
	}

	@Override
	public void onDestroy() {
		// The poller is stopped before the base teardown runs.
		stopBackgroundCheck();
		super.onDestroy();
	}

	private synchronized void stopBackgroundCheck(){
		if (backgroundExecutor != null) {
			backgroundExecutor.shutdownNow();
			backgroundExecutor = null;
			backgroundChecker = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same keys that initUIData reads from the intent.
		if (null != url) {
			outState.putString("intent_url", url);
		}
		if (null != title) {
			outState.putString("title", title);
		}
	}

	JScriptObjectInterface jsInterface;

	@Override
	public JScriptObjectInterface createJsInterface() {
		// Kept in a field because onPageFinished and setProgress read the share title and URL from
		// it.
		jsInterface = new JScriptObjectInterface(getContext(), getView().getContentWebView(), isNeedJsInterface());
		return jsInterface;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		// A non-empty page title replaces the title taken from the intent.
		if (!TextUtils.isEmpty(webView.getTitle()))
			getView().setPromptText(webView.getTitle());
		if (jsInterface.isCanChangeValue()) {
			jsInterface.shareTitle = webView.getTitle();
			// The share URL is stored with AppConstants.getUrlPrefix() removed. The share fields
			// change only when the interface allows it.
			jsInterface.shareHttpUrl = url.replace(AppConstants.getUrlPrefix(), "");//拼出的的那个路径
		}
		// The script passes the body's inner text and the first image's src to setTextAndImage.
		// The && chains yield a falsy value instead of throwing when the page has no body or no
		// image.
		String jsTxt = "javascript:window.mobile_Android.setTextAndImage(window.document.getElementsByTagName('body') && document.getElementsByTagName('body')[0] && window.document.getElementsByTagName('body')[0].innerText, " +
				"window.document.getElementsByTagName('img') && window.document.getElementsByTagName('img')[0] && window.document.getElementsByTagName('img')[0].src);";
		webView.loadUrl(jsTxt);

	}

	@Override
	@SuppressLint("NewApi")
	public void setProgress(int itemId) {
		// No menu action happens until a share URL has been recorded. Item ids other than the
		// three handled here are ignored.
		if (!TextUtils.isEmpty(jsInterface.shareHttpUrl)) {
			if (itemId == R.id.id_copy_from_webview) {
				ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText(null, jsInterface.shareHttpUrl));
				ToastHelper.showToastWithDuration(getContext(), R.string.copy_url_clipboard, Toast.LENGTH_SHORT, 1);
			} else if (itemId == R.id.id_jumps_from_webview) {
				Uri uri = Uri.parse(jsInterface.shareHttpUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
			} else if (itemId == R.id.id_share_from_webview) {
				jsInterface.shareDefault();
			}

		}
	}

	@Override
	public void onPageStarted(WebView webView, String url) {
		super.onPageStarted(webView, url);
		if (jsInterface != null) {
			// When the interface reports that back navigation is not allowed, history and cache
			// are cleared 1000 ms later. Setting the flag to "true" keeps this from being
			// scheduled again until the interface changes it.
			if (!jsInterface.isCanBack()) {
				getView().getContentWebView().postDelayed(new Runnable() {
					@Override
					public void run() {
						getView().getContentWebView().clearHistory();
						getView().getContentWebView().clearCache(true);

					}
				}, 1000);
				jsInterface.setWebViewCanBack("true");
			}
		}
	}

}
