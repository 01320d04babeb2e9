/*
 * Deletes a chat room message from the local store after making sure it is not still playing. For
 * a message with music it checks MusicService; otherwise, for one with a voice URL, it checks
 * AudioPlayer. A player is stopped only when both the file id and the message id of its current
 * item match this message's sync file. Removal then goes through ChatRoomMessagePresenter, using
 * the message id converted to a string.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;

public class DeleteMessageAction implements IntentHandler {

    @Override
    public void handle(Intent intent, final Context context, Object extra) {
        if (intent.hasExtra("cache_element")) {
            CacheChatRoomMessage cacheMessage = (CacheChatRoomMessage) intent.getSerializableExtra("cache_element");
            if (cacheMessage != null) {

                PMContent messageContent = cacheMessage.message_content;
                if (messageContent != null) {
                    // Music takes precedence: when music_count is above zero, the voice branch is
                    // not checked even if voice_url is set.
                    if (messageContent.getMusic_count() > 0) {
                        SyncFile syncFile = messageContent.mMContents.getSyncFileByType(4);
                        if (syncFile != null) {
                            String fileId = MusicService.getInstance().getCurrentFileId();
                            String messageId = MusicService.getInstance().getCurrentMessageId();
                            // Both ids must match, so the same file playing from another message
                            // keeps playing. TextUtils.equals also counts two nulls as equal.
                            if (TextUtils.equals(fileId, syncFile.file_id) && TextUtils.equals(messageId, syncFile.messageId)) {
                                MusicService.getInstance().stop();
                            }
                        }
                    } else if (!TextUtils.isEmpty(messageContent.voice_url)) {
                        SyncFile syncFile = messageContent.mMContents.getSyncFileByType(6);
                        if (syncFile != null) {
                            // The player's title is compared with the file id and its subtitle
                            // with the message id.
                            String fileId = AudioPlayer.getInstance().getTitle();
                            String messageId = AudioPlayer.getInstance().getSubtitle();
                            if (TextUtils.equals(fileId, syncFile.file_id) && TextUtils.equals(messageId, syncFile.messageId)) {
                                AudioPlayer.getInstance().stop();
                            }
                        }
                    }
                }
                if (cacheMessage != null) {
                    ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).removeChatRoomMessage(String.valueOf(cacheMessage.id));
                }
            }
        }
    }

}
