/*
 * Forwards a WebView's start, finish and error events to a listener held only weakly, so the
 * client does not keep that listener alive; a collected listener or an exception it throws is
 * silently skipped. Links are opened through WebContentUtil, and by default each finished page is
 * followed by a release of drawing caches and memory.
 */
package com.teltano.loochadroid.campuscloud;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltano.loochadroid.util.WebContentUtil;

import java.lang.ref.WeakReference;

public class WeakWebViewClient<T extends WebPageListener> extends WebViewClient {

    private WeakReference<T> listenerRef;
    /**
     * True unless the two-argument constructor passes false.
     */
    private boolean clearCacheOnFinish = true;

    public WeakWebViewClient(T t){
        listenerRef = new WeakReference<T>(t);
    }

    /**
     * @param t listener
     * @param flag true,page finish will clear memory and resources
     */
    public WeakWebViewClient(T t,boolean flag){
        listenerRef = new WeakReference<T>(t);
        clearCacheOnFinish = flag;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL itself, so the result of
        // WebContentUtil.openLink decides whether the page navigates.
        return WebContentUtil.openLink(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        try {
            if (listenerRef != null && listenerRef.get() != null)
                listenerRef.get().onPageStarted(view, url);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            if (listenerRef != null && listenerRef.get() != null)
                listenerRef.get().onPageFinished(view, url);
        } catch (Exception e) {
        }
        // Cleanup runs after the listener has seen the finished page, and super is called last.
        if(clearCacheOnFinish){
            view.clearAnimation();
            view.clearDisappearingChildren();
            view.destroyDrawingCache();
            view.freeMemory();
            System.gc();
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        try {
            if (listenerRef != null && listenerRef.get() != null)
                listenerRef.get().onPageError(view, errorCode, description, failingUrl);
        } catch (Exception e) {
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

}
