/*
 * Sets up a WebView for the app's pages and tears one down. setupWebView turns on JavaScript, DOM
 * and database storage, zoom, file access and the app cache. It appends a suffix to the user
 * agent, exposes the script object to page JavaScript as "mobile_Android", attaches the given
 * clients and picks the cache mode from the network state. It ends by calling clearWebViewCache,
 * which clears the cache only while a stored preference counter is below 1.
 */
package com.teltano.loochadroid.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.Logger2;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.SystemUtil;

public class WebViewUtil {

    public static void setupWebView(Context context, WebView webView, boolean supportHardAcceleration,
                                    WebViewClient webViewClient, WebChromeClient chromeClient, DownloadListener downloadListener,
                                    JScriptObjectInterface scriptObject) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        // On API 11 and up, a true supportHardAcceleration puts the view on a software layer;
        // false leaves the layer type as it is.
        if (Build.VERSION.SDK_INT >= 11 && supportHardAcceleration) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setHorizontalScrollBarEnabled(false);
        setting.setLoadWithOverviewMode(true);
        setting.setDomStorageEnabled(true);
        setting.setGeolocationEnabled(true);
        setting.setBuiltInZoomControls(true);
        setting.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= 11) {
            setting.setDisplayZoomControls(false);
        }
        setting.setAllowFileAccess(true);
        // The cache path sits under the package's data directory; for example, package name p
        // gives /data/data/p/cache_path/.
        setting.setAppCachePath("/data/data/" +
                context.getPackageName() + "/cache_path/");
        setting.setAppCacheEnabled(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setSavePassword(true);
        setting.setLightTouchEnabled(true);
        setting.setPluginState(PluginState.ON);
        // The trailing space keeps the default agent string and the app suffix apart.
        String userAgentString = setting.getUserAgentString() + " ";
        setting.setUserAgentString(userAgentString + AppConstants.USER_AGENT_SUFFIX);
        Logger2.debug("setUserAgentString", new Object[]{userAgentString, AppConstants.USER_AGENT_SUFFIX});
        setting.setRenderPriority(RenderPriority.HIGH);
        webView.addJavascriptInterface(scriptObject, "mobile_Android");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // When online, pages use normal HTTP caching; when offline, cached copies are used even if
        // expired, and the network is tried only when no copy exists.
        if (NetworkUtils.isNetworkConnected(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        WebViewUtil.clearWebViewCache(context,webView);
    }

    /**
     * A null view is allowed and System.gc runs either way; destroy comes last because a destroyed
     * WebView must not be called again.
     */
    public static void destroyWebView(WebView mWebView) {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.stopLoading();
            mWebView.clearFormData();
            mWebView.clearAnimation();
            mWebView.clearDisappearingChildren();
            mWebView.clearView();
            mWebView.loadUrl("about:blank");
            mWebView.clearHistory();
            mWebView.destroyDrawingCache();
            mWebView.freeMemory();
            mWebView.destroy();
        }
        System.gc();
    }
    /**
     * clearCache(true) also removes disk files. It runs only when LoochaCookie asks for it and the
     * stored counter, which defaults to 0, is below 1. Writing 1 afterwards makes every later call
     * skip clearing until that preference changes.
     */
    public static void clearWebViewCache(Context context, WebView mWebView) {
        if (mWebView != null && LoochaCookie.needClearWebViewCache()) {
            int clearCount = SystemUtil.getInt2(context, "key_webview_cache_clear", CampusSettings.PREFS_NAME, 0);
            if (clearCount < 1) {
                Logger2.info("WebView", new Object[]{"clear cache"});
                mWebView.clearCache(true);
                SystemUtil.putInt(context, "key_webview_cache_clear", 1, CampusSettings.PREFS_NAME);
            }
        }
    }
}
