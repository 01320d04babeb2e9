package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes several cached elements at once. The caller passes them as a List in data; anything
 * else, or an empty list, deletes nothing.
 */
public class DeleteMultiMessageCommand implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object data) {
        if (data instanceof List && !((List<?>) data).isEmpty()) {
            UploadManager.getInstance().deleteContents(new ArrayList<Object>((List<?>) data));
        }
    }
}
