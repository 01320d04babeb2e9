/*
 * Toggles whether a conversation is pinned, choosing the store that holds the pin state from the
 * conversation's category.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheConversation;
import com.teltano.loochadroid.campuscloud.CampusSettings;

public class ConversationAction implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object data) {
        if (intent.hasExtra("conversation")) {
            CacheConversation conversation = (CacheConversation) intent.getSerializableExtra("conversation");
            // Category 0 flips the pin through LoochaCookie and category 9 through CampusSettings
            // for chat rooms. Both are keyed on conversation.id, and any other category changes
            // nothing.
            switch (conversation.category) {
                case 0:
                    LoochaCookie.toggleStickMessage(conversation.id);
                    break;
                case 9:
                    CampusSettings.toggleChatRoomStick(conversation.id);
                    break;
            }

        }
    }


}
