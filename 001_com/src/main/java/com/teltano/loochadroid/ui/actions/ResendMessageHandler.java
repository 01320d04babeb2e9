/*
 * Resends a cached chat message from the intent through UploadManager. This happens only when the
 * message's status is 1 and it has a non-empty otherMid. The attachment contents are sent along
 * unless there are none or the attachment type is 16384, in which case null is passed instead.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.List;

public class ResendMessageHandler implements IntentHandler {

	@Override
	public void handle(Intent intent, Context context, Object data) {
		if (intent.hasExtra("cachePersonalMessage")) {
			CacheGpChat cacheGpChat = (CacheGpChat) intent.getSerializableExtra("cachePersonalMessage");
			if (cacheGpChat.getStatus() == 1 && !TextUtils.isEmpty(cacheGpChat.otherMid)) {
				List<Object> list = CacheGpChat.getContentsByAttach(cacheGpChat.attach);
				// The message is sent as anonymous when its myMid equals the visitor anonymous id
				// from LoochaCookie.
				boolean isAnonymous = TextUtils.equals(cacheGpChat.myMid, LoochaCookie.getVisitorAnonymousId());
				// For example, a type-16384 attachment is resent without its content list even
				// when that list is non-empty.
				if (!list.isEmpty() && cacheGpChat.attach.type != 16384) {
					UploadManager.getInstance().sendMessage(cacheGpChat, list, isAnonymous, null);
				} else {
					UploadManager.getInstance().sendMessage(cacheGpChat, null, isAnonymous, null);
				}
			}
		}
	}
}
