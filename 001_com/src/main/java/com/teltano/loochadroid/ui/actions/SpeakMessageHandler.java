/*
 * Handles an action on one speak message: it finds the space message to act on, stops any playback
 * that belongs to it, then either deletes it from the space-message cache or sends it again. The
 * space message comes from the failed-job store when the speak message has a fail_job_id and a job
 * is stored under it; otherwise a minimal one is built from the speak message's ids and types. The
 * stored status decides the last step: status 1 deletes, any other status resends.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.FailJobProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class SpeakMessageHandler implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object message) {
        if (intent.hasExtra("cache_element")) {
            CacheSpeakMessage cacheSpeakMessage = (CacheSpeakMessage) intent.getSerializableExtra("cache_element");
            if (cacheSpeakMessage != null) {
                CacheSpaceMessage cacheToSendMessage = null;
                Long cacheTaskId = cacheSpeakMessage.fail_job_id;
                if (cacheTaskId != null) {
                    cacheToSendMessage = (CacheSpaceMessage) ProcessorFactory.getProcessor(FailJobProcessor.class).getFailJob(cacheTaskId);
                }
                // Falls back to a built copy when there is no job id or no job under it, so the
                // steps below always have a message.
                if (cacheToSendMessage == null) {
                    cacheToSendMessage = toSpaceMessage(cacheSpeakMessage);
                }
                if (cacheToSendMessage != null) {
                    cacheToSendMessage.getMessage_id();
                    MessageContent messageContent = cacheToSendMessage.getMessage_content();
                    if (messageContent != null) {
                        // Music is checked first: a message with music is compared against the
                        // music service, and only one without music but with a voice url is
                        // compared against the audio player.
                        if (messageContent.getMusic_count() > 0) {
                            List<SyncFile> syncFiles = messageContent.mMContents.getSyncFilesByType(4);
                            if (syncFiles != null && syncFiles.size() > 0) {
                        /* 播放状态是否改变 */
                                SyncFile syncFile = syncFiles.get(0);
                                String playingId = MusicService.getInstance().getCurrentFileId();
                                String playingMessageId = MusicService.getInstance().getCurrentMessageId();
                                // The playing id can take three forms; for file id f1 and message
                                // id m9 a match is "f1", "uuidm9" or "f1uuidm9". The player's
                                // current message id must also equal the file's messageId before
                                // playback is stopped.
                                if (TextUtils.equals(playingId, syncFile.file_id) || TextUtils.equals(playingId, "uuid" + cacheToSendMessage.getMessage_id())
                                        || TextUtils.equals(playingId, syncFile.file_id + "uuid" + cacheToSendMessage.getMessage_id())) {
                                    if (TextUtils.equals(playingMessageId, syncFile.messageId)) {
                                        MusicService.getInstance().stop();
                                    }
                                }
                            }
                        } else if (!TextUtils.isEmpty(messageContent.voice_url)) {
                            // Voice is checked the same way against the audio player's title and
                            // subtitle, using the first file of type 6.
                            List<SyncFile> syncFiles = messageContent.mMContents.getSyncFilesByType(6);
                            if (syncFiles != null && syncFiles.size() > 0) {
                                SyncFile syncFile = syncFiles.get(0);
                                String playingId = AudioPlayer.getInstance().getTitle();
                                String playingMessageId = AudioPlayer.getInstance().getSubtitle();
                                if (TextUtils.equals(playingId, syncFile.file_id) || TextUtils.equals(playingId, "uuid" + cacheToSendMessage.getMessage_id())
                                        || TextUtils.equals(playingId, syncFile.file_id + "uuid" + cacheToSendMessage.getMessage_id())) {
                                    if (TextUtils.equals(playingMessageId, syncFile.messageId)) {
                                        AudioPlayer.getInstance().stop();
                                    }
                                }
                            }
                        }
                    }
                    // Status 1 removes the message from the cache by id; any other status sends it
                    // through the upload manager as a one-element batch.
                    if (cacheToSendMessage.getStatus() == 1) {
                        ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).deleteByIdAsync(cacheToSendMessage.getMessage_id());
                    } else {
                        List<Object> messagesList = new ArrayList<Object>();
                        messagesList.add(cacheToSendMessage);
                        UploadManager.getInstance().sendContents(messagesList);
                    }
                }
            }
        }
    }

    /**
     * Copies only the message id, message type, space type and owner id; nothing else of the speak
     * message is carried over, and the handler's state is not touched.
     */
    public CacheSpaceMessage toSpaceMessage(CacheSpeakMessage cacheSpeakMessage) {
        CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
        cacheSpaceMessage.setMessage_id(cacheSpeakMessage.getMessageId());
        cacheSpaceMessage.setMessage_type(cacheSpeakMessage.getMessageType());
        cacheSpaceMessage.setSpace_type(cacheSpeakMessage.getSpaceType());
        cacheSpaceMessage.setOwner_id(cacheSpeakMessage.getSpaceOwnerId());
        return cacheSpaceMessage;
    }
}
