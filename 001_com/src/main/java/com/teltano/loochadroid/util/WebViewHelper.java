/*
 * Configures a WebView in one call and tears one down in another. setupWebView applies display,
 * JavaScript, storage, zoom, cache and user agent settings, attaches the caller's client, chrome
 * client, download listener and script bridge, and picks a cache mode from current connectivity.
 * It ends with clearWebViewCache, which uses an integer flag in the campus_cookie_prefs
 * preferences, shared across calls, to clear the cache only the first time a logged-in user
 * reaches it. destroyWebView is the counterpart for a view that is no longer needed.
 */
package com.teltano.loochadroid.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.NetworkUtils;

public class WebViewHelper {

    public static void setupWebView(Context context, WebView webView, boolean isLayer, WebViewClient webViewClient, WebChromeClient webChromeClient, DownloadListener downloadListener, JScriptObjectInterface jScriptObjectInterface) {
        // Color 0 is fully transparent, so the hosting layout shows through until the page paints.
        webView.setBackgroundColor(0);
        // setLayerType exists from API 11; a software layer is used only when the caller asks for
        // it through isLayer.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            if (isLayer) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 去掉WebView的滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webSettings.setLoadWithOverviewMode(true);
        // 是否使用 DOM storage API
        webSettings.setDomStorageEnabled(true);
        // 是否支持地理定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // 是否支持内置数据库
        webSettings.setDatabaseEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        }
        // 是否支持本地文件访问
        webSettings.setAllowFileAccess(true);
        // 设置cache目录
        webSettings.setAppCachePath("/data/data/"
                + context.getPackageName() + "/cache_path/");
        webSettings.setAppCacheEnabled(true);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 保存密码
        webSettings.setSavePassword(true);
        webSettings.setLightTouchEnabled(true);
        // 开启插件支持
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Example: a default agent "X" becomes "X " followed by AppConstants.USER_AGENT_SUFFIX.
        String ua = webSettings.getUserAgentString();
        ua = ua + " ";
        webSettings.setUserAgentString(ua + AppConstants.USER_AGENT_SUFFIX);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Page scripts reach the given object through the global name mobile_Android.
        webView.addJavascriptInterface(jScriptObjectInterface, "mobile_Android");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setDownloadListener(downloadListener);

        // Mixed content modes exist from Lollipop; compatibility mode lets an HTTPS page load some
        // HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Online, normal cache rules apply; offline, cached copies are used even when stale, and
        // the network only when nothing is cached.
        if (NetworkUtils.isNetworkConnected(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Runs last, so the one-time clear applies to the view just configured.
        clearWebViewCache(context, webView);
    }

    /**
     * Hides the view, stops loading and empties its state before destroy(). A null view skips all
     * of that, but the garbage collector request still runs.
     */
    public static void destroyWebView(WebView webView) {
        if (webView != null) {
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
        System.gc();
    }

    /**
     * Clears the cache, disk files included, only when a view is given, the user is logged in and
     * key_webview_cache_clear (default 0) is below 1. It then stores 1, so every later call skips
     * the clear.
     */
    public static void clearWebViewCache(Context context, WebView webView) {
        if (webView != null && LoochaCookie.isLoggedIn()) {
            int webViewCacheClear = ApplicationUtil.getInt(context, "key_webview_cache_clear", "campus_cookie_prefs", 0);
            if (webViewCacheClear < 1) {
                webView.clearCache(true);
                ApplicationUtil.setInt(context, "key_webview_cache_clear", 1, "campus_cookie_prefs");
            }
        }
    }

}
