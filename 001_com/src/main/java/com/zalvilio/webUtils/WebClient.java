package com.zalvilio.webUtils;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps portal pages inside the web view and tells the handler when a page has loaded.
 */
public class WebClient extends WebViewClient {

    /** Message what sent when a page finishes loading; obj is its url. */
    public static final int PAGE_FINISHED = 0x100;

    private final Handler handler;

    public WebClient(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, PAGE_FINISHED, url));
        }
    }
}
