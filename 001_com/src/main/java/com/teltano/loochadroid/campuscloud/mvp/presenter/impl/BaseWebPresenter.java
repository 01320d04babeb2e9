/*
 * Sets up a WebView for presenters whose view supplies a content view and a container. initWebView
 * builds a FullscreenChromeClient and attaches a listener that switches window flags when video
 * goes fullscreen. It then hands that client to WebViewHelper, together with a WeakWebViewClient,
 * a download listener and the subclass's JavaScript interface. Page start, finish and error
 * callbacks drive the view's toolbar and loading indicator, and chrome progress comes back through
 * a weak reference to onProgressUpdated.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.WeakWebViewClient;
import com.teltano.loochadroid.campuscloud.WebPageListener;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WebPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.WebContentView;
import com.teltano.loochadroid.ui.widget.VideoEnabledWebChromeClient;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.util.WebViewHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.lang.ref.WeakReference;

public abstract class BaseWebPresenter<V extends WebContentView> extends BasePresenter2<V> implements WebPageListener, WebPresenter<V> {

	/**
	 * Set by initWebView and null until it runs, so getChromeClient returns null before that call.
	 */
	FullscreenChromeClient webChromeClient;

	@Override
	public void initWebView(WebView webView, boolean isTraffic) {
		// getContext() must be an Activity for this cast to succeed; the loading view is passed as
		// null.
		webChromeClient = new FullscreenChromeClient(this,(Activity) getContext(), getView().getContentView(), getView().getContainer(), null, webView);
		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.OnToggledFullscreenListener() {

			@SuppressLint("NewApi")
			@Override
			public void onToggledFullscreen(boolean fullscreen) {
				// Entering fullscreen ORs FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON into the window
				// attributes, and leaving clears the same two bits with a mask, so any other
				// window flags set elsewhere are kept.
				if (fullscreen) {
					final WindowManager.LayoutParams attrs = getContext()
							.getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getContext().getWindow().setAttributes(attrs);
					// setSystemUiVisibility and the low-profile flag need API 14, so older devices
					// only get the window flag change.
					if (Build.VERSION.SDK_INT >= 14) {
						// noinspection all
						getContext().getWindow().getDecorView()
								.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				} else {
					final WindowManager.LayoutParams attrs = getContext()
							.getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getContext().getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= 14) {
						// noinspection all
						getContext().getWindow().getDecorView()
								.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}
			}
		});
		// The web client receives isDispatchEnabled(), which subclasses may override, and
		// createJsInterface() is called once for each setup.
		WebViewHelper.setupWebView(getContext(), webView, isTraffic, new WeakWebViewClient(BaseWebPresenter.this, isDispatchEnabled()), webChromeClient, new ExternalDownloadListener(), createJsInterface());
	}

	/**
	 * Hands every download URL to an activity that can view it, instead of downloading inside the
	 * WebView.
	 */
	static class ExternalDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// The intent is launched with the application context, and Android only starts an
			// activity from a non-activity context when FLAG_ACTIVITY_NEW_TASK is set.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Any exception from the launch is printed and dropped, so a failed hand-off leaves
			// the page open.
			try {
				CampusActivityManager.launchIntent(LoochaApplication.getInstance(),intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	public FullscreenChromeClient getChromeClient(){
		return webChromeClient;
	}

	public boolean isNeedJsInterface(){
		return false;
	}

	public abstract JScriptObjectInterface createJsInterface();

	public boolean isDispatchEnabled(){
		return true;
	}

	@Override
	public void onPageStarted(WebView webView, String url) {
		// While the page loads, the title shows the URL.
		getView().setToolbarVisible(true);
		getView().setLoadingVisible(true);
		getView().setTitle(url);
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		getView().setToolbarVisible(false);
		getView().setLoadingVisible(true);
	}

	@Override
	public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
		getView().setToolbarVisible(false);
		getView().setLoadingVisible(false);
	}

	public static class FullscreenChromeClient extends VideoEnabledWebChromeClient {

		/**
		 * Held weakly so that the chrome client, which the WebView keeps, does not keep the
		 * presenter alive.
		 */
		private WeakReference<BaseWebPresenter> presenterRef;

		public FullscreenChromeClient(BaseWebPresenter presenter, Activity activity, View normalView, ViewGroup videoViewContainer, View loadingView, WebView webView) {
			super(activity, normalView, videoViewContainer, loadingView, webView);
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			try {
			   // Progress is dropped once the presenter has been collected, and any exception from
			   // the subclass hook is swallowed so it never escapes the WebView callback.
			   if(presenterRef != null && presenterRef.get() != null){
				   presenterRef.get().onProgressUpdated(view, newProgress);
			   }
			}catch(Exception ex){

			}
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the requested size, e.g. 5 MB required gives a 10 MB quota.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

	}

	/**
	 * Receives the 0 to 100 progress from the chrome client. The web views show no progress, so
	 * this does nothing here; subclasses may override it.
	 */
	protected void onProgressUpdated(WebView view, int newProgress) {
	}

}
