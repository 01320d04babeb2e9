/*
 * Copies a message's text to the clipboard for the copy menu action and confirms with a toast;
 * copyText is public static and can be called without a handler instance.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.util.ToastHelper;

public class CopyMessageCommand implements IntentHandler {

    @Override
    public void handle(Intent pIntent, Context context, Object data) {
        // A missing extra or empty text leaves the clipboard untouched and shows no toast.
        if (pIntent.hasExtra("message_text")) {
            copyText(context, pIntent.getStringExtra("message_text"));
        }
    }

    public static void copyText(Context mContext, String pText) {
        if (!TextUtils.isEmpty(pText)) {
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // strip zero-width spaces before copying
            cmb.setText(pText.replaceAll(String.valueOf('\u200b'),""));
            ToastHelper.showTextToast(mContext, mContext.getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
        }
    }
}
