/*
 * Handles the recall menu action on a personal message in two phases. First, on the calling
 * thread, it stops local playback if the message's music or voice file is the one now playing,
 * matching on both file id and message id. Then, on a ThreadPool worker, it asks
 * PersonalMessageProcessor to fetch message info for the message's id key and turns the returned
 * result code into a toast. Only "0" shows nothing; "4013" gets its own toast and every other code
 * gets the generic failure toast.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.net.ConnectException;

public class CallbackPersonalMessageCommand implements IntentHandler{
    @Override
    public void handle(Intent intent, final Context context, Object data) {
        if (intent.hasExtra("cachePersonalMessage")) {
            final CachePersonalMessage cachePersonalMessage = (CachePersonalMessage) intent.getSerializableExtra("cachePersonalMessage");
            if (cachePersonalMessage != null) {
                final PMContent message_content = cachePersonalMessage.message_content;
                if (message_content != null) {
                    // Music takes precedence: a message with a positive music count is checked
                    // only against MusicService, and voice_url is looked at only when the music
                    // count is zero or less.
                    if (message_content.getMusic_count() > 0) {
                        // Music attachments are looked up as sync files of type 4; the voice
                        // branch below uses type 6.
                        final SyncFile syncFile = message_content.mMContents.getSyncFileByType(4);
                        if (syncFile != null) {
                            String currentFileId = MusicService.getInstance().getCurrentFileId();
                            String currentMessageId = MusicService.getInstance().getCurrentMessageId();
                            // Playback stops only when both the file id and the message id match
                            // what the player reports; a different message that shares the same
                            // file keeps playing.
                            if (TextUtils.equals(currentFileId, syncFile.file_id) && TextUtils.equals(currentMessageId, syncFile.messageId)) {
                                MusicService.getInstance().stop();
                            }
                        }
                    } else if (!TextUtils.isEmpty(message_content.voice_url)) {
                        final SyncFile syncFile = message_content.mMContents.getSyncFileByType(6);
                        if (syncFile != null) {
                            // For AudioPlayer the title is compared against the sync file's file
                            // id and the subtitle against its message id.
                            String currentFileId = AudioPlayer.getInstance().getTitle();
                            String currentMessageId = AudioPlayer.getInstance().getSubtitle();
                            if (TextUtils.equals(currentFileId, syncFile.file_id) && TextUtils.equals(currentMessageId, syncFile.messageId)) {
                                AudioPlayer.getInstance().stop();
                            }
                        }
                    }
                }
            }
            // The server request is skipped when the extra deserialized to null; the playback
            // checks above already guard against null on their own.
            if (cachePersonalMessage == null) {
                return;
            }
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Starts empty so that a caught request exception falls through to the generic
                    // failure toast below, because "" is neither "4013" nor "0".
                    String resultCode = "";
                    // The three caught exception types are only logged and leave resultCode empty;
                    // other runtime exceptions are not caught here.
                    try {
                        resultCode = ProcessorFactory.getProcessor(PersonalMessageProcessor.class).fetchMessageInfo(cachePersonalMessage.getIdKey());
                    } catch (HttpRequestStatusException e) {
                        e.printStackTrace();
                    } catch (ConnectException e) {
                        e.printStackTrace();
                    } catch (HttpException e) {
                        e.printStackTrace();
                    }
                    // 4013: the retreat deadline has passed
                    if (TextUtils.equals(resultCode, "4013")) {
                        ToastHelper.showToast(context, R.string.str_out_retreat_deadline, Toast.LENGTH_SHORT);
                    } else if (!TextUtils.equals(resultCode, "0")) {
                        ToastHelper.showToast(context, R.string.operation_fail, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

}
