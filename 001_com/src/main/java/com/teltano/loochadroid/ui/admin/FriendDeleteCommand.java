/*
 * Deletes the Friend from the intent's "friend" extra by handing a one-item list to UploadManager;
 * without that extra it only logs a warning.
 */
package com.teltano.loochadroid.ui.admin;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendDeleteCommand implements Command {
    @Override
    public void execute(Intent intent, Context context, Object extras) {
        if (intent.hasExtra("friend")) {
            Friend friend = (Friend) intent.getSerializableExtra("friend");
            List<Object> list = new ArrayList<Object>();
            list.add(friend);
            // No listener is passed, so this command learns nothing about whether the deletion
            // succeeded.
            UploadManager.getInstance().deleteContents(list);
        }else{
            LogUtil.warn("FriendDeleteCommand", "has no friend");
        }
    }
}
