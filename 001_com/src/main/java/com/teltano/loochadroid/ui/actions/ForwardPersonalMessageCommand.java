package com.teltano.loochadroid.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * Forwards a message: opens the friend picker for several friends under request code 7. The
 * picker echoes these extras back, and the chat screen's presenter sends "message_content" to the
 * friends in "chat_friend_list". The message is a "cachePersonalMessage" or, from a chat room, a
 * "cache_element"; the context must be the chat Activity that is to hear the result.
 */
public class ForwardPersonalMessageCommand implements IntentHandler {

    public static final int REQUEST_FORWARD = 7;

    @Override
    public void handle(Intent intent, Context context, Object data) {
        MessageContent content = null;
        int conversationType = 0;
        if (intent.hasExtra("cachePersonalMessage")) {
            CachePersonalMessage message = (CachePersonalMessage) intent.getSerializableExtra("cachePersonalMessage");
            if (message != null) {
                content = message.message_content;
                conversationType = message.getConversationType();
            }
        } else if (intent.getSerializableExtra("cache_element") instanceof CacheChatRoomMessage) {
            content = ((CacheChatRoomMessage) intent.getSerializableExtra("cache_element")).message_content;
        }
        if (content == null || !(context instanceof Activity)) {
            return;
        }
        Intent select = new Intent(context, ActCampusFriendsSelect.class);
        select.putExtra("message_content", content);
        select.putExtra("conversation", conversationType);
        select.putExtra("friend_choice_mode", 100);
        CampusActivityManager.launchIntentForResult((Activity) context, select, REQUEST_FORWARD);
    }
}
