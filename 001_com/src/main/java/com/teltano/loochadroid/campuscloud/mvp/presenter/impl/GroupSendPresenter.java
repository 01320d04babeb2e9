/*
 * Presents the send panel of a group chat and turns the composed contents into an outgoing group
 * message. sendContent first checks each text item for sensitive words and, on a hit, waits for
 * the user's confirmation in a dialog. doSendMessage then addresses a CacheGroupMsg to ownerId and
 * attaches the @ mentioned user ids. It passes everything to UploadManager and notifies the send
 * listener. setOwnerId and setTargetName supply the group used by both sending and the red package
 * screen.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageSend;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.loochadroid.ui.view.SensitiveWordView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.SendBasePresenter;
import com.teltano.mvp.view.CommentPanelView;
import com.teltano.mvp.view.SendEditorView;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class GroupSendPresenter extends SendBasePresenter<Context,SendEditorView>{
    private String ownerId;
    private String targetName;
    @Override
    protected void initView() {
        // Opens the emotion and function panels with voice, photo, video, music and red package
        // buttons, and turns on animated emoji.
        getView().showEmotionPanel();
        getView().showButtons(
                CommentPanelView.PanelButton.VOICE,
                CommentPanelView.PanelButton.PHOTO,
                CommentPanelView.PanelButton.VIDEO,
                CommentPanelView.PanelButton.MUSIC,
                CommentPanelView.PanelButton.REDPACKAGE);
        getView().showFunctionPanel();
        getView().setAnimationEmojiEnabled(true);
    }
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    @Override
    public void sendContent(final List contents, final boolean finish) {
        sendAfterSensitiveCheck(contents, finish);
    }

    private void doSendMessage(final List contents, final boolean finish){
        CacheGroupMsg gMsg = new CacheGroupMsg();
        gMsg.setOwner_id(ownerId);
        // The view must be a PMSendEditorView, or this cast throws ClassCastException.
        HashMap<String,Long> atListMap = ((PMSendEditorView) getView()).getAtListMap();
        if(atListMap != null) {
            Collection<Long> values = atListMap.values();
            IdList atListContent = new IdList();
            // The mention map's values are the user ids; they are appended to the caller's
            // contents list as one IdList item.
            for(long current : values) {
                atListContent.ids.add(current);
            }
            contents.add(atListContent);
        }
        UploadManager.getInstance().sendMessage(gMsg, contents);
        if (sendListener != null) {
            sendListener.onSent();
        }
        // Sending always notifies the listener; finishSending runs only when the caller asked for
        // it.
        if (finish) {
            finishSending();
        }
    }
    private void sendAfterSensitiveCheck(final List contents, final boolean finish){
        // Only String items are checked; the first one containing a sensitive word shows the
        // dialog and stops the loop.
        for(int i = 0; i < contents.size(); i++) {
            if(contents.get(i) instanceof String) {
                String msg = (String) contents.get(i);
                if (ConvertUtil.isContainSensitiveWord(msg)) {
                    SensitiveWordView sensitiveWordView = new SensitiveWordView(getContext());
                    final CustomPureDialog dialog = new CustomPureDialog.Builder(getContext())
                            .addContent(sensitiveWordView)
                            .create();
                    dialog.setCanceledOnTouchOutside(true);
                    sensitiveWordView.setOnChatConfirmListener(new SensitiveWordView.OnChatConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming sends the whole list, including the flagged text;
                            // cancelling sends nothing.
                            doSendMessage(contents,finish);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
            }
        }
        doSendMessage(contents,finish);
    }
    @Override
    public void sendRedPackage() {
        Intent intent = new Intent(getContext(), ActRedPackageSend.class);
        // The red package screen gets the group id, its display name and type 2.
        intent.putExtra("other_user",ownerId);
        intent.putExtra("name",targetName);
        intent.putExtra("type", 2);
        CampusActivityManager.launchIntent(getContext(), intent);
    }
}
