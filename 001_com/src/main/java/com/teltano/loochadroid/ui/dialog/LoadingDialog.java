package com.teltano.loochadroid.ui.dialog;

import android.content.Context;

/**
 * The waiting dialog under the name some screens use.
 */
public class LoadingDialog extends CustomProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
