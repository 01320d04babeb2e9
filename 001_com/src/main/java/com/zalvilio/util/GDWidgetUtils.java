/*
 * Shows a reusable spinner dialog while a request is in progress, plus simple alert dialogs. Each
 * instance builds one ProgressDialog on first show and reuses it, and hide dismisses it only while
 * it is showing.
 */
package com.zalvilio.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GDWidgetUtils {

	private Context mContext;
	private ProgressDialog mProgressDialog = null;

	public GDWidgetUtils(Context context) {
		mContext = context;
	}

	public void showLoadingDialog() {
		// Built lazily on the first call and kept; show is skipped while the dialog is already
		// visible, so repeated calls never stack dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("通讯中，请稍后...");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	public void hideLoadingDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * One-button alert whose button only closes the dialog.
	 */
	public static void showAlertDialog(Context context, String title, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * The positive button runs the caller's listener; the negative button just cancels the dialog.
	 */
	public static void showAlertDialog(Context context, String title, String content, DialogInterface.OnClickListener positiveClick) {
		AlertDialog ad = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
				.setPositiveButton("确定", positiveClick).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create();
		ad.show();
	}

}
