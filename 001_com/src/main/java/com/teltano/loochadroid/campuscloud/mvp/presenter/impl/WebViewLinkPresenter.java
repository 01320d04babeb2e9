/*
 * Shows an activity link in a WebView, titled from the intent or from the link type. With no url
 * in the intent, LinkFetchTask fetches the link for linkType off the UI thread. For GAME it first
 * refuses when fewer than three contacts sync or USB debugging is on, and shows a reminder dialog
 * instead. While resumed, a ten-second repeating check re-shows that dialog for games. After
 * onStop, a short background check sets needReload if the app goes to the background, and onStart
 * then reloads. A JavaScript bridge opens result and game pages and supplies the share data used
 * by setProgress.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WebPagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.TextPromptView;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class WebViewLinkPresenter extends BaseWebPresenter<TextPromptView> implements WebPagePresenter<TextPromptView> {

	private static final String TAG = WebViewPresenter.class.getSimpleName();

	/**
	 * Bit flags from the intent, 0 when absent. The bridge tests the 2 bit and forwards the whole
	 * value to the pages it opens.
	 */
	private long attribute;
	private String title;
	/**
	 * The intent url, or the link that LinkFetchTask returns; saved in onSaveInstanceState.
	 */
	private String url;
	JScriptObjectInterface jsInterface;
	private String activityId;
	private CustomDialog dialog;

	public static enum LinkType {
		DETAIL, RESULT, GAME, VOTEDESC
	}

	/**
	 * DETAIL unless the intent supplies a type. It picks the fallback title, the kind of link
	 * requested and the failure message.
	 */
	private LinkType linkType = LinkType.DETAIL;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the presenter;
	 * refreshRunnable runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Written from the background check thread and read in onStart, so access goes through the
	 * accessors, which are synchronized on the presenter.
	 */
	public boolean needReload = false;

	public synchronized boolean isNeedReload() {
		return needReload;
	}

	public synchronized void setNeedReload(boolean needReload) {
		this.needReload = needReload;
	}

	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			url = intent.getStringExtra("intent_url");
			if (intent.hasExtra("activity_id")) {
				activityId = intent.getStringExtra("activity_id");

			}
			attribute = intent.getLongExtra("attribute", 0);
			if (intent.hasExtra("intent_link_type")) {
				// Unchecked cast; the extra must hold a LinkType.
				linkType = (LinkType) intent.getSerializableExtra("intent_link_type");
			}
			// A non-empty intent title wins. Otherwise the link type picks a default title, and
			// RESULT falls through to the result string.
			if (!TextUtils.isEmpty(title)) {
				getView().setPromptText(title);
			} else {
				if (linkType == LinkType.DETAIL) {
					getView().setPromptText(getContext().getString(R.string.str_campus_young_detail));
				} else if (linkType == LinkType.GAME) {
					getView().setPromptText(getContext().getString(R.string.str_campus_young_game));
				} else if (linkType == LinkType.VOTEDESC) {
					getView().setPromptText(getContext().getString(R.string.str_campus_young_vote_detail));
				} else {
					getView().setPromptText(getContext().getString(R.string.str_campus_young_result));
				}
			}
		}
		
		getView().setTitleRes(0);

		// With no url the link is fetched asynchronously; a url that is given is passed through
		// HttpClient2.buildUrl before it loads.
		if (TextUtils.isEmpty(url)) {
			new LinkFetchTask().execute();
		} else {
			String fullUrl = HttpClient2.buildUrl(url);
			getView().getContentWebView().loadUrl(fullUrl);
		}
		// Clears any pending reload so that onStart does not reload the page that has just loaded.
		setNeedReload(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cancels the check that onStop started before needReload is read.
		stopBackgroundCheck();

		// The onStop check sets this flag when the app went to the background; the cache is
		// cleared before the reload.
		if ((getView().getContentWebView() != null) && (isNeedReload())) {
			getView().getContentWebView().clearCache(true);
			getView().getContentWebView().reload();
			setNeedReload(false);
		}
	}

	@Override
	public void onResume() {
		if (handler != null) {
			// Removing before posting leaves only one pending refresh, and the first check runs
			// ten seconds after resume.
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, 10 * 1000);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (handler != null) {
			// Stops the periodic USB check while the screen is paused.
			handler.removeCallbacks(refreshRunnable);
		}
		super.onPause();
	}

	private class LinkFetchTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			return fetchLinkUrl(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleFetchResult(result);
		}

		protected String fetchLinkUrl(Integer[] params) {
			// 1709 stays as the value for RESULT and the other types replace it; the number is
			// sent as a string link type.
			int linkType = 1709;
			if (WebViewLinkPresenter.this.linkType == LinkType.DETAIL) {
				linkType = 1708;
			} else if (WebViewLinkPresenter.this.linkType == LinkType.GAME) {
				// This runs on the task's background thread, so syncing contacts does not block
				// the UI.
				int contracts = InviteProcessor.getInstance().syncContacts(LoochaApplication.getInstance());
				// Fewer than three contacts returns the simulator marker before USB is checked;
				// for example, 2 contacts gives "status_simulator". Either marker skips the link
				// request.
				if (contracts < 3) {
					return "status_simulator";
				} else if (ApplicationUtil.isUsbDebugging()) {
					return "status_usb";
				}
				linkType = 1711;
			} else if (WebViewLinkPresenter.this.linkType == LinkType.VOTEDESC) {
				linkType = 1713;
			}
			String linkUrl = ActivityProcessor.getInstance().getActivityLink(String.valueOf(0), activityId, String.valueOf(linkType));
			// A blank link becomes null, which handleFetchResult treats as a failure.
			return CommonTextUtils.isBlank(linkUrl) ? null : HttpClient2.buildUrl(linkUrl);
		}

		protected void handleFetchResult(String result) {
			// The marker strings must match the ones fetchLinkUrl returns. Either marker shows the
			// reminder, but only while the activity is not finishing.
			if ("status_usb".equals(result)) {// 显示游戏防作弊弹窗
				if (!getContext().isFinishing()) {
					showRemindDialog(R.string.remind_game_warn_usb);
				}
			} else if ("status_simulator".equals(result)) {
				if (!getContext().isFinishing()) {
					showRemindDialog(R.string.remind_game_warn_simulator);
				}
			} else {
				// A failed fetch stores null here, so onSaveInstanceState then saves no url.
				url = result;
				if (CommonTextUtils.isBlank(result)) {
					// The failure text defaults to the result message and is replaced for each
					// other link type; the toolbar is then hidden.
					int strRes = R.string.str_campus_young_result_failure;
					if (linkType == LinkType.DETAIL) {
						strRes = R.string.str_campus_young_detail_failure;
					} else if (linkType == LinkType.GAME) {
						strRes = R.string.str_campus_young_game_failure;
					} else if (linkType == LinkType.VOTEDESC) {
						strRes = R.string.str_campus_young_vote_detail_failure;
					}
					getView().setToolbarVisible(false);
					ToastHelper.showToastWithDuration(getContext(), strRes, Toast.LENGTH_SHORT, 1);
				} else {
					// Nothing loads if the WebView or the activity is gone by the time the task
					// completes.
					if ((getView().getContentWebView() == null) || (getContext().isFinishing())) {
						return;
					}
					getView().setToolbarVisible(true);
					getView().setTitleRes(View.GONE);
					getView().getContentWebView().clearCache(true);
					getView().getContentWebView().loadUrl(result);
				}
			}
		}
	}

	/**
	 * Reposts itself every ten seconds until onPause removes it. Only GAME pages react, by showing
	 * the USB reminder.
	 */
	Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, 10 * 1000);
			if (linkType == LinkType.GAME && ApplicationUtil.isUsbDebugging()) {
				showRemindDialog(R.string.remind_game_warn_usb);
			}
		}
	};

	

	/**
	 * Builds one dialog lazily and reuses it, changing only its message. The dialog cannot be
	 * cancelled by back or an outside touch, and show is skipped while it is visible, so repeated
	 * checks don't stack dialogs.
	 */
	void showRemindDialog(int messageRes) {
		if (dialog == null) {
			dialog = new CustomDialog.Builder(getContext()).setTextContentRes(R.string.reminder)
					.setPositiveButtonRes(R.string.retry, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getView().getContentWebView().clearCache(true);
							// Loads an empty url and fetches the link again, which reruns the
							// contact and USB checks for GAME.
							getView().getContentWebView().loadUrl("");
							new LinkFetchTask().execute();
						}
					}).setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getContext().finish();
						}
					}).build();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessageRes(messageRes);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Single-thread executor for the background check: created in onStop and shut down by
	 * stopBackgroundCheck.
	 */
	private ScheduledExecutorService executor = null;
	private Runnable backgroundCheck = null;

	@Override
	public void onStop() {
		super.onStop();
		// The executor and the runnable are reused across stops until stopBackgroundCheck clears
		// them.
		if (executor == null) {
			executor = Executors.newScheduledThreadPool(1);
			backgroundCheck = new Runnable() {

				@Override
				public void run() {
					long currentTimeMillis = System.currentTimeMillis();
					boolean exit = false;
					// Busy-polls for up to 3000 ms. If the app goes to the background in that
					// window, needReload is set, unless shutdownNow has already interrupted the
					// thread.
					while (!exit && !Thread.currentThread().isInterrupted()) {
						if (LoochaApplication.isBackground()) {
							// Holds the same lock as stopBackgroundCheck, so the interrupt check
							// and the flag write cannot interleave with a shutdown.
							synchronized (WebViewLinkPresenter.this) {
								if (!Thread.currentThread().isInterrupted()) {
									setNeedReload(true);
								}
							}
							exit = true;
						}
						if (System.currentTimeMillis() - currentTimeMillis > 3000) {
							exit = true;
						}
					}

				}
			};
		}
		executor.execute(backgroundCheck);

	}

	@Override
	public void onDestroy() {
		stopBackgroundCheck();
		super.onDestroy();
		// Clears the inherited webChromeClient after the base teardown has run.
		webChromeClient = null;
	}

	/**
	 * Synchronized on the presenter, like the flag write in the check. After this returns, the
	 * interrupted check can no longer set needReload.
	 */
	private synchronized void stopBackgroundCheck() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
			backgroundCheck = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same keys initUIData reads, together with the WebView's own state.
		if (url != null) {
			outState.putString("intent_url", url);
		}
		if (title != null) {
			outState.putString("title", title);
		}
		getView().getContentWebView().saveState(outState);
	};

	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		getView().getContentWebView().restoreState(savedState);
	}

	@Override
	public JScriptObjectInterface createJsInterface() {
		// Kept in jsInterface because onPageFinished and setProgress use it directly, so it must
		// exist before those run.
		jsInterface = new JScriptObjectInterfaceActivityLink(getContext(), getView().getContentWebView(), webChromeClient);
		return jsInterface;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// A non-empty page title replaces the prompt text that initUIData set.
		if (!TextUtils.isEmpty(view.getTitle())) {
			getView().setPromptText(view.getTitle());
		}
		
		// When the bridge allows it, the share url is the page url with AppConstants.getUrlPart()
		// removed.
		if (jsInterface.isCanChangeValue()) {
			jsInterface.shareTitle = view.getTitle();
			jsInterface.shareHttpUrl = url.replace(AppConstants.getUrlPart(), "");
		}
		// Sends the body text and the first image src to the bridge's setTextAndImage. Each &&
		// chain gives a falsy value instead of throwing when an element is missing.
		view.loadUrl("javascript:window.mobile_Android.setTextAndImage(" + "window.document.getElementsByTagName('body')"
				+ " && document.getElementsByTagName('body')[0]" + " && window.document.getElementsByTagName('body')[0].innerText,"
				+ " window.document.getElementsByTagName('img')" + " && window.document.getElementsByTagName('img')[0]"
				+ " && window.document.getElementsByTagName('img')[0].src);");
	}

	@Override
	public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
		super.onPageError(view, errorCode, description, failingUrl);
		ToastHelper.showTextToast(getContext(), getContext().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
	}

	@SuppressLint("NewApi")
	@Override
	public void setProgress(int resId) {
		// All three actions need a share url; with none set, the click does nothing.
		if (!TextUtils.isEmpty(jsInterface.shareHttpUrl)){
			if(resId == R.id.id_copy_from_webview){
				ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData textData = ClipData.newPlainText(null, jsInterface.shareHttpUrl);
				clipboard.setPrimaryClip(textData);
				
				ToastHelper.showToastWithDuration(getContext(), R.string.copy_url_clipboard, Toast.LENGTH_SHORT,1);
			}
			else if(resId == R.id.id_jumps_from_webview){
				Uri content_url = Uri.parse(jsInterface.shareHttpUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
				getContext().startActivity(intent);
			}
			else if(resId == R.id.id_share_from_webview){
				jsInterface.shareDefault();
			}
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url) {
		super.onPageStarted(view, url);
		// Runs when the bridge reports that back navigation is not allowed. One second later the
		// history and cache are cleared, and the flag is set to "true" so later page starts skip
		// this.
		if (jsInterface != null && !jsInterface.isCanBack()) {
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
	
	/**
	 * Bridge for activity-specific calls from the page, reading the presenter's attribute and
	 * activityId.
	 */
	final class JScriptObjectInterfaceActivityLink extends JScriptObjectInterface {

		public JScriptObjectInterfaceActivityLink(Activity context, WebView webView, WebChromeClient webChromeClient) {
			super(context, webView, webChromeClient, false);
		}

		/**
		 * Returns an int the page can test. For example, attribute 3 gives 1 and attribute 4 gives
		 * 0.
		 */
		@JavascriptInterface
		public int isHaveResult() {
			// bit 2 of the attribute flags marks an activity with results
			return (attribute & 2L) != 0 ? 1 : 0;
		}

		@JavascriptInterface
		public void loadActivityResult() {
			// JavaScript bridge calls arrive on a WebView background thread, so the launch is
			// posted rather than run directly.
			post(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(WebViewLinkPresenter.this.getContext(), ActWebView.class);
					intent.putExtra("activity_id", activityId);
					intent.putExtra("attribute", attribute);
					intent.putExtra("use_link_activity", true);
					// Opens another ActWebView with no url, so the link is fetched for RESULT with
					// the same id and attribute.
					intent.putExtra("intent_link_type", LinkType.RESULT);
					CampusActivityManager.launchIntent(WebViewLinkPresenter.this.getContext(), intent);
				}
			});
		}

		@JavascriptInterface
		public void loadGame() {
			if (!WebViewLinkPresenter.this.getContext().isFinishing()) {
				post(new Runnable() {

					@Override
					public void run() {
						// A user who is not logged in is sent to the login page instead of the
						// game.
						if (LoochaCookie.isLoggedIn()) {
							Intent intent = new Intent(WebViewLinkPresenter.this.getContext(), ActWebView.class);
							intent.putExtra("activity_id", activityId);
							intent.putExtra("attribute", attribute);
							intent.putExtra("use_link_activity", true);
							intent.putExtra("intent_link_type", LinkType.GAME);
							CampusActivityManager.launchIntent(WebViewLinkPresenter.this.getContext(), intent);
						} else {
							CampusActivityManager.startLoginPage(WebViewLinkPresenter.this.getContext());
						}
					}
				});
			}
		}
	}

}
