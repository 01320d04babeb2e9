/*
 * Wraps a single spinner ProgressDialog that showLoading builds from the stored Context on its
 * first call and reuses after that. hideLoading only dismisses the dialog, and isLoading reports
 * whether it is on screen.
 */
package com.zalvilio.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class GDHelper {
    private Context mContext;
    private Activity mActivity;

    public GDHelper() {
    }

    public GDHelper(Context context) {
        mContext = context;
    }

    public GDHelper(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    ProgressDialog progressDialog = null;

    public void showLoading(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The message is set only when the dialog is created, so calling showLoading("A") and
            // then showLoading("B") still shows "A".
            progressDialog.setMessage(msg);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public boolean isLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return true;
        }
        return false;
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
