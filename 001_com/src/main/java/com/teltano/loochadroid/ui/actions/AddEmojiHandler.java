/*
 * Reads a cached group message from the intent, finds its content of type 76, and asks the server
 * on a pool thread to add that content's emoji for the message's publisher. The outcome is shown
 * as a toast. When the extra, the contents or the type-76 content is missing, the method returns
 * without any call or toast.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserEmotionProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ThreadPools;

public class AddEmojiHandler implements IntentHandler {

	@Override
	public void handle(final Intent intent, final Context context, final Object data) {
		if (intent.hasExtra("cache_element")) {
			final CacheGroupMsg cacheGroupMsg = (CacheGroupMsg) intent.getSerializableExtra("cache_element");
			final String creator = cacheGroupMsg.getPublisher().publisher_id;
			final MContents message_content = cacheGroupMsg.getMContents();
			if (message_content != null) {
				MContent mContent = message_content.getMContentByType(76);
				if (mContent != null) {
					// The base of the type-76 content is cast to Emoji. Its id and the publisher
					// id are final locals so that the runnable below can capture them.
					final String emojiId = ((Emoji) mContent.getBase()).id;
					// The server call runs on the shared pool thread, not on the caller's thread,
					// and the toasts are shown from that pool thread as well.
					ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
						@Override
						public void run() {

							try {
								ServerResponse serverResponse = ProcessorFactory.getProcessor(UserEmotionProcessor.class).postEmotion(emojiId, creator);
								// A call counts as a success only when the response and its
								// userEmotion are both non-null. A null response or a missing
								// userEmotion shows the failure toast.
								if (serverResponse != null && serverResponse.userEmotion != null) {
									ToastHelper.showToastWithDuration(context, R.string.str_add_emoji_success, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
								} else {
									ToastHelper.showToastWithDuration(context, R.string.str_add_emoji_fail, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
								}
							} catch (HttpRequestStatusException httpEx) {
								// The status code is compared as a string, so a code of "25" shows
								// str_has_add_emoji instead of the generic failure. Any other
								// status code, and any other exception, ends in the failure toast.
								if (TextUtils.equals(httpEx.getStatusCode(), String.valueOf(25))) {
									ToastHelper.showToastWithDuration(context, R.string.str_has_add_emoji, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
								} else {
									ToastHelper.showToastWithDuration(context, R.string.str_add_emoji_fail, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
								}
							} catch (Exception e) {
								ToastHelper.showToastWithDuration(context, R.string.str_add_emoji_fail, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
							}
						}
					});
				}
			}
		}
	}
}
