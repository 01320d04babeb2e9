/*
 * Hosts a WebView for a campus activity page of one LinkType. The page URL comes from the intent,
 * or a LoadLinkTask fetches it in the background. handleMessage builds the WebView once through
 * initWebView, wires the chrome client and the "mobile_Android" JavaScript bridge, then loads the
 * page. Across onStop and onStart, a one-thread executor polls for up to 3 s for the app going to
 * the background. If it did, the next onStart clears the cache and reloads. While resumed, a
 * Handler repeats a USB-debugging check every 10 s for GAME pages. Failures of the GAME checks
 * open a reusable retry or cancel dialog.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.widget.CampusWebChromeClient;
import com.teltano.loochadroid.ui.widget.VideoEnabledWebChromeClient;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

@SuppressWarnings("deprecation")
public class ActCampusActivityLink extends ActCampusThirdParent {

	/**
	 * Target page; null or blank means it must be fetched by LoadLinkTask.
	 */
	String url = null;
	WebView webView;
	ProgressBar progressBar;
	JScriptObjectInterface jsInterface;
	String activityId;
	/**
	 * Bit flags from the intent, default 0; bit 1 is read by isHaveResult.
	 */
	long attribute;
	private View rootView;
	private String title;
	/**
	 * True after a state restore, so initWebView does not load a URL over the restored WebView
	 * state.
	 */
	private boolean restoring;
	private CustomDialog dialog;

	public enum LinkType {
		DETAIL, RESULT, GAME, VOTEDESC
	}

	LinkType linkType = LinkType.DETAIL;

	Handler handler = new Handler();
	private CampusWebChromeClient chromeClient = null;
	/**
	 * Set by the polling thread and read in onStart, so access goes through the synchronized
	 * accessors below, which lock this activity.
	 */
	public boolean inBackground = false;

	public synchronized boolean getInBackground() {
		return inBackground;
	}

	public synchronized void setInBackground(boolean inBackground) {
		this.inBackground = inBackground;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Intent values are read before super.onCreate, so createTitleView and handleMessage
		// already see title, linkType and url if the base class calls them during creation.
		readIntent();
		restoring = savedInstanceState != null;
		super.onCreate(savedInstanceState);
		setInBackground(false);
	}

	private void readIntent()
	{
		Intent intent = getIntent();
		if(intent != null)
		{
			if (intent.hasExtra("intent_url")) {
				url = intent.getStringExtra("intent_url");
			}

			if(intent.hasExtra("activity_id"))
			{
				activityId = intent.getStringExtra("activity_id");
			}

			attribute = intent.getLongExtra("attribute", 0);

			if (intent.hasExtra("intent_link_type")) {
				linkType = (LinkType) intent.getSerializableExtra("intent_link_type");
			}

			if (intent.hasExtra("title")) {
				title = intent.getStringExtra("title");
			}
		}
	}

	@Override
	protected void onStart() {
		// Stops any poll still running from the last onStop. Its interrupt check keeps it from
		// setting the flag after this point.
		shutdownExecutor();
		if (webView != null && getInBackground()) {
			webView.clearCache(true);
			webView.reload();
			setInBackground(false);
		}
		super.onStart();
	}

	private synchronized void shutdownExecutor(){
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
			backgroundTask = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (executor == null) {
			// A new executor and task are made only when none exist. onStart clears both, so each
			// stop cycle gets a fresh poll.
			executor = Executors.newScheduledThreadPool(1);
			backgroundTask = new Runnable() {

				@Override
				public void run() {
					// Poll for up to 3 seconds whether the app went to the background
					long begin = System.currentTimeMillis();
					boolean finish = false;
					// Busy-waits until the app reports background or 3000 ms pass. Either one ends
					// the loop after a single iteration.
					while (!finish && !Thread.currentThread().isInterrupted()) {
						if (LoochaApplication.isBackground()) {
							// The interrupt check is done while holding the activity's lock, which
							// setInBackground and shutdownExecutor also take. A shutdownNow from
							// onStart therefore cannot be followed by a late true.
							synchronized (ActCampusActivityLink.this) {
								if (!Thread.currentThread().isInterrupted()) {
									setInBackground(true);
								}
							}
							finish = true;
						}
						long end = System.currentTimeMillis();
						if (end - begin > 3000) {
							finish = true;
						}
					}
				}
			};
		}
		executor.execute(backgroundTask);
	}

	private ScheduledExecutorService executor = null;
	private Runnable backgroundTask = null;

	Runnable usbCheckTask = new Runnable() {

		@Override
		public void run() {
			// Removing itself first keeps exactly one pending 10 s chain even if run is triggered
			// twice. The dialog appears only for GAME pages with USB debugging on.
			handler.removeCallbacks(this);
			handler.postDelayed(this, 10000);
			if (linkType == LinkType.GAME && ApplicationUtil.isUsbDebugging()) {
				showRemindDialog(R.string.remind_game_warn_usb);
			}
		}
	};

	protected void onResume() {
		if (handler != null) {
			handler.removeCallbacks(usbCheckTask);
			handler.postDelayed(usbCheckTask, 10000);
		}
		super.onResume();
	};

	protected void onPause() {
		if (handler != null) {
			handler.removeCallbacks(usbCheckTask);
		}
		super.onPause();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(webView != null){
				// Detaching the WebView from its parent before destroy lets it be torn down
				// outside the view tree. Any Throwable in this teardown is printed, not thrown.
				if(rootView != null && rootView instanceof ViewGroup){
					((ViewGroup)rootView).removeView(webView);
				}
				webView.removeAllViews();
				webView.setVisibility(View.GONE);
				webView.stopLoading();
				webView.clearFormData();
				webView.clearAnimation();
				webView.clearDisappearingChildren();
				webView.clearView();
				webView.loadUrl("about:blank");
				webView.clearHistory();
				webView.destroyDrawingCache();
				webView.freeMemory();
				webView.destroy();
			}
			shutdownExecutor();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.gc();
		chromeClient = null;
	}

  @Override
	protected View createTitleView() {
		// A non-blank title extra wins. Otherwise the title follows linkType, and RESULT falls to
		// the last branch.
		if (!CommonTextUtils.isBlank(title)) {
			getTitleBar().setTitleText(title);
		} else {
			if (linkType == LinkType.DETAIL) {
				getTitleBar().setTitleText(R.string.str_campus_young_detail);
			} else if (linkType == LinkType.GAME) {
				getTitleBar().setTitleText(R.string.str_campus_young_game);
			} else if (linkType == LinkType.VOTEDESC) {
				getTitleBar().setTitleText(R.string.str_campus_young_vote_detail);
			} else {
				getTitleBar().setTitleText(R.string.str_campus_young_result);
			}
		}
		// An empty placeholder body is set, and the real page replaces it in initWebView.
		// Returning null means no custom title view.
		View body = new View(this);
		setBodyContent(body);
		return null;
	}

	@Override
	protected boolean handleMessage(int msgID, Object extra) {
		// Any message, whatever its id, leads to initWebView, which builds the page only the first
		// time.
		initWebView();
		return true;
	}

	@SuppressLint("NewApi")
    protected boolean initWebView() {
		// The view tree, settings, clients and bridge are set up only once. Later calls skip
		// straight to the URL load below.
		if (rootView == null) {
			rootView = LayoutInflater.from(this).inflate(R.layout.layout_campus_activity_link_page, null);
			webView = (WebView) rootView.findViewById(R.id.id_campus_activity_link_web);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setLoadWithOverviewMode(true);

            //缓存
            webSettings.setDomStorageEnabled(true);  
            webSettings.setGeolocationEnabled(true);  
            webSettings.setBuiltInZoomControls(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCachePath("/data/data/" + getPackageName() + "/cache_path/");  
            webSettings.setAppCacheEnabled(true);
            
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setSavePassword(true);
			webSettings.setLightTouchEnabled(true);
			webSettings.setPluginState(WebSettings.PluginState.ON);
			// The stock user agent is kept and the app suffix is appended after a space.
			String ua = webSettings.getUserAgentString()+" ";
			webSettings.setUserAgentString(ua + AppConstants.USER_AGENT_SUFFIX);
			webView.setWebChromeClient(createChromeClient());
			// createChromeClient on the line above stores chromeClient, so the bridge receives the
			// same client the WebView uses.
			jsInterface = new JScriptObjectInterfaceActivityLink(this, webView, chromeClient);
			webView.addJavascriptInterface(jsInterface, "mobile_Android");

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					if(!TextUtils.isEmpty(view.getTitle())){
						getTitleBar().setTitleText(view.getTitle());
					}
					String title = view.getTitle();
					// The server prefix is stripped, leaving a relative path for sharing. For
					// example, the server URL followed by "/a/1" becomes "/a/1".
					String httpUrl = url.replace(AppConstants.getServerUrl(), "");
					jsInterface.shareTitle = title;
					jsInterface.shareHttpUrl = httpUrl;
					// Passes the first paragraph's text and the first image's src to the bridge.
					// The && chains yield a falsy value instead of throwing when the page has no p
					// or img.
					view.loadUrl("javascript:window.mobile_Android.setTextAndImage(window.document.getElementsByTagName('p') && window.document.getElementsByTagName('p')[0] &&window.document.getElementsByTagName('p')[0].innerText, window.document.getElementsByTagName('img') && window.document.getElementsByTagName('img')[0] &&window.document.getElementsByTagName('img')[0].src);");
					
					view.clearAnimation();
					view.clearDisappearingChildren();
					view.destroyDrawingCache();
					view.freeMemory();
					System.gc();
					super.onPageFinished(view,url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					super.onReceivedError(view, errorCode, description, failingUrl);
					ToastHelper.showTextToast(getApplicationContext(), getApplicationContext()
							.getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
					// handle error
					// toast a message
				}

				@Override
				@SuppressLint("NewApi")
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					// The SSL error is cancelled, so such a page does not load, and the spinner is
					// hidden.
					handler.cancel();
				}
			});
			webView.setVisibility(View.VISIBLE);
			progressBar = (ProgressBar) rootView.findViewById(R.id.id_campus_activity_link_loading);
			progressBar.setProgress(0);
			this.setBodyContent(rootView);
			
			// With no URL and no restore, the URL is fetched asynchronously and this call returns.
			// LoadLinkTask.applyResult then does the load.
			if (!restoring && CommonTextUtils.isBlank(url)) {
				new LoadLinkTask().execute();
				return true;
			}
		}
		// Runs on the first build with a URL from the intent and on later calls. It is skipped
		// after a restore.
		if (!restoring && !CommonTextUtils.isBlank(url)) {
			webView.clearCache(true);
			webView.loadUrl(HttpClient2.buildUrl(url));
		}
		return true;
	}
	
	protected WebChromeClient createChromeClient(){
		// Built once and cached in chromeClient. rootView must already be inflated, because the
		// video and non-video layouts are looked up in it.
		if (chromeClient == null) {
			View nonVideoLayout = rootView.findViewById(R.id.nonVideoLayout);
			ViewGroup videoLayout = (ViewGroup) rootView.findViewById(R.id.videoLayout);
			VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(this,nonVideoLayout, videoLayout, null, webView){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Progress of 10 or less is ignored, so the bar keeps the value set earlier,
					// such as 8 from applyResult, until loading moves past 10.
					if (newProgress > 10 && progressBar != null) {
						progressBar.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}
			};
			webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.OnToggledFullscreenListener() {
				@Override
				@SuppressLint("NewApi")
				public void onToggledFullscreen(boolean fullscreen)
				{
					// Entering video fullscreen sets the fullscreen and keep-screen-on flags and
					// dims system bars on API 14+. Leaving clears both flags and shows the bars
					// again.
					if (fullscreen)
					{
						WindowManager.LayoutParams attrs = getWindow().getAttributes();
						attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						getWindow().setAttributes(attrs);
						if (android.os.Build.VERSION.SDK_INT >= 14)
						{
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
						}
					}
					else
					{
						WindowManager.LayoutParams attrs = getWindow().getAttributes();
						attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						getWindow().setAttributes(attrs);
						if (android.os.Build.VERSION.SDK_INT >= 14)
						{
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
						}
					}

				}
			});
			chromeClient = webChromeClient;
		}
		return chromeClient;
	}
	

	@Override
	public void onBackPressed() {
		// Back first exits video fullscreen if the client handles it, then steps back in web
		// history, and only then closes the activity.
		if (chromeClient != null) {
			if (!((VideoEnabledWebChromeClient) chromeClient).onBackPressed()) {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 72 reloads the page. Every result is also forwarded to the chrome client.
		if (requestCode == 72) {
			if (webView != null) {
				webView.reload();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		if(chromeClient != null){
			chromeClient.onActivityResult(requestCode, resultCode, data);
		}
	}

	private class LoadLinkTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			return fetchLinkUrl(params);
		}

		@Override
		protected void onPostExecute(String result) {
			applyResult(result);
		}

		protected String fetchLinkUrl(Integer... args) {
			// The method code follows linkType: DETAIL 1708, GAME 1711, VOTEDESC 1713, and RESULT
			// keeps the default 1709.
			int method = 1709;
			if (linkType == LinkType.DETAIL) {
				method = 1708;
			} else if (linkType == LinkType.GAME) {
				int result = InviteProcessor.getInstance().syncContacts(LoochaApplication.getInstance());
				// For GAME, a syncContacts result below 3 or active USB debugging returns a
				// sentinel string instead of a URL. For example, a result of 5 with USB off goes
				// on to fetch with 1711.
				if (result < 3) {
					return "status_simulator";
				}
				boolean usb = ApplicationUtil.isUsbDebugging();
				if (usb) {
					return "status_usb";
				}
				method = 1711;
			} else if (linkType == LinkType.VOTEDESC) {
				method = 1713;
			}
			String linkUrl = ActivityProcessor.getInstance().getActivityUrl(String.valueOf(0), activityId, String.valueOf(method));
			// A blank server answer becomes null, which applyResult reports as a failure toast.
			return CommonTextUtils.isBlank(linkUrl) ? null : HttpClient2.buildUrl(linkUrl);
		}

		protected void applyResult(String linkUrl) {
			// The sentinels open the remind dialog, unless the activity is finishing.
			if ("status_usb".equals(linkUrl)) {
				if (!isFinishing()) {
					showRemindDialog(R.string.remind_game_warn_usb);
				}
			} else if ("status_simulator".equals(linkUrl)) {
				if (!isFinishing()) {
					showRemindDialog(R.string.remind_game_warn_simulator);
				}
			} else {
				url = linkUrl;
				if (CommonTextUtils.isBlank(url)) {
					// The failure text follows linkType, and RESULT falls to the last branch.
					int warnId = 0;
					if (linkType == LinkType.DETAIL) {
						warnId = R.string.str_campus_young_detail_failure;
					} else if (linkType == LinkType.GAME) {
						warnId = R.string.str_campus_young_game_failure;
					} else if (linkType == LinkType.VOTEDESC) {
						warnId = R.string.str_campus_young_vote_detail_failure;
					} else {
						warnId = R.string.str_campus_young_result_failure;
					}
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					ToastHelper.showToastWithDuration(getApplicationContext(), warnId, Toast.LENGTH_SHORT, 1);
					// handle error empty url
					// toast error message
					return;
				}
				if (webView != null && !isFinishing()) {
					if (progressBar != null) {
						// The bar starts at 8 before loading. linkUrl was already built by
						// HttpClient2.buildUrl in fetchLinkUrl.
						progressBar.setProgress(8);
					}
					webView.clearCache(true);
					webView.loadUrl(linkUrl);
				}
			}
		}
	}

	void showRemindDialog(int resId) {
		// One dialog is built and reused; later calls only swap its message. It is not cancelable,
		// so the user must pick retry, which blanks the page and refetches, or cancel, which
		// finishes the activity.
		if (dialog == null) {
			dialog = new CustomDialog.Builder(this).setTextContentRes(R.string.reminder)
					.setPositiveButtonRes(R.string.retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							webView.clearCache(true);
							webView.loadUrl("");
							new LoadLinkTask().execute();
						}
					}).setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).build();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessageRes(resId);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves WebView history and state, which onRestoreInstanceState puts back.
		webView.saveState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
		// Marks the restore so a later initWebView does not load the URL over the restored state.
		restoring = true;
	}

	final class JScriptObjectInterfaceActivityLink extends JScriptObjectInterface {

		public JScriptObjectInterfaceActivityLink(Activity act, WebView web, WebChromeClient client) {
			super(act, web, client,false);
		}

		@JavascriptInterface
		public int isHaveResult() {
			
			// The shift binds before &, so the mask is 2, bit 1. For example, attribute 6 gives 1
			// and attribute 5 gives 0.
			return ((attribute & 0x0001 << 1) != 0) ? 1 : 0;
		}

		@JavascriptInterface
		public void loadActivityResult() {
			// Opens this activity again with the same id and attribute but the RESULT type.
			post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(ActCampusActivityLink.this, ActCampusActivityLink.class);
					intent.putExtra("activity_id", activityId);
					intent.putExtra("attribute", attribute);
					intent.putExtra("intent_link_type", LinkType.RESULT);
					CampusActivityManager.launchIntent(ActCampusActivityLink.this, intent);
				}
			});
		}

		@JavascriptInterface
		public void loadGame() {
			if (ActCampusActivityLink.this.isFinishing()) return;
			post(new Runnable() {
				@Override
				public void run() {
					// GAME pages open only for a logged-in user. Otherwise the login page is
					// shown.
					if (LoochaCookie.isLoggedIn()) {
						Intent intent = new Intent(ActCampusActivityLink.this, ActCampusActivityLink.class);
						intent.putExtra("activity_id", activityId);
						intent.putExtra("attribute", attribute);
						intent.putExtra("intent_link_type", LinkType.GAME);
						CampusActivityManager.launchIntent(ActCampusActivityLink.this, intent);
					} else {
						CampusActivityManager.startLoginPage(ActCampusActivityLink.this);
					}
				}
			});
		}

	}
}
