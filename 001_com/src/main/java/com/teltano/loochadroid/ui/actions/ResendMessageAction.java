/*
 * Resends a failed chat room message from the "cache_element" extra by handing it and its content
 * list to UploadManager.sendMessage. Messages with any other status, or with no content, are left
 * alone.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.List;

public class ResendMessageAction implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object extra) {
        if (intent.hasExtra("cache_element")) {
            // Assumes the extra holds a CacheChatRoomMessage whose message_content is non-null.
            CacheChatRoomMessage cacheMessage = (CacheChatRoomMessage) intent.getSerializableExtra("cache_element");
            // -1 marks a message that failed to send
            if (cacheMessage.status == -1) {
                List<Object> contentList = cacheMessage.message_content.getContentList();
                if (!contentList.isEmpty()) {
                    UploadManager.getInstance().sendMessage(cacheMessage, contentList);
                }
            }
        }
    }

}
