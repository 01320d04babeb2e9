/*
 * Runs a full-screen launch screen that either sends a fresh login to the product guide, goes
 * straight to the main screen, or shows one guide page for a limited time before opening the main
 * screen. onCreate builds the WebView and image view and attaches the presenter, and showGuidePage
 * shows the chosen page as an image or a web page. It also posts navRunnable on the WebView so the
 * main screen opens once the page's remain time, less the time since onCreate, has passed. Tapping
 * an image page can open its link and cancel that timer. WebView callbacks go through static
 * clients that hold the activity weakly and forward to overridable hooks, and onDestroy tears the
 * WebView down.
 */
package com.teltano.loochadroid.college;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.appui.ActNewMain;
import com.teltano.loochadroid.college.appui.ActProductGuide;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.college.mvp.presenter.CampusNavPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.CampusNavPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.CampusNavView;
import com.teltano.loochadroid.model.server.GuidePage;
import com.teltano.loochadroid.model.server.GuidePages;
import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.picasso.Target;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.lang.ref.WeakReference;

public class ActLoochaCampusNav extends ActSlidingBase<CampusNavPresenter<CampusNavView>> implements CampusNavView, Target {
    /**
     * Set in onCreate; showGuidePage subtracts the time elapsed since then from the page's display
     * time, so the wait is counted from creation rather than from when the page list arrives.
     */
    private long startTime;
    private ImageView navImage;

	@SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        // Passing 0 and 0 turns off the window animation for this screen's entrance.
        overridePendingTransition(0, 0);
		// The login state must be loaded before justLogin is read on the next line.
		AccountManager.loadLoginState();
		if(AccountManager.justLogin){
			MessageNoticeManager.getInstance().disableTypes(16);
			MessageNoticeManager.getInstance().disableTypes(17);
			MessageNoticeManager.getInstance().disableTypes(19);
			// The guide key includes the version code, so each new version code gets its own flag;
			// both flags live in the "store_first_login" store.
			ApplicationUtil.setBoolean(this, "cookie_first_new_version_guide_"+ApplicationUtil.getVersionCode(this), false, "store_first_login");
			ApplicationUtil.setBoolean(this, "cookie_first_install", false, "store_first_login");
			// Resetting the flag makes a later onCreate take the normal branch instead of opening
			// the guide again.
			AccountManager.justLogin = false;
			Intent intent = new Intent(this,ActProductGuide.class); 
			startActivity(intent);
			// Finishing here keeps Back from the guide from returning to this screen.
			this.finish();
		} else {
			setFullScreen(true);
            if(CollegeConfig.showNav) {
                setBodyLayout(R.layout.layout_new_nav);
                // The web view and image view are set up before the presenter is attached, because
                // showGuidePage uses both of them.
                initWebView();
                initImageView();
                setPresenter(new CampusNavPresenterImpl());
            } else {
                openMainActivity(this, true);
            }
			// The flag is cleared in both branches after it has been read, so the nav layout
			// depends only on its value at the check above.
			CollegeConfig.setShowNav(false);
			LoochaNavigation.onAccountReady();
		}
    }

	@Override
    public void startActivity(Intent intent) {
        // Every intent started from this activity, including the main screen opened by
        // openMainActivity, carries the "intent_from_nav" extra. A null intent skips the extra but
        // is still passed to super.
        if (null != intent)
            intent.putExtra("intent_from_nav", true);
        super.startActivity(intent);
        overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);

    }
    
    public static void openMainActivity(Activity activity, boolean fullScreen){
        // once: the nav page that opened the main screen has finished (the login's result or the
        // guide's timer come after)
        if (activity.isFinishing()) {
            return;
        }
    	activity.startActivity(new Intent(activity, ActNewMain.class));
		activity.finish();
    }

	@Override
	protected boolean isSlidingEnabled() {
		return false;
	}

	Runnable navRunnable;
    WebView webView;

    @SuppressLint("NewApi")
    @Override
    public void showGuidePage(final GuidePages guidePages, int index) {
        // Default wait in milliseconds, kept when the list is empty or the page's remain value
        // does not parse as a long.
        long remainTime = 5000;
        if (guidePages != null && guidePages.getList() != null && guidePages.getList().size() > 0) {
            // Out-of-range indexes wrap around; for example, index 5 with 3 pages shows page 2.
            if(index >= guidePages.getList().size()){
                index = index % guidePages.getList().size();
            }
            final GuidePage guidePage = guidePages.getList().get(index);
            try {
                // If parsing fails, the exception is swallowed and remainTime keeps its earlier
                // value.
                remainTime = Long.valueOf(guidePage.remain);
            } catch (Exception e) {
            }
            if ("2".equals(guidePage.type)) {
                // The image is loaded with this activity as the Target, so it appears only through
                // onBitmapLoaded.
                Picasso.getInstance().loadUrl(guidePage.addr).noFade().noPlaceholder().into(this);
                navImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The timer is cancelled only when openUrl reports that it opened the
                        // link. The main screen then opens from onActivityResult.
                        if(!TextUtils.isEmpty(guidePage.and) && LoochaNavigation.openUrl(ActLoochaCampusNav.this, guidePage.and)){
                            webView.removeCallbacks(navRunnable);
                        }
                    }
                });
            } else if ("1".equals(guidePage.type)) {
                webView.loadUrl(guidePage.addr);
                // Hides the navigation bar on API 14 and up, where that flag exists.
                if (AppContext.getSystemInfo().sdkVersion >= 14)
                    ActLoochaCampusNav.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // The runnable is created even when there are no pages, so the screen always moves on to
        // the main screen after the wait.
        navRunnable = new Runnable() {
            @Override
            public void run() {
                openMainActivity(ActLoochaCampusNav.this, true);
            }
        };
        if (startTime > 0) {
            // Example: remain 3000 and 1200 ms since onCreate gives a 1800 ms wait. With 6000 ms
            // elapsed the result is negative, so it becomes 1000. Exactly 3000 ms elapsed gives 0,
            // which posts at once.
            remainTime = remainTime - (System.currentTimeMillis() - startTime);
            if (0 > remainTime)
                remainTime = 1000;
        }
        // The runnable is posted on the WebView so that the click handler can cancel it with
        // removeCallbacks on the same view.
        webView.postDelayed(navRunnable, remainTime);
    }
    
    @Override
    public boolean isTranslucent() {
    	return true;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code or result opens the main screen; the isFinishing check in
		// openMainActivity stops it from opening twice.
		openMainActivity(this, false);
	}

	@Override
    public void onBitmapLoaded(Drawable d, Bitmap bitmap,
            Picasso.LoadedFrom from) {
    	 // A drawable is used before a bitmap. If both are null, the image stays hidden and the
    	 // timer still runs.
    	 if(d != null){
    		 showNavImage();
    		 navImage.setImageDrawable(d);
    	 }else{
    		 if(bitmap != null){
    			 showNavImage();
        		 navImage.setImageBitmap(bitmap);
    		 }
    	 }
    	
    }

    public void showNavImage() {
        navImage.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        // The image fades in from fully transparent to opaque over 800 ms.
        alphaAnimation.setDuration(800);
        navImage.startAnimation(alphaAnimation);
    }

	/**
	 * When a load fails, the image view is left untouched and the posted timer still opens the
	 * main screen.
	 */
	@Override
	public void onBitmapFailed(Drawable placeHolderDrawable) {
		
	}

	@Override
	public void onPrepareLoad(Drawable errorDrawable) {
		
	}

    public void initImageView(){
        navImage = (ImageView) findViewById(R.id.id_image_nav);
    }

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public void initWebView() {
        webView = (WebView) findViewById(R.id.id_web_view);
        webView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        webView.setWebViewClient(new NavWebViewClient(this));
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setDownloadListener(new DownloadIntentListener());
        WebSettings setting = webView.getSettings();
        // setDisplayZoomControls exists only from Honeycomb on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setting.setDisplayZoomControls(false);
        }
        setting.setJavaScriptEnabled(true);
        // 支持通过js打开新的窗口
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        //the two sentence makes the webview full screen
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        // dom
        setting.setDomStorageEnabled(true);

        setting.setGeolocationEnabled(true);
        setting.setBuiltInZoomControls(true);
        setting.setAllowFileAccess(true);
        // The app cache directory is built from the package name under /data/data.
        setting.setAppCachePath("/data/data/" + this.getPackageName() + "/cache_path/");
        setting.setAppCacheEnabled(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setSavePassword(true);
        setting.setLightTouchEnabled(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        // The trailing space separates the stock user agent from the app's suffix.
        String userAgent = setting.getUserAgentString() + " ";
        setting.setUserAgentString(userAgent + AppConstants.userAgentSuffix);
        Logger.debug("setUserAgentString", userAgent, AppConstants.userAgentSuffix);
        // Publish interface method
        webView.addJavascriptInterface(createJsInterface(), "mobile_Android");
        // Online, pages load normally. Offline, cached copies are used even when they are stale,
        // and the network is used only when nothing is cached.
        if (NetworkUtils.isNetworkConnected(this))
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        clearWebCacheOnce();
    }

    /**
     * Subclasses can replace the JavaScript bridge or enable its mobile mode; by default it is
     * built with false.
     */
    protected Object createJsInterface() {
        return new JScriptObjectInterface(this, webView, isMobileJsEnabled());
    }

    protected boolean isMobileJsEnabled() {
        return false;
    }

    protected void onPageStart(WebView view, String url) {
    }

    protected void onPageFinish(WebView view, String url) {
        // Makes the web view visible and fades it in over 800 ms once a page has loaded.
        webView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(800);
        webView.startAnimation(alphaAnimation);
    }

    protected void onReceiveError(WebView view, int errorCode,
                                  String description, String failingUrl) {
    }

    protected void onProgress(WebView view, int newProgress) {

    }

    private void clearWebCacheOnce() {
        // Skipped while logged out, so the one-time clear waits for a launch where the user is
        // logged in.
        if (!AccountManager.isLoggedIn())
            return;
        // The stored value 1 records that the clear has run, so the cache is wiped at most once
        // per stored preference.
        if (ApplicationUtil.getInt(this, "key_webview_cache_clear", CollegeConfig.prefFile, 0) < 1) {
            Logger.info("WebView", "clear cache");
            webView.clearCache(true);
            ApplicationUtil.setInt(this, "key_webview_cache_clear", 1, CollegeConfig.prefFile);
        }
    }

    /**
     * 系统级的下载任务处理
     */
    public static class DownloadIntentListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    final String contentDisposition, final String mimetype, final long contentLength) {
            // Hands the download URL to whatever app handles a VIEW intent, and ignores the other
            // parameters.
            Uri u = Uri.parse(url);
            Intent i = new Intent("android.intent.action.VIEW", u);
            // NEW_TASK is required because the intent is started from the application context
            // rather than from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AppContext.getInstance().startActivity(i);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    private static class ProgressChromeClient extends WebChromeClient {

        /**
         * A weak reference lets the activity be collected even while the WebView still holds this
         * client. Callbacks that arrive after that are ignored.
         */
        private WeakReference<ActLoochaCampusNav> activityRef;

        public ProgressChromeClient(ActLoochaCampusNav activity) {
            activityRef = new WeakReference<ActLoochaCampusNav>(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                if (activityRef != null && activityRef.get() != null) {
                    // Exceptions thrown by the hook are swallowed so they do not reach the
                    // WebView.
                    activityRef.get().onProgress(view, newProgress);
                }
            } catch (Exception e) {
            }
        }

    }

    private static class NavWebViewClient extends WebViewClient {
        private WeakReference<ActLoochaCampusNav> activityRef;

        public NavWebViewClient(ActLoochaCampusNav activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().onPageStart(view, url);
                }
            } catch (Exception e) {

            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Drawing caches and memory are released on every page finish, before the activity's
            // hook runs.
            view.clearAnimation();
            view.clearDisappearingChildren();
            view.destroyDrawingCache();
            view.freeMemory();
            System.gc();
            try {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().onPageFinish(view, url);
                }
            } catch (Exception e) {

            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            try {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().onReceiveError(view, errorCode, description, failingUrl);
                }
            } catch (Exception e) {
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // The load is cancelled on any SSL error, so pages with certificate problems are never
            // shown.
            handler.cancel();
        }
    }

	@Override
	protected void onDestroy() {
		try {
			// Loading stops and the view is blanked first; then it is detached from its parent
			// before destroy. A null parent throws, which the catch below only prints.
			if (webView != null) {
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
				((ViewGroup) webView.getParent()).removeView(webView);
				webView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		// super.onDestroy runs even when the teardown above throws.
		super.onDestroy();
	}
}
