package com.teltano.share;

/**
 * The screen that shows a platform's web authorization: the web client drives its page and
 * progress, and closes it when the authorization ends.
 */
public interface AuthDialogListener {
    void loadUrl(String url);

    void showProgressDialog();

    void dismissProgressDialog();

    void showToast(String message);

    default void onPageLoadStarted() {
        showProgressDialog();
    }

    default void onPageLoadFinished() {
        dismissProgressDialog();
    }

    default void onLoadError(String description) {
        showToast(description);
    }

    void finish();
}
