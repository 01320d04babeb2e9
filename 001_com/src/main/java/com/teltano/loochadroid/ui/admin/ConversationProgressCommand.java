/*
 * Removes one conversation through UploadManager while a spinner dialog is shown, and closes the
 * dialog when the upload listener reports a result. execute may run ConversationAction first, then
 * marks the conversation disabled, shows the dialog and starts the deletion with this object as
 * listener. onResult then posts the dismissal to the main thread. The dialog is created once per
 * command instance and reused by later calls.
 */
package com.teltano.loochadroid.ui.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheConversation;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.ui.actions.ConversationAction;

import java.util.ArrayList;
import java.util.List;

public class ConversationProgressCommand implements UploadListener, Command {
    /**
     * Created lazily by createProgressDialog and kept for the life of this command, so
     * dismissProgress closes whichever dialog was last shown.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper so that onResult can dismiss the dialog from whatever thread the
     * upload manager reports on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Intent intent, Context context, Object extras) {
        if (intent.hasExtra("conversation")) {
            CacheConversation conversation = (CacheConversation) intent.getSerializableExtra("conversation");
            // A topped-up conversation is first unstuck through ConversationAction with the same
            // intent, and is then removed like any other.
            if (conversation.getTopUp() > 0) {
                new ConversationAction().handle(intent, context, extras);
            }
            // The conversation is marked disabled before removal. The spinner stays up until
            // UploadManager reports the task finished.
            conversation.disabled = true;
            List<Object> list = new ArrayList<Object>();
            list.add(conversation);
            showProgress(context,context.getResources().getString(R.string.loading_please_wait),ProgressDialog.STYLE_SPINNER,true);
            UploadManager.getInstance().deleteContents(list,this);
        }
    }

    @Override
    public void onProgress(int totalCount) {

    }

    /**
     * sucessCount is ignored: the dialog is closed whether or not the deletion succeeded.
     */
    @Override
    public void onResult(int sucessCount) {
        handler.post(hideRunnable);
    }

    public void showProgress(Context context, String text, int style, boolean cancelable) {
        ProgressDialog dlg = createProgressDialog(context, style);
        dlg.setCancelable(cancelable);
        dlg.setMessage(text);
        // The reused dialog may still be open from a previous call; this check avoids showing it
        // twice, while the message and cancelable flag are still updated.
        if (!dlg.isShowing()) {
            dlg.show();
        }
    }

    private ProgressDialog createProgressDialog(Context context, int style) {
        if (progressDialog == null) {
            progressDialog = AppDelegate.getInstance().createProgressDialog(context);
            // Style, maximum and cancel listener are applied only when the dialog is first built,
            // so a later call with another style keeps the first one.
            progressDialog.setProgressStyle(style);
            progressDialog.setMax(100);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        return progressDialog;
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            ConversationProgressCommand.this.dismissProgress();
        }
    };
}
