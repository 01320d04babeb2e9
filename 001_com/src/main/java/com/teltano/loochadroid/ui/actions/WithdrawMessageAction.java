/*
 * Stops any playback tied to a chat room message, then calls
 * ChatRoomMessagePresenter.getMessageText on a shared thread pool with the message's id key and
 * owner id. It toasts according to the status string that call returns. The playback checks mirror
 * DeleteMessageAction, but no local removal happens here.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ThreadPools;

import java.net.ConnectException;

public class WithdrawMessageAction implements IntentHandler {

    @Override
    public void handle(Intent intent, final Context context, Object extra) {
        if (intent.hasExtra("cache_element")) {
            // cacheMessage is final so the background Runnable can read it; a null extra ends the
            // call before any playback check.
            final CacheChatRoomMessage cacheMessage = (CacheChatRoomMessage) intent.getSerializableExtra("cache_element");
            if (cacheMessage == null) {
                return;
            }
            if (cacheMessage != null) {
                PMContent messageContent = cacheMessage.message_content;
                if (messageContent != null) {
                    // When music is present, the voice branch is skipped. A player is stopped only
                    // when both its file id and its message id match this message's sync file, so
                    // the same file played from another message continues.
                    if (messageContent.getMusic_count() > 0) {
                        SyncFile syncFile = messageContent.mMContents.getSyncFileByType(4);
                        if (syncFile != null) {
                            String fileId = MusicService.getInstance().getCurrentFileId();
                            String messageId = MusicService.getInstance().getCurrentMessageId();
                            if (TextUtils.equals(fileId, syncFile.file_id) && TextUtils.equals(messageId, syncFile.messageId)) {
                                MusicService.getInstance().stop();
                            }
                        }
                    } else if (!TextUtils.isEmpty(messageContent.voice_url)) {
                        SyncFile syncFile = messageContent.mMContents.getSyncFileByType(6);
                        if (syncFile != null) {
                            // AudioPlayer's title is matched with the file id and its subtitle
                            // with the message id.
                            String fileId = AudioPlayer.getInstance().getTitle();
                            String messageId = AudioPlayer.getInstance().getSubtitle();
                            if (TextUtils.equals(fileId, syncFile.file_id) && TextUtils.equals(messageId, syncFile.messageId)) {
                                AudioPlayer.getInstance().stop();
                            }
                        }
                    }
                }
            }
            ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Each caught exception sets code to "", so it reaches the failure toast; a
                    // null return from the call does too.
                    String code = null;
                    try {
                        code = ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).getMessageText(cacheMessage.getIdKey(), String.valueOf(cacheMessage.getOwnerId()));
                    } catch (HttpRequestStatusException e) {
                        code = "";
                        e.printStackTrace();
                    } catch (ConnectException e) {
                        code = "";
                        e.printStackTrace();
                    } catch (HttpException e) {
                        code = "";
                        e.printStackTrace();
                    }
                    // A code of "4013" shows str_out_retreat_deadline, "0" shows nothing, and
                    // every other value shows operation_fail.
                    if (TextUtils.equals(code, "4013")) {
                        ToastHelper.showToast(context, R.string.str_out_retreat_deadline,0);
                    } else if (!TextUtils.equals(code, "0")) {
                        ToastHelper.showToast(context, R.string.operation_fail,0);
                    }
                }});
        }
    }
}
