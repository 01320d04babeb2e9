/*
 * Wraps a ShareDialogNew and two strings fixed at creation, so a deferred run calls
 * requestShareUrl with them. The private constructor makes create the only way to build one.
 */
package com.teltano.loochadroid.ui.dialog;

final class ShareDialogNewRunnable implements Runnable {
    private final ShareDialogNew dialog;
    private final String text, subtext;

    private ShareDialogNewRunnable(ShareDialogNew dialog, String text, String subtext) {
        this.dialog = dialog;
        this.text = text;
        this.subtext = subtext;
    }

    public static Runnable create(ShareDialogNew dialog, String text, String subtext) {
        return new ShareDialogNewRunnable(dialog, text, subtext);
    }

    @Override
    public void run() {
        dialog.requestShareUrl(text, subtext);
    }
}
