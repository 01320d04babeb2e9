/*
 * Adds an emoji from a cached chat message to the user's collection and reports the outcome as a
 * delayed message broadcast. The command reads the message from the intent and copies the two ids
 * it needs. It then posts the server call to the shared background executor, so execute returns at
 * once, and every outcome of that call ends in exactly one broadcast.
 */
package com.teltano.loochadroid.ui.admin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.UserEmotionProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

public class AddEmojiCommand implements Command {

    @Override
    public void execute(Intent intent, final Context context, Object extras) {
        // Without the "cachePersonalMessage" extra nothing happens and no message is broadcast.
        if (intent.hasExtra("cachePersonalMessage")) {
			final CacheGpChat chat = (CacheGpChat) intent.getSerializableExtra("cachePersonalMessage");
            final String otherMid = chat.otherMid;
            // Both ids are read here, before the runnable is posted, so the background task works
            // only with these two strings.
            final String emojiId = chat.attach.id;
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
				try {
					ServerResponse response = ProcessorFactory.getProcessor(UserEmotionProcessor.class).postEmotion(emojiId ,otherMid);
                    // Success needs both a response and its userEmotion; a response without
                    // userEmotion counts as a failure.
                    if(null != response && null != response.userEmotion) {
                        BroadcastScheduler.sendDelayedResourceWithExtra(context,R.string.str_add_emoji_success,0,1);
                    }else{
                        BroadcastScheduler.sendDelayedResourceWithExtra(context,R.string.str_add_emoji_fail,0,1);
                    }
				} catch (HttpRequestStatusException se){
                    // Status codes are compared as strings, so only a status of exactly "25" shows
                    // the already-added message; any other status, like any other exception, shows
                    // the failure message.
                    if(TextUtils.equals(se.getStatusCode(), String.valueOf(25))){
                        BroadcastScheduler.sendDelayedResourceWithExtra(context,R.string.str_has_add_emoji,0,1);
                    }else{
                        BroadcastScheduler.sendDelayedResourceWithExtra(context,R.string.str_add_emoji_fail,0,1);
                    }
                } catch (Exception e) {
                    BroadcastScheduler.sendDelayedResourceWithExtra(context,R.string.str_add_emoji_fail,0,1);
				}
				}
			});
        }
    }
}
