/*
 * Watches a WebView that shows an authorization page. It reports page progress to a weakly held
 * dialog listener, and turns a redirect to the SDK's redirect URL into a call on the SDK-wide auth
 * listener. Each page start is passed to handleRedirectUrl, and when that method recognizes the
 * redirect, the dialog is finished. Load errors go to both listeners, while SSL errors cancel the
 * load.
 */
package com.meltavex.api.connect.android.auth;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltano.share.AuthDialogListener;
import com.meltavex.api.connect.android.CursorAdapterBase;
import com.meltavex.api.connect.android.RenrenSdk;
import com.meltavex.api.connect.android.exception.RenrenAuthError;

import java.lang.ref.WeakReference;

public class AuthWebViewClient extends WebViewClient {
    /** The sdk. */
    private RenrenSdk sdk;

    /** The listener. */
    private WeakReference<AuthDialogListener> listenerRef;

    /** The log tag. */
    private String logTag = AuthWebViewClient.class.getSimpleName();

    /**
     * Instantiates a new auth web view client.
     * 
     * @param listener the listener
     */
    public AuthWebViewClient(AuthDialogListener listener) {
        // Held weakly so this client does not keep the dialog alive; every callback checks for a
        // cleared reference before using it.
        listenerRef = new WeakReference<AuthDialogListener>(listener);
        // The singleton is fetched once; its redirect URL and auth listener are read afresh on
        // each use.
        sdk = RenrenSdk.getInstance();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(logTag, "Webview loading URL: " + url);
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onPageLoadStarted();
            // The redirect is only checked while the dialog listener is still reachable. A true
            // result means the outcome was already dispatched, so the dialog is closed.
            if (handleRedirectUrl(url)) {
                listenerRef.get().finish();
            }
        }
        super.onPageStarted(view, url, favicon);
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The SDK listener is told first and regardless of the dialog; the numeric error code is
        // passed as its decimal string.
        sdk.getAuthListener().onError(new RenrenAuthError(String.valueOf(errorCode), description, failingUrl));

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onLoadError(description);
            listenerRef.get().finish();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onPageLoadFinished();
        }
    }

    /**
     * Checks if is redirect url and, if so, dispatches its result.
     * 
     * @param url the url
     * @return true, if is redirect url
     */
    public boolean handleRedirectUrl(String url) {
        // A URL containing "display" anywhere, or the login_deny page, is treated as an ordinary
        // page and never dispatched.
        if (url.contains("display")||url.startsWith("http://graph.meltavex.com/login_deny/")) {
            return false;
        }

        String url2 = sdk.getRedirectUrl();
        // Prefix match, so the redirect URL followed by any path or query counts; its parameters
        // are parsed into a Bundle.
        if (url.startsWith(url2)) {
            Bundle values = CursorAdapterBase.parseUrl(url);
            String error = values.getString("error");
            // An error parameter selects the callback: access_denied and login_denied are compared
            // case-insensitively, and any other code is wrapped with error_description and
            // error_uri.
            if (error != null) {
                if ("access_denied".equalsIgnoreCase(error)) {
                    sdk.getAuthListener().onAccessDenied(values);
                }
                else if ("login_denied".equalsIgnoreCase(error)) {
                    sdk.getAuthListener().onLoginDenied();
                }
                else {
                    String description = values.getString("error_description");
                    String uri =values.getString("error_uri");
                    sdk.getAuthListener().onError(new RenrenAuthError(error,description,uri));
                }
            }
            else {
                handleAccessToken(values);
            }
            // True for every matching redirect, even one with neither error nor token, so the
            // dialog is finished in all these cases.
            return true;
        }
        return false;

    }

    /**
     * Handle access token.
     * 
     * @param values the values
     */
    private void handleAccessToken(Bundle values) {
        String token = values.getString("access_token");
        // Without an access_token the redirect is consumed but no callback is made.
        if (token != null) {
            Log.d("Renren-SDK", "Success obtain access_token");
            // An exception thrown by the app's onComplete is converted into onError, using the
            // exception's class name, message and string form.
            try {
                sdk.getAuthListener().onComplete(values);
            } catch (Exception e) {
                e.printStackTrace();
                sdk.getAuthListener().onError(new RenrenAuthError(e.getClass().getName(),e.getMessage(),e.toString()));
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView, android.webkit.SslErrorHandler,
     * android.net.http.SslError)
     */

    @SuppressLint("NewApi")
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate problem aborts the load; no listener is notified.
        handler.cancel();
    }
}
