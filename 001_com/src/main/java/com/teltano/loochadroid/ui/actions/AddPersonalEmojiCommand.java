/*
 * Handles the add-emoji menu action on a personal message. It reads the cached message from the
 * intent and finds its type-76 content entry. It then posts that entry's emoji id, together with
 * the other party's id, on a background thread. The user learns the outcome only through short
 * toasts: success when the response carries a user emotion, a separate notice for status code 25,
 * and a generic failure otherwise.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserEmotionProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.executor.ThreadPool;

public class AddPersonalEmojiCommand implements IntentHandler {
    @Override
    public void handle(Intent intent, final Context context, Object data) {
        // Without the "cachePersonalMessage" extra the method does nothing and shows no toast.
        if (intent.hasExtra("cachePersonalMessage")) {
            CachePersonalMessage cachePersonalMessage = (CachePersonalMessage) intent.getSerializableExtra("cachePersonalMessage");
            final String otherId = cachePersonalMessage.otherId;
            MContents mContents = cachePersonalMessage.getMContents();
            if (mContents != null) {
                // Only the single entry returned for type 76 is used; if the message holds no such
                // entry, nothing is posted.
                MContent mContent = mContents.getMContentByType(76);
                if (mContent != null) {
                    final String emojiId = ((Emoji)mContent.getBase()).id;
                    // The server call runs on the shared ThreadPool so the calling thread does not
                    // wait on the network; context is final so the runnable can still show toasts
                    // when the call finishes.
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ServerResponse r = ProcessorFactory.getProcessor(UserEmotionProcessor.class).postEmotion(emojiId, otherId);
                                // A response with no userEmotion counts as a failure even though
                                // no exception was thrown.
                                if(r != null && r.userEmotion != null){
                                    ToastHelper.showToastWithDuration(context, R.string.str_add_emoji_success, Toast.LENGTH_SHORT, 1);
                                }else{
                                    ToastHelper.showToastWithDuration(context, R.string.str_add_emoji_fail, Toast.LENGTH_SHORT, 1);
                                }
                            }catch (HttpRequestStatusException e){
                                // status 25: the emoji has already been added
                                if(TextUtils.equals(e.getStatusCode(),String.valueOf(25))){
                                    ToastHelper.showToastWithDuration(context, R.string.str_has_add_emoji, Toast.LENGTH_SHORT, 1);
                                }else{
                                    ToastHelper.showToastWithDuration(context, R.string.str_add_emoji_fail, Toast.LENGTH_SHORT, 1);
                                }
                            }catch (Exception e){
                                ToastHelper.showToastWithDuration(context, R.string.str_add_emoji_fail, Toast.LENGTH_SHORT, 1);
                            }
                        }
                    });
                }
            }
        }
    }

}
