/*
 * Wraps a ShareDialog and two strings fixed at creation, so a deferred run calls fetchShareUrl
 * with exactly those values.
 */
package com.teltano.loochadroid.ui.dialog;

final class ShareDialogRunnable implements Runnable {
	private final ShareDialog dialog;
	private final String text, subtext;

	private ShareDialogRunnable(ShareDialog dialog, String text, String subtext) {
		this.dialog = dialog;
		this.text = text;
		this.subtext = subtext;
	}

	public static Runnable create(ShareDialog dialog, String text, String subtext) {
		return new ShareDialogRunnable(dialog, text, subtext);
	}

	@Override
	public void run() {
		dialog.fetchShareUrl(text, subtext);
	}
}
