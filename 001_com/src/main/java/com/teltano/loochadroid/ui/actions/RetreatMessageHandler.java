/*
 * Takes a cached group message from the intent and stops its music or voice clip if that clip is
 * playing now. It then sends a server request on a pool thread for the message id and owner id. A
 * reply of "0" shows nothing, "4013" shows a deadline toast, and any other reply shows a failure
 * toast. The player check is skipped when the message or its content is null, but the server
 * request is queued in every case once the extra is present.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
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
import java.util.List;

public class RetreatMessageHandler implements IntentHandler {

	@Override
	public void handle(Intent intent, final Context context, Object data) {
		if (intent.hasExtra("cache_element")) {
			final CacheGroupMsg cacheGroupMsg = (CacheGroupMsg) intent.getSerializableExtra("cache_element");
			if (cacheGroupMsg != null) {
				MessageContent message_content = cacheGroupMsg.getMessage_content();
				if (message_content != null) {
					// The music count decides the branch. The voice branch is tried only when
					// there is no music and voice_url is non-empty.
					if (message_content.getMusic_count() > 0) {
						// Music is looked up among the sync files of type 4 and voice among those
						// of type 6. Only the first file of each list is checked.
						List<SyncFile> syncFileList = message_content.mMContents.getSyncFilesByType(4);
						if (syncFileList != null && syncFileList.size() > 0) {
							SyncFile syncFile = syncFileList.get(0);
							String currentPlayingSongId = MusicService.getInstance().getCurrentFileId();
							String currentPlayingSongOwnerId = MusicService.getInstance().getCurrentMessageId();
							// The current id may take any of three forms. With file_id "f1" and
							// message id "m9", it matches "f1", "uuidm9" or "f1uuidm9". The owner
							// or subtitle must also equal the sync file's messageId before
							// playback stops.
							if ((TextUtils.equals(currentPlayingSongId, syncFile.file_id) || TextUtils.equals(currentPlayingSongId, "uuid" + cacheGroupMsg.getMessage_id()) || TextUtils.equals(
									currentPlayingSongId, syncFile.file_id + "uuid" + cacheGroupMsg.getMessage_id()))
									&& TextUtils.equals(currentPlayingSongOwnerId, syncFile.messageId)) {
								MusicService.getInstance().stop();
							}
						}
					} else {
						if (!TextUtils.isEmpty(message_content.voice_url)) {
							List<SyncFile> syncFileList = message_content.mMContents.getSyncFilesByType(6);
							if (syncFileList != null && syncFileList.size() > 0) {
								SyncFile syncFile = syncFileList.get(0);
								String currentPlayingSongId = AudioPlayer.getInstance().getTitle();
								String currentPlayingSongMessageOwnerId = AudioPlayer.getInstance().getSubtitle();
								// This applies the same three-form id match as the music branch,
								// but against AudioPlayer's title, with its subtitle as the owner.
								if ((TextUtils.equals(currentPlayingSongId, syncFile.file_id) || TextUtils.equals(currentPlayingSongId, "uuid" + cacheGroupMsg.getMessage_id()) || TextUtils.equals(
										currentPlayingSongId, syncFile.file_id + "uuid" + cacheGroupMsg.getMessage_id()))
										&& TextUtils.equals(currentPlayingSongMessageOwnerId, syncFile.messageId)) {
									AudioPlayer.getInstance().stop();
								}
							}
						}
					}
				}
			}
			ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// returnValue starts as "". When one of the caught exceptions is thrown, it
					// stays "", which is neither "4013" nor "0", so the operation_fail toast is
					// shown.
					String returnValue = "";
					try {
						returnValue = ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).getMessageText(cacheGroupMsg.getMessage_id(), cacheGroupMsg.getOwner_id());
					} catch (HttpRequestStatusException e) {
						e.printStackTrace();
					} catch (ConnectException e) {
						e.printStackTrace();
					} catch (HttpException e) {
						e.printStackTrace();
					}
					if (TextUtils.equals(returnValue, String.valueOf(4013))) {
						ToastHelper.showToast(context, R.string.str_out_retreat_deadline, Toast.LENGTH_SHORT);
					} else if (!TextUtils.equals(returnValue, "0")) {
						ToastHelper.showToast(context, R.string.operation_fail, Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}
}
