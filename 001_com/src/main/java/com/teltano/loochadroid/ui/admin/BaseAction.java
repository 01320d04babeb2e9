package com.teltano.loochadroid.ui.admin;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.ui.actions.ReasonDialogBase;

/**
 * An admin action that asks before it sends its request: prepareDialog reads the intent and shows
 * either a confirm dialog (confirm sends sendRequest()) or the reason picker (confirm sends
 * sendRequest(reasons)).
 */
public abstract class BaseAction extends ReasonDialogBase implements Command {

    protected final String tag = getClass().getSimpleName();

    public abstract void prepareDialog(Intent intent, Context context, Object objectExtra);

    @Override
    public void execute(Intent intent, Context context, Object extras) {
        prepareDialog(intent, context, extras);
    }

    protected void showConfirmDialog(Context context, int titleId, int messageId, int positiveId, int negativeId) {
        showDialog(context, titleId, messageId, positiveId, negativeId);
    }

    /**
     * Shows the reason picker titled with title.
     */
    protected void showConfirmDialog(Context context, String title) {
        showHandleDetailDialog(context, title);
    }

    @Override
    protected void onConfirm() {
        sendRequest();
    }

    @Override
    protected void onReasonsSelected(String reasons) {
        sendRequest(reasons);
    }

    protected void sendRequest() {
    }

    protected void sendRequest(String reason) {
    }
}
