package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.ui.dialog.ShareInfoDialog;
import com.teltano.share.ShareCallback;

import java.io.Serializable;

/**
 * Host of the share dialog that ShareDialogReceiver opens from a broadcast. The dialog is chosen by
 * the share content; the plain extras (title, text, image, link, message id) fill it in. The activity
 * ends with the dialog, or, when a friend or group picker took over, when that picker closes. The
 * pickers' presenters load their lists through the host's support loaders; the dialog's toasts (a copied
 * link) show over it, as over the other screens.
 */
public class ActShareDialog extends ActLoochaBase implements ShareCallback {

    private ShareDialogNew shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int shareType = intent.getIntExtra("share_type", 2012);
        shareDialog = ShareDialogFactory.createShareDialog(this, intent.getSerializableExtra("share_content"), shareType, this);
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("message_text");
        String imageUrl = intent.getStringExtra("image_url");
        String httpUrl = intent.getStringExtra("http_url");
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(text) || !TextUtils.isEmpty(httpUrl) || !TextUtils.isEmpty(imageUrl)) {
            shareDialog.setShareInfo(title, text, httpUrl, imageUrl, false);
        }
        String messageId = intent.getStringExtra("message_id");
        if (!TextUtils.isEmpty(messageId)) {
            shareDialog.setSourceId(messageId);
        }
        Serializable user = intent.getSerializableExtra("share_user_entity");
        if (user instanceof UserEntity && shareDialog instanceof ShareInfoDialog) {
            // a user's share (a contestant's entry) goes to friends as her card, built by the dialog
            ((ShareInfoDialog) shareDialog).setUser((UserEntity) user);
            shareDialog.setDirectMode(true);
        }
        String inputText = intent.getStringExtra("input_text");
        if (inputText != null) {
            shareDialog.message = inputText;
        }
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (shareDialog.closeOnFinish) {
                    finish();
                }
            }
        });
        shareDialog.show();
    }

    /** The share's end is told to the screen that asked for it (its share count), then the host ends. */
    @Override
    public void onShareResult(String key, int errCode) {
        sendBroadcast(new Intent(BroadcastActions.shareCompleteAction).putExtra("share_target", key).putExtra("share_state", errCode));
        finish();
    }

    @Override
    public void onShareResult(String key, Object result) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (shareDialog != null) {
            shareDialog.resetFriendsSelection();
        }
        super.onDestroy();
    }
}
