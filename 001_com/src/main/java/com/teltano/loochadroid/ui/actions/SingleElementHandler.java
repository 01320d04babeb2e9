/*
 * Queues the space item carried in the intent's "cache_element" extra for upload by wrapping it in
 * a one-element list for the upload manager's batch send. Intents without that extra are ignored.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class SingleElementHandler implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object message) {
        if (intent.hasExtra("cache_element")) {
            CacheSpaceBase cacheSpaceMessage = (CacheSpaceBase) intent.getSerializableExtra("cache_element");
            List<Object> messagesList = new ArrayList<Object>();
            messagesList.add(cacheSpaceMessage);
            UploadManager.getInstance().sendContents(messagesList);
        }
    }
}
