/*
 * Takes a cached chat message from the intent and stops its audio if that audio is playing now. It
 * then asks GpChatProcessor to delete the stored message asynchronously by its id key. Playback is
 * stopped before the delete is requested.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;

import java.util.List;

public class StopAttachSaveHandler implements IntentHandler {

	@Override
	public void handle(Intent intent, Context context, Object data) {
		if (intent.hasExtra("cachePersonalMessage")) {
			CacheGpChat cacheGpChat = (CacheGpChat) intent.getSerializableExtra("cachePersonalMessage");
			// Only attachment types 16 and 256 are checked against a player, and only the first
			// attached content, and only when it is a CacheFile.
			if (cacheGpChat.attach != null && (cacheGpChat.attach.type == 16 || cacheGpChat.attach.type == 256)) {
				List<Object> list = CacheGpChat.getContentsByAttach(cacheGpChat.attach);
				if (list.size() > 0) {
					Object obj = list.get(0);
					if (obj instanceof CacheFile) {
						CacheFile cacheFile = (CacheFile) obj;
						SyncFile syncFile = cacheFile.syncFile;
						// Type 16 is matched against MusicService and type 256 against
						// AudioPlayer's title and subtitle. Both the file id and the chat id must
						// agree before playback stops.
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
			// Runs whatever the attachment type or playback state; the row goes by its chat id.
			ProcessorFactory.getProcessor(GpChatProcessor.class).deleteByIdAsync(cacheGpChat.getIdKey());
		}
	}
}
