/*
 * Collects one or more recipients and sends composed content to all of them as one message through
 * UploadManager. showUser adds recipients and hideDialog clears them, and send goes ahead only
 * while at least one is held: it first screens text items for sensitive words and asks the user to
 * confirm before doSend builds the MessageSent. The type field, set through showErrorCode, picks
 * the attachment buttons the panel offers. It also becomes the message type and is passed to the
 * friend picker and the red-packet screen. An image chosen through pickImage comes back in
 * onActivityResult under request code 80 and is sent at once as a single content item.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageSend;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ContextUserPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGift;
import com.teltano.loochadroid.model.server.GossipFile;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.ui.view.SensitiveWordView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.SendEditorPresenter;
import com.teltano.mvp.view.CommentPanelView;
import com.teltano.mvp.view.SendEditorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendSharePresenter extends SendEditorPresenter<Context, SendEditorView> implements ContextUserPresenter {

    /**
     * Starts at -1, so the first showErrorCode call with 0 or any other value differs from it and
     * always configures the attachment panel.
     */
    protected int type = -1;
    /**
     * Recipients in the order showUser added them. showUser does not check for duplicates, so a
     * user added twice is passed to addReceiver twice.
     */
    protected ArrayList<CacheUser> friends = new ArrayList<>();

    @Override
    public void showErrorCode(int newerrorCode) {
        // Returning early when the value is unchanged avoids resetting the buttons. Example: two
        // calls with 0 set the seven-button list only once.
        if (this.type == newerrorCode) {
            return;
        }
        this.type = newerrorCode;
        // Type 0 gets seven buttons, including video, music and position. Any other value,
        // including -1, gets four: voice, photo, red package and virtual gift.
        if (this.type == 0) {
            setAttachmentTypes(CommentPanelView.PanelButton.VOICE, CommentPanelView.PanelButton.PHOTO, CommentPanelView.PanelButton.VIDEO, CommentPanelView.PanelButton.MUSIC, CommentPanelView.PanelButton.SENDVIRTUALGIFT, CommentPanelView.PanelButton.POSITION, CommentPanelView.PanelButton.REDPACKAGE);
        } else {
            setAttachmentTypes(CommentPanelView.PanelButton.VOICE, CommentPanelView.PanelButton.PHOTO, CommentPanelView.PanelButton.REDPACKAGE, CommentPanelView.PanelButton.SENDVIRTUALGIFT);
        }
    }

    @Override
    public void showUser(CacheUser user) {
        // Null users are ignored, so friends never holds null, which doSend, sendRedPacket and
        // sendGift rely on when they read fields from its entries.
        if (user != null) {
            this.friends.add(user);
        }
    }

    @Override
    public void hideDialog() {
        // After this, send does nothing until showUser adds a recipient again.
        this.friends.clear();
    }

    @Override
    public void send(final List list, final boolean isSyncImmediately) {
        // The event is recorded before the recipient check, so it is logged even when nothing is
        // sent.
        StatisticsAgentUtil.onEvent(getContext(), "E_10_2_16");
        // With no recipients the content is dropped silently: nothing is sent and the input is not
        // cleared.
        if (friends.size() > 0) {
            checkSensitiveAndSend(list, isSyncImmediately);
        }
    }

    /**
     * Every recipient is added as a receiver of one MessageSent, so a single upload reaches all
     * selected friends.
     */
    private void doSend(List list, boolean isSyncImmediately) {
        final MessageSent messageSent = new MessageSent();
        messageSent.type = this.type;
        for (CacheUser friend : friends) {
            messageSent.enterpriseId = "1";
            messageSent.addReceiver(friend.userId);
        }
        // The input is cleared after the message is handed to UploadManager. finishSending runs
        // only for immediate sends.
        UploadManager.getInstance().sendMessage(messageSent, list);
        if (editPanel != null)
            editPanel.clearInput();
        if (isSyncImmediately)
            finishSending();
    }

    /**
     * Only String items are checked; other items such as MContent pass unchecked. The first
     * matching string shows the dialog and returns, so the rest of the list is not scanned.
     * Confirming sends the whole list unchanged and cancelling sends nothing. If no string
     * matches, the list is sent straight away.
     */
    private void checkSensitiveAndSend(final List list, final boolean isSyncImmediately) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i) instanceof String && ConvertUtil.isContainSensitiveWord((String) list.get(i))) {
                SensitiveWordView sensitiveWordView = new SensitiveWordView(getContext());
                final CustomPureDialog dialog = new CustomPureDialog.Builder(getContext()).addContent(sensitiveWordView).create();
                // Touching outside the dialog closes it without sending, the same result as
                // cancel.
                dialog.setCanceledOnTouchOutside(true);
                sensitiveWordView.setOnChatConfirmListener(new SensitiveWordView.OnChatConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The list and flag are captured from the enclosing call, so the confirmed
                        // send uses exactly what was screened.
                        doSend(list, isSyncImmediately);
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
        doSend(list, isSyncImmediately);
    }

    @Override
    public void openSelectFriends() {
        StatisticsAgentUtil.onEvent(getContext(), "E_10_2_13");
        // The current recipient list and type are passed as extras to the activity that
        // AppDelegate returns.
        Intent intent = new Intent(getContext(), AppDelegate.getInstance().getErrorActivity());
        intent.putExtra("cacheFriendList", friends);
        intent.putExtra("type", type);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void sendRedPacket() {
        StatisticsAgentUtil.onEvent(getContext(), "E_10_2_14");
        // Only the first recipient is used. At least one is required, because get(0) throws
        // IndexOutOfBoundsException on an empty list.
        CacheUser user = friends.get(0);
        Intent intent = new Intent(getContext(), ActRedPackageSend.class);
        intent.putExtra("other_user", user.userId);
        intent.putExtra("name", user.getDisplayName());
        // Type is reduced to 0 or 1: 0 stays 0, and anything else, including the initial -1,
        // becomes 1.
        intent.putExtra("type", this.type == 0 ? 0 : 1);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void sendGift() {
        // As with the red packet, only the first recipient is used and the list must not be empty.
        CacheUser user = friends.get(0);
        Intent intent = new Intent(getContext(), ActCampusCommdityGift.class);
        intent.putExtra("cache_user", user);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void pickImage() {
        StatisticsAgentUtil.onEvent(getContext(), "E_10_2_15");
        // The 80 passed here matches the case that onActivityResult handles for the picked image.
        MediaPicker.openImageSelectAspectLimited((Activity) this.getContext(), 1, false, 0, 0, 80);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and request codes other than 80, are handled only by the
        // superclass call above.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 80:
                    List list = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                    // Only the first picked file is used. If the recipients were cleared while the
                    // picker was open, the image is dropped.
                    if (list != null && !list.isEmpty() && friends.size() > 0) {
                        CacheFile cacheFile = (CacheFile) list.get(0);
                        SyncFile syncFile = cacheFile.syncFile;
                        GossipFile gossipFile = new GossipFile();
                        gossipFile.fuzzyUrl = syncFile.local_uri;
                        // Width and height come from srcWidth and srcHeight in the file's JSON
                        // meta_data. Any exception, such as null or malformed meta_data or a
                        // missing key, falls back to 500 by 500.
                        try {
                            JSONObject json = new JSONObject(syncFile.meta_data);
                            gossipFile.width = ConvertUtil.stringToInt(json.getString("srcWidth"));
                            gossipFile.height = ConvertUtil.stringToInt(json.getString("srcHeight"));
                        } catch (Exception e) {
                            gossipFile.width = 500;
                            gossipFile.height = 500;
                        }
                        MContent mContent = new MContent();
                        mContent.setType(String.valueOf(67));
                        mContent.setObject_data(JsonUtil.getJsonString(gossipFile));
                        List<MContent> sendList = new ArrayList<>();
                        sendList.add(mContent);
                        // Going through send logs the event, checks recipients again and runs the
                        // sensitive-word check; the MContent item is not a String and is skipped.
                        // It then sends immediately, so finishSending runs.
                        send(sendList, true);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean isMultiSelectAllowed() {
        // Always true, so the view can let several friends be selected.
        return true;
    }
}
