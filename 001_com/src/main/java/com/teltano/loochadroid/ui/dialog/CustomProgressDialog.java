package com.teltano.loochadroid.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's waiting dialog: a progress dialog whose message can also be given as a string resource.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public void setMessageRes(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(int resId) {
        setMessageRes(resId);
    }
}
