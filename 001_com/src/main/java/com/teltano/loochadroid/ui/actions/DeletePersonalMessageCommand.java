/*
 * Deletes a personal message in three steps. First it stops MusicService or AudioPlayer if the
 * message's music or voice attachment is currently playing. For conversation type 23 it also
 * deletes the message through BonusMessageProcessor. Finally it builds a PersonalMessage flagged
 * for deletion from the cached message's ids, type, enterprise and status, and queues it with
 * UploadManager.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.BonusMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class DeletePersonalMessageCommand implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object data) {
        if (intent.hasExtra("cachePersonalMessage")) {
            CachePersonalMessage cachePersonalMessage = (CachePersonalMessage) intent.getSerializableExtra("cachePersonalMessage");
            if (cachePersonalMessage != null) {
                PMContent message_content = cachePersonalMessage.message_content;
                if (message_content != null) {
                    // Music wins over voice: a message with music is checked only against
                    // MusicService, and voice_url is used only when the music count is zero or
                    // less.
                    if (message_content.getMusic_count() > 0) {
                        // Type 4 holds the music sync file and type 6 below holds the voice one;
                        // playback stops only if both the file id and the message id equal what
                        // the player reports.
                        SyncFile syncFile = message_content.mMContents.getSyncFileByType(4);
                        if (syncFile != null) {
                            String currentFileId = MusicService.getInstance().getCurrentFileId();
                            String currentMessageId = MusicService.getInstance().getCurrentMessageId();
                            if (TextUtils.equals(currentFileId, syncFile.file_id) && TextUtils.equals(currentMessageId, syncFile.messageId)) {
                                MusicService.getInstance().stop();
                            }
                        }
                    } else if (!TextUtils.isEmpty(message_content.voice_url)) {
                        SyncFile syncFile = message_content.mMContents.getSyncFileByType(6);
                        if (syncFile != null) {
                            String currentFileId = AudioPlayer.getInstance().getTitle();
                            String currentMessageId = AudioPlayer.getInstance().getSubtitle();
                            if (TextUtils.equals(currentFileId, syncFile.file_id) && TextUtils.equals(currentMessageId, syncFile.messageId)) {
                                AudioPlayer.getInstance().stop();
                            }
                        }
                    }
                }
            }
            // Type 23 messages get a delete through BonusMessageProcessor in addition to, not
            // instead of, the upload below.
            if (cachePersonalMessage != null && cachePersonalMessage.getConversationType() == 23) {
                ProcessorFactory.getProcessor(BonusMessageProcessor.class).deleteMessage(cachePersonalMessage.messageId);
            }
            // The message type and the delete flag are sent as strings, so for example message
            // type 3 becomes "3" and delete becomes "true".
            PersonalMessage personalMessage = new PersonalMessage();
            personalMessage.message = cachePersonalMessage.messageId;
            personalMessage.message_type = String.valueOf(cachePersonalMessage.getMessageType());
            personalMessage.other = cachePersonalMessage.otherId;
            personalMessage.enterprise_id = (cachePersonalMessage.enterpriseId);
            personalMessage.status = (cachePersonalMessage.getStatus());
            personalMessage.delete = String.valueOf(true);
            // sendContents takes a list, which here holds only this one message.
            List<Object> list = new ArrayList<>();
            list.add(personalMessage);
            UploadManager.getInstance().sendContents(list);
        }
    }

}
