/*
 * Marks the Friend from the "friend" extra for close-friend deletion and passes it, alone in a
 * list, to UploadManager.sendContents.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除亲密好友到服务器
 */
public class RemoveCloseFriendAction implements IntentHandler {

	@Override
	public void handle(Intent intent, Context context, Object extra) {
		if (intent.hasExtra("friend")) {
			Friend friend = (Friend) intent
					.getSerializableExtra("friend");
			List<Object> friends = new ArrayList<Object>();
			// The flag is set on the same object that is queued, so it travels with the upload.
			friend.setDeleteCloseFriend(true);
			friends.add(friend);
			UploadManager.getInstance().sendContents(friends);
		}
	}

}
