/*
 * Adds a nested presenter for a private-chat send editor that sends every message to the first
 * entry of the inherited friends list. setUserId stores the sender id and rebuilds the panel
 * buttons, showing VCARD only when that id equals the logged-in user's. Each send path builds a
 * CacheGpChat from the first friend and the sender's avatar, then hands it to UploadManager and
 * notifies sendCallback. The send button needs a login and sends an attachment of type 1024L.
 * sendList forwards a list of items, and an image picked under request code 74 is sent as an
 * attachment of type 16384L.
 */
package com.teltano.loochadroid.college.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.teltano.mvp.presenter.impl.ChatPresenterHolder;
import com.teltano.mvp.view.SendEditorView;
import com.teltano.mvp.view.CommentPanelView;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.model.AvatarProvider;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.MAttach;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.MediaPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊发送框
 * 
 */
public class AnonymousChatSendEditorView extends PMSendEditorView {

    public AnonymousChatSendEditorView(Context context) {
        super(context);
    }

    public AnonymousChatSendEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnonymousChatSendEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static class AnonymousChatSendPresenter extends ChatPresenterHolder<Context, SendEditorView> {
        /**
         * The sender id: it is written to myMid, used to look up the sender avatar, and compared
         * with the account to decide the options.
         */
        private String userId;

        @Override
        protected void setupOptions() {
            // Clearing first lets setupOptions run again on each setUserId without doubling the
            // buttons.
            getView().clearOptions();
            getView().addOptions(CommentPanelView.PanelButton.VOICE, CommentPanelView.PanelButton.PHOTO,
                    CommentPanelView.PanelButton.VIDEO, CommentPanelView.PanelButton.MUSIC);
            // TextUtils.equals also treats two nulls as equal, so VCARD appears when neither a
            // user id nor an account id is set.
            if (TextUtils.equals(userId, AccountManager.getUserId()))
                getView().addOptions(CommentPanelView.PanelButton.VCARD);
            // The final order is voice, photo, video, music, then VCARD when allowed, then
            // SNAPIMG. refreshOptions shows that order.
            getView().addOptions(CommentPanelView.PanelButton.SNAPIMG);
            getView().refreshOptions();
            getView().setAnimationEmojiEnabled(true);
        }

        @Override
        public void onSendClick() {
            // Without a login, only the login prompt appears and nothing is sent.
            if (!AccountManager.isLoggedIn()) {
                new CustomDialog.Builder(getContext()).setTitle(R.string.alert_title)
                        .setMessage(R.string.only_login_user_use_vcard)
                        .setPositiveButton(R.string.login_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CampusActivityManager.startLoginPage(getContext());
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();

            } else if (friends.size() > 0) {
                CacheGpChat message = new CacheGpChat();
                ChatFriend friend = friends.get(0);
                message.otherMid = friend.friendId;
                message.otherName = friend.friendName;
                message.otherAvatar = friend.friendAvatar;
                message.myAvatar = ProcessorFactory.getProcessor(AvatarProvider.class).getAvatar(userId, null);
                message.myMid = userId;
                // This message has no text or list, only an attachment of type 1024L; a null
                // second argument goes to sendMessage.
                message.attach = new MAttach();
                message.attach.type = 1024L;
                UploadManager.getInstance().sendMessage(message, null);
                if (sendCallback != null)
                    sendCallback.onMessageSent();
            }
        }

        @Override
        public void onSelectFile() {
            // The request code 74 must match the case in onActivityResult, or the chosen image is
            // never sent.
            MediaPicker.openImageSelectAspect((Activity) getContext(), 1, 0, 0, 74);
        }

        public void setUserId(String userId) {
            this.userId = userId;
            // setupOptions reads userId, so the assignment has to come first.
            setupOptions();
        }

        @Override
        public void sendList(List list, boolean closeAfterSend) {
            if (friends.size() > 0) {
                CacheGpChat message = new CacheGpChat();
                ChatFriend friend = friends.get(0);
                message.otherMid = friend.friendId;
                message.otherName = friend.friendName;
                message.otherAvatar = friend.friendAvatar;
                message.myAvatar = ProcessorFactory.getProcessor(AvatarProvider.class).getAvatar(userId, null);
                message.myMid = userId;
                // This compares with AccountManager.getCurrentUserId, not with the getUserId that
                // setupOptions uses. The negated result is passed to sendMessage as given.
                boolean isCurrentUser = TextUtils.equals(userId, AccountManager.getCurrentUserId());
                UploadManager.getInstance().sendMessage(message, list, !isCurrentUser, null);
                if (sendCallback != null)
                    sendCallback.onMessageSent();
                // The editor closes only after a message has actually been handed off; with no
                // friend, nothing is sent and it stays open.
                if (closeAfterSend)
                    closeEditor();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The holder's own result handling runs before the code-74 case here.
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                case 74: {
                    ArrayList<CacheFile> files = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                    // A missing or empty file list, or no friend, means no message and no
                    // callback.
                    if (files != null && !files.isEmpty() && friends.size() > 0) {
                        CacheGpChat message = new CacheGpChat();
                        ChatFriend friend = friends.get(0);
                        message.otherMid = friend.friendId;
                        message.otherName = friend.friendName;
                        message.otherAvatar = friend.friendAvatar;
                        message.myMid = userId;
                        message.myAvatar = ProcessorFactory.getProcessor(AvatarProvider.class).getAvatar(userId, null);
                        message.attach = new MAttach();
                        message.attach.type = 16384L;
                        // Only the first picked file is sent, and its local path serves as
                        // localUri, src and link.
                        message.attach.localUri = files.get(0).localPath;
                        message.attach.src = message.attach.localUri;
                        message.attach.link = message.attach.localUri;
                        UploadManager.getInstance().sendMessage(message, null);
                        if (sendCallback != null)
                            sendCallback.onMessageSent();
                    }
                    break;
                }
                }
            }
        }
    }
}
