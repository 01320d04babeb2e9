/*
 * Deletes a space message or group message given as the intent's cache element. It first stops
 * playback when the player reports the same file and message id as the message's first music (type
 * 4) or voice (type 6) sync file. Then status-1 CacheSpaceMessage and CacheGroupMsg items are
 * deleted locally through their processors and the method returns. Everything else is sent to
 * UploadManager. CommandManager routes several delete menu items to one shared instance of this
 * class.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class DeleteSpaceMessageCommand implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object data) {
        if(intent.hasExtra("cache_element")){
            CacheSpaceBase cacheSpaceBase = (CacheSpaceBase)intent.getSerializableExtra("cache_element");

            // stop playback if the deleted message's audio is currently playing
            if(cacheSpaceBase !=null){
                MessageContent messageContent = cacheSpaceBase.getMessage_content();
                if(messageContent !=null){
                    // Only the first sync file of the type is compared, so with several music
                    // files playback stops only when the first one is the one playing.
                    if(messageContent.getMusic_count()>0){
                        List<SyncFile> syncFileList = messageContent.mMContents.getSyncFilesByType(4);
                        if(syncFileList!=null&&syncFileList.size()>0){
                            SyncFile syncFile = syncFileList.get(0);
                            String currentFileId = MusicService.getInstance().getCurrentFileId();
                            String currentMessageId = MusicService.getInstance().getCurrentMessageId();
                            // The player's current file id is accepted in three forms: the bare
                            // file id, "uuid" plus the message id, or the file id followed by that
                            // string. With file id "f1" and message id "m9", "f1", "uuidm9" and
                            // "f1uuidm9" all match, and the player's message id must still equal
                            // the sync file's messageId.
                            String messageId = "uuid"+cacheSpaceBase.getMessage_id();
                            if((TextUtils.equals(currentFileId, syncFile.file_id)||TextUtils.equals(currentFileId,messageId)
                            ||TextUtils.equals(currentFileId,syncFile.file_id+messageId))&& TextUtils.equals(currentMessageId, syncFile.messageId)){
                                MusicService.getInstance().stop();
                            }
                        }
                    }else if(!TextUtils.isEmpty(messageContent.voice_url)){
                        List<SyncFile> syncFileList = messageContent.mMContents.getSyncFilesByType(6);
                        if(syncFileList!=null&&syncFileList.size()>0){
                            SyncFile syncFile = syncFileList.get(0);
                            // AudioPlayer's title is compared as the file id and its subtitle as
                            // the message id, with the same three accepted forms as the music
                            // branch.
                            String currentFileId = AudioPlayer.getInstance().getTitle();
                            String currentMessageId = AudioPlayer.getInstance().getSubtitle();
                            String messageId = "uuid"+cacheSpaceBase.getMessage_id();
                            if((TextUtils.equals(currentFileId, syncFile.file_id)||TextUtils.equals(currentFileId,messageId)
                                    ||TextUtils.equals(currentFileId,syncFile.file_id+messageId))&& TextUtils.equals(currentMessageId, syncFile.messageId)){
                                AudioPlayer.getInstance().stop();
                            }
                        }
                    }
                }
            }
            // Status-1 items of these two types are deleted locally only; both branches return
            // before the upload.
            if(cacheSpaceBase instanceof  CacheSpaceMessage){
                if(((CacheSpaceMessage)cacheSpaceBase).getStatus()==1){
                    ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).deleteByIdAsync(cacheSpaceBase.getMessage_id());
                    return;
                }
            }else if(cacheSpaceBase instanceof CacheGroupMsg){
                if(((CacheGroupMsg)cacheSpaceBase).getStatus()==1){
                    ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).deleteByIdAsync(cacheSpaceBase.getMessage_id());
                    return;
                }
            }
            // Reached for any other status and for any other CacheSpaceBase type; the element is
            // uploaded exactly as it came out of the intent.
            List<Object> list = new ArrayList<Object>();
            list.add(cacheSpaceBase);
            UploadManager.getInstance().sendContents(list);
        }
    }


}
