/*
 * Resends a cached group message from the "cache_element" extra through UploadManager, together
 * with its content list, when its status is 1.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.List;

public class ShowGroupMessageHandler implements IntentHandler {

	@Override
	public void handle(Intent intent, Context context, Object data) {
		if (intent.hasExtra("cache_element")) {
			CacheGroupMsg cache_element = (CacheGroupMsg) intent.getSerializableExtra("cache_element");
			// A null message, or any status other than 1, leaves the handler without sending
			// anything.
			if (cache_element != null && cache_element.getStatus() == 1) {
				// The whole content list of the message is passed on as it is.
				List<Object> list = cache_element.getMessage_content().getContentList();
				UploadManager.getInstance().sendMessage(cache_element, list, null);
			}
		}
	}
}
