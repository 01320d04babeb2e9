/*
 * Takes a cached chat message from the intent and stops its audio if that audio is playing now,
 * then sends a server request on a pool thread keyed by the message's id key. The reply code
 * chooses what happens next. On "0" the chat is marked read, on "4" nothing is shown, on "4013" a
 * deadline toast appears, and anything else shows a failure toast. The player check and the server
 * request are independent, so the request runs whatever the attachment type is.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ThreadPools;

import java.net.ConnectException;
import java.util.List;

public class CancelAttachHandler implements IntentHandler {

	@Override
	public void handle(Intent intent, final Context context, Object data) {
		if (intent.hasExtra("cachePersonalMessage")) {
			final CacheGpChat cacheGpChat = (CacheGpChat) intent.getSerializableExtra("cachePersonalMessage");
			// Only attachment types 16 and 256 are checked against a player. Every other type goes
			// straight to the server request.
			if (cacheGpChat.attach != null && (cacheGpChat.attach.type == 16 || cacheGpChat.attach.type == 256)) {
				List<Object> list = CacheGpChat.getContentsByAttach(cacheGpChat.attach);
				if (list.size() > 0) {
					Object obj = list.get(0);
					if (obj instanceof CacheFile) {
						CacheFile cacheFile = (CacheFile) obj;
						SyncFile syncFile = cacheFile.syncFile;
						// Type 16 is matched against MusicService's current file id and message
						// id, while type 256 is matched against AudioPlayer's title and subtitle.
						// Playback stops only when both the file id and the chat id agree, so
						// another message that shares the same file keeps playing.
						if (cacheGpChat.attach.type == 16) {
							String currentPlayingSongId = MusicService.getInstance().getCurrentFileId();
							String currentPlayingSongMessageId = MusicService.getInstance().getCurrentMessageId();
							if (TextUtils.equals(currentPlayingSongId, syncFile.file_id) && TextUtils.equals(currentPlayingSongMessageId, cacheGpChat.chatId)) {
								MusicService.getInstance().stop();
							}
						} else if (cacheGpChat.attach.type == 256) {
							String currentPlayingSongId = AudioPlayer.getInstance().getTitle();
							String currentPlayingSongMessageId = AudioPlayer.getInstance().getSubtitle();
							if (TextUtils.equals(currentPlayingSongId, syncFile.file_id) && TextUtils.equals(currentPlayingSongMessageId, cacheGpChat.chatId)) {
								AudioPlayer.getInstance().stop();
							}
						}
					}
				}
			}
			ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// returnValue stays null when any of the three caught exceptions is thrown.
					// Null matches none of the codes below, so it ends in the operation_fail
					// toast.
					String returnValue = null;
					try {
						returnValue = ProcessorFactory.getProcessor(GpChatProcessor.class).fetchChatName(cacheGpChat.getIdKey());
					} catch (HttpRequestStatusException e) {
						e.printStackTrace();
					} catch (ConnectException e) {
						e.printStackTrace();
					} catch (HttpException e) {
						e.printStackTrace();
					}
					// For example, a reply of "0" calls markChatRead with the same id key, and a
					// reply of "4" returns with no toast. A reply of "4013", built here with
					// String.valueOf, shows str_out_retreat_deadline.
					if (TextUtils.equals(returnValue, "0")) {
						ProcessorFactory.getProcessor(GpChatProcessor.class).markChatRead(cacheGpChat.getIdKey());
					} else if (TextUtils.equals(returnValue, "4")) {
						return;
					} else if (TextUtils.equals(returnValue, String.valueOf(4013))) {
						ToastHelper.showToast(context, R.string.str_out_retreat_deadline, Toast.LENGTH_SHORT);
						return;
					} else {
						ToastHelper.showToast(context, R.string.operation_fail, Toast.LENGTH_SHORT);
						return;
					}
				}
			});
		}
	}
}
