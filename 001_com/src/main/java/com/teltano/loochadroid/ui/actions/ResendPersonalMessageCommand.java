/*
 * Resends a personal message whose status is 1 and which has a recipient. It builds a MessageSent
 * with the original message type, the message id as reSendSourceId, the send time and that single
 * receiver. It then passes this to UploadManager.sendMessage along with the cached content list.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.List;

public class ResendPersonalMessageCommand implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object data) {
        if(intent.hasExtra("cachePersonalMessage")){
            CachePersonalMessage cachePersonalMessage =(CachePersonalMessage)intent.getSerializableExtra("cachePersonalMessage");
            if(cachePersonalMessage.getStatus()==1&&!TextUtils.isEmpty(cachePersonalMessage.otherId)){
                MessageSent messageSent = new MessageSent();
                messageSent.type = cachePersonalMessage.getMessageType();
                // The enterprise id is fixed at "1" rather than copied from the cached message.
                messageSent.enterpriseId = "1";
                messageSent.reSendSourceId = cachePersonalMessage.messageId;
                messageSent.sendTime = String.valueOf(cachePersonalMessage.getTime());
                messageSent.addReceiver(cachePersonalMessage.otherId);
                List<Object> list = cachePersonalMessage.message_content.getContentList();
                // An empty content list means nothing is sent.
                if(!list.isEmpty()){
                    UploadManager.getInstance().sendMessage(messageSent,list);
                }
            }
        }
    }

}
