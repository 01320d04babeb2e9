/*
 * Shows a space message detail page in a WebView that can play video full screen, and handles
 * sharing, comment syncing and page lifecycle. Loaded data arrives through notifyDataLoaded, which
 * routes it to loadMessage. loadMessage hands it to the base handling and then starts
 * CommentInfoLoader for the message's owner and id. setupWebView wires a chrome client that
 * changes window flags on fullscreen toggles and forwards progress to the view. It also adds a
 * download listener that passes URLs to an external viewer, and page callbacks that switch the
 * view's full-screen and playing states. The inherited cacheData and shareDialog are shared by
 * save, selectIndex and onActivityResult.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.WebPageListener;
import com.teltano.loochadroid.campuscloud.WeakWebViewClient;
import com.teltano.loochadroid.campuscloud.appui.ActWebViewComment;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.VideoPlayerView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.widget.VideoEnabledWebChromeClient;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.util.WebViewHelper;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class MessageDetailPresenter5 extends SpaceMessagePresenter3<CacheSpaceMessage, VideoPlayerView<CacheSpaceMessage>> implements WebPageListener, DetailPresenter<CacheSpaceMessage, VideoPlayerView<CacheSpaceMessage>> {

	@Override
	protected void notifyDataLoaded(CacheSpaceMessage cacheSpaceBase) {
		this.loadMessage(cacheSpaceBase);
	}

	@Override
   	protected CacheSpaceMessage createCacheData() {
   		return this.createSpaceMessage();
   	}

   	@Override
	public void initUIData() {
		// The extra is read before the base init; a missing intent counts as false.
		boolean needSoftwareLayer = getContext().getIntent() != null
				? getContext().getIntent().getBooleanExtra("need_software_layer", false) : false;
		super.initUIData();
		// setupWebView casts getContext() to Activity, so this presenter must run inside an
		// Activity.
		this.setupWebView(getContext(), getView().getWebView(), needSoftwareLayer);
	}

	@Override
	protected Uri getQueryUri() {
		return ContentUris2.SPACE_MESSAGE_URI;
	}

    protected CacheSpaceMessage createSpaceMessage() {
        return new CacheSpaceMessage();
    }

    protected void loadMessage(CacheSpaceMessage cacheSpaceMessage) {
    	// Base handling runs first, then comment syncing starts with this message's ids.
    	super.notifyDataLoaded(cacheSpaceMessage);
		this.loadComments(cacheSpaceMessage);
    }

	@Override
	protected Class getProcessorClass() {
		return SpaceMessageProcessor.class;
	}

	@Override
	public void save() {
		// Nothing launches until data has loaded; the whole cached message goes to the comment
		// screen as the "cache_element" extra.
		if (cacheData != null) {
			Intent intent = new Intent();
			intent.setClass(getContext(), ActWebViewComment.class);
			intent.putExtra("cache_element", cacheData);
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}

	/**
	 * The chrome client gets the view's non-video and video-region views so it can swap them when
	 * a video goes full screen; no loading view is passed.
	 */
	public void setupWebView(Context context, WebView jsWebView, boolean needSoftwareLayer) {        VideoEnabledWebChromeClient videoEnabledWebChromeClient = new FullscreenChromeClient(
                this,
                (Activity) getContext(),
                getView().getNonVideoView(),
                getView().getVideoRegionView(),
                null,
                jsWebView);
		videoEnabledWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.OnToggledFullscreenListener() {
			@Override
			@SuppressLint("NewApi")
			public void onToggledFullscreen(boolean fullscreen) {
				// Entering full screen ORs FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON into the window
				// flags and leaves the rest untouched; leaving clears just those two with an AND
				// NOT.
				if (fullscreen) {
					WindowManager.LayoutParams attrs = getContext().getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getContext().getWindow().setAttributes(attrs);
					// setSystemUiVisibility needs API 14, so older devices get only the flag
					// changes.
					if (android.os.Build.VERSION.SDK_INT >= 14) {
						getContext().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				} else {
					WindowManager.LayoutParams attrs = getContext().getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getContext().getWindow().setAttributes(attrs);
					if (android.os.Build.VERSION.SDK_INT >= 14) {
						getContext().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}
			}
		});
		// WeakWebViewClient is built on this presenter, which implements WebPageListener, so page
		// start, finish and error events come back to the methods below. The JavaScript interface
		// takes the view's own WebView rather than the jsWebView argument.
		WebViewHelper.setupWebView(context, jsWebView, needSoftwareLayer, new WeakWebViewClient(this), videoEnabledWebChromeClient, new DownloadStartListener(),
				new JScriptObjectInterface((Activity) getContext(), getView().getWebView(), false));
    }

    @Override
	public void selectIndex(int position) {
		((ActSlidingFrame)getContext()).hideKeyboard();
		// type collects one bit per available share field: 2 for an image, 0x10 for a link, 1 for
		// text or title.
		int type = 0;
		((ActSlidingFrame)getContext()).closeMenu();
		if (cacheData != null) {
			SpaceContent content = cacheData.getMessage_content();
			if (content != null) {
				String title = content.message_title;
				String text = content.text_message;
				String link = content.web_link;
				String thumbnail = content.large_image;
				// The dialog gets its title, text, link and thumbnail only on the first call.
				// Later calls reuse it and only re-set the image, URL and data below.
				if(shareDialog == null) {
					shareDialog = ShareDialogFactory.createShareDialogNew(getContext(),position,null);
					shareDialog.setShareListener(this);
					shareDialog.initShareItems();
					shareDialog.setShareInfo(title, text, link, thumbnail, false);
				}
				shareDialog.show();
				if (!TextUtils.isEmpty(thumbnail)) {
					shareDialog.setImageUrl(thumbnail);
					type = type | 2;
				}
				if (!TextUtils.isEmpty(link)) {
					shareDialog.setShareUrl(link);
					type = type | 0x10;
				}
				// Either a text or a title is enough to set the text bit.
				if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(title)) {
					shareDialog.setShareData(null, title, text);
					type = type | 1;
				}
				// image, link and text all present
				if(type == 19) {
					type = 17;
				}
				shareDialog.setShareType(type);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to the Tencent SDK only when the dialog exists and holds a QQ
		// share object.
		if(shareDialog != null && shareDialog.getQqShare() != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQqShare());
		}
	}

	/**
	 * Cleared by refreshDetail. After that, onPause skips the base pause handling.
	 */
	boolean pageActive = true;

	@Override
	public void refreshDetail() {
		// Only sets the flag; no reload happens here.
		pageActive = false;
	}

	@Override
	public void onPause() {
		if (pageActive) {
			super.onPause();
		}
	}

	@Override
	public void onPageStarted(WebView webView, String url) {
		// Start of a page load sets full screen and playing; finishing turns full screen off but
		// keeps playing; an error clears both.
		getView().setFullScreen(true);
		getView().setPlaying(true);
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		getView().setFullScreen(false);
		getView().setPlaying(true);
	}

	@Override
	public void onPageError(WebView webView, int i, String s, String s1) {
		getView().setFullScreen(false);
		getView().setPlaying(false);
	}

	/**
	 * Reached from FullscreenChromeClient.onProgressChanged.
	 */
	protected void onProgressUpdate(WebView webView, int progress) {
		getView().setProgress(progress);
	}

	static class DownloadStartListener implements DownloadListener {

		@Override
		public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			// Hand the download over to the system browser
			Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
			viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// Launched from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
				// set. Any exception from the launch is caught and printed, so the download
				// callback does not throw.
				CampusActivityManager.launchIntent(LoochaApplication.getInstance(), viewIntent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Holds the presenter through a WeakReference so the WebView's chrome client does not keep it
	 * alive; progress updates stop once it is collected.
	 */
	static class FullscreenChromeClient extends VideoEnabledWebChromeClient {

		private WeakReference<MessageDetailPresenter5> presenterRef;

		public FullscreenChromeClient(MessageDetailPresenter5 presenter, Activity activity, View nonVideoView, ViewGroup videoViewContainer, View loadingView, WebView webView) {
			super(activity, nonVideoView, videoViewContainer, loadingView, webView);
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void onProgressChanged(WebView webView, int progress) {
			try {
				// Any exception from the progress update is swallowed.
				if (presenterRef != null && presenterRef.get() != null) {
					presenterRef.get().onProgressUpdate(webView, progress);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is torn down only after the base destroy has run.
		WebViewHelper.destroyWebView(getView().getWebView());
	}

	private void loadComments(CacheSpaceMessage cacheSpaceMessage) {
		Bundle bundle = new Bundle();
		bundle.putString("owner_id", cacheSpaceMessage.getOwner_id());
		bundle.putString("message_id", cacheSpaceMessage.getMessage_id());
		// Uses the fixed id id_comment_info; the loader removes itself when it finishes.
		initLoader(R.id.id_comment_info, bundle, new CommentInfoLoader(getContext(), this));
	}

	/**
	 * Yields Void; its work is the side effect of the comment sync call.
	 */
	static class CommentInfoLoader extends HTTPDataLoader<Void, MessageDetailPresenter5> {

		public CommentInfoLoader(Context context, MessageDetailPresenter5 mPresenter) {
			super(context, mPresenter);
		}

		@Override
		public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return fetchComments();
		}

		@Override
		public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
			super.onLoadFinished(loader, data);
			// Destroying the loader on finish lets a later loadComments start a fresh run under
			// the same id.
			if (getPresenter() != null) {
				getPresenter().destroyLoader(loader.getId());
			}
		}

		public Void fetchComments() throws ConnectException, HttpException, HttpRequestStatusException {
			// Reads the ids that loadComments put into the bundle; the method always returns null.
			String ownerId = getBundleArgs().getString("owner_id");
			String messageId = getBundleArgs().getString("message_id");
			ProcessorFactory.getProcessor(CommentSyncProcessor.class).postComment(String.valueOf(0), messageId, ownerId, 0,
					getPresenter().getProcessorClass(), getPresenter().source);
			return null;
		}
	}
}
