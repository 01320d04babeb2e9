/*
 * Adds the image attached to a chat message to the user's emotions. It reads the other party's id
 * and the attachment id from the intent's message, then posts them through UserEmotionProcessor on
 * a pooled thread. The outcome is reported only by toast: success when the response carries a
 * userEmotion, an "already added" message for server status 25, and a failure message for
 * everything else, including any other exception.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserEmotionProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ThreadPools;

public class EmojiAddAction implements IntentHandler {

    @Override
    public void handle(Intent intent, final Context context, Object object) {
        if(intent.hasExtra("cachePersonalMessage")){
            CacheGpChat chat = (CacheGpChat) intent.getSerializableExtra("cachePersonalMessage");
            // Both values are read here, on the calling thread, and captured as finals for the
            // pooled task.
            final String otherMid = chat.otherMid;
            final String attachId = chat.attach.id;
            ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UserEmotionProcessor processor = ProcessorFactory.getProcessor(UserEmotionProcessor.class);
                        ServerResponse response = processor.postEmotion(attachId,otherMid);
                        // A null response, or one without a userEmotion, counts as failure.
                        if(response != null && response.userEmotion != null){
                            ToastHelper.showToastWithDuration(context, R.string.str_add_emoji_success, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                        }else{
                            ToastHelper.showToastWithDuration(context, R.string.str_add_emoji_fail, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                        }
                    } catch (HttpRequestStatusException e) {
                        // The status code is compared as the string "25"; any other server status
                        // shows the generic failure toast.
                        if(TextUtils.equals(e.getStatusCode(), String.valueOf(25))){
                            ToastHelper.showToastWithDuration(context, R.string.str_has_add_emoji, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                        }else{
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
