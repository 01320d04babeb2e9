/*
 * Lets the user save the emoji from a chat room message. handle takes the cached message from the
 * "cache_element" extra, finds its content of type 76, and reads the Emoji id and the publisher
 * id. The server call runs on a shared thread pool, so handle returns at once. The only feedback
 * is a toast, chosen from the response or from the exception thrown.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserEmotionProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ThreadPools;

public class AddEmojiAction implements IntentHandler {

    @Override
    public void handle(Intent intent, final Context context, Object extra) {
        if (intent.hasExtra("cache_element")) {
            // Assumes the extra holds a CacheChatRoomMessage with a non-null publisher, because
            // both are dereferenced before any check.
            final CacheChatRoomMessage cacheMessage = (CacheChatRoomMessage) intent.getSerializableExtra("cache_element");
            final String publisherId = cacheMessage.publisher.publisher_id;
            PMContent messageContent = cacheMessage.message_content;
            if(messageContent != null) {
                MContent emojiContent = messageContent.getMContentByType(76);
                if (emojiContent != null) {
                    // The base of a type 76 content is cast to Emoji. The id and publisherId are
                    // final locals so the Runnable can capture them.
                    final String emojiId = ((Emoji) emojiContent.getBase()).id;
                    ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ServerResponse response = ProcessorFactory.getProcessor(UserEmotionProcessor.class).postEmotion(emojiId,publisherId);
                                // Success needs a response that carries a userEmotion; a null
                                // response falls through to the failure toast.
                                if (response != null && response.userEmotion != null) {
                                    ToastHelper.showToastWithDuration(context,R.string.str_add_emoji_success,0,1);
                                } else {
                                    ToastHelper.showToastWithDuration(context,R.string.str_add_emoji_fail,0,1);
                                }
                            } catch (HttpRequestStatusException e) {
                                // A server status of "25" shows str_has_add_emoji. Every other
                                // status, and any other exception caught below, shows the plain
                                // failure toast.
                                if (TextUtils.equals(e.getStatusCode(), String.valueOf(25))) {
                                    ToastHelper.showToastWithDuration(context,R.string.str_has_add_emoji,0,1);
                                } else {
                                    ToastHelper.showToastWithDuration(context,R.string.str_add_emoji_fail,0,1);
                                }
                            } catch (Exception e) {
                                ToastHelper.showToastWithDuration(context,R.string.str_add_emoji_fail,0,1);
                            }
                        }});
                }
            }
        }
    }
}
